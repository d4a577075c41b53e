/*
 * Covers the "me" tab after a teacher login: choosing an avatar from the album or the camera,
 * cropping and uploading it, how the album picker reuses cells, the profile and password screens,
 * the download dialog's QR code, the help page, the version check with its download and resume,
 * clearing the image caches, and logging out. Each test calls me(), which logs in, switches to the
 * tab and keeps the MainActivity in the main field. The test plays the crop app itself: upload
 * returns an orange 300x300 bitmap as the crop result, then waits for the upload toast and for the
 * avatar's centre pixel to turn orange. Native graphics mode lets avatarColour draw the real view
 * and read that pixel.
 */
package com.landenia.teacher.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.frame.camera.AlbumAdapter;
import android.frame.camera.AlbumFolder;
import android.frame.camera.CameraUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.view.ProgressWebView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landenia.teacher.AppRun;
import com.landenia.teacher.Photos;
import com.landenia.teacher.http.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The "me" tab (ZoneFragment) and the screens it opens, run after a login against the stub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoneJobsTest {

	/**
	 * Set by me() and used by every helper that isn't static.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		AppRun.server();
	}

	private void me() {
		main = AppRun.login("laoshi", "123456");
		main.findViewById(R.id.main_tab_zone).performClick();
		// Gives the tab 500 ms to lay out before its views are used.
		AppRun.settle(500, null);
	}

	@Test
	public void aPickedAndCroppedPhotoBecomesTheAvatar() throws Exception {
		Photos.onDevice(2);
		me();
		assertTrue(AppRun.texts(main).startsWith("我的 | 李老师 | 个人资料"));
		// Before any pick, the seeded avatar's centre is blue (blue above 200), so an orange
		// centre later shows a real change.
		assertTrue(AppRun.settle(5000, () -> Color.blue(avatarColour()) > 200));

		// Cell 1 is the first photo; cell 0 starts the camera.
		picker().getChildAt(1).performClick();
		((View) text(ShadowDialog.getLatestDialog(), "确定(1/1)").getParent()).performClick();
		// The pick must start a crop for a result on the picked file, e.g. photo_1.png for the
		// first photo.
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(crop.getData().getPath().endsWith("photo_1.png"));
		upload(crop);

		String pic = AppContext.getInstance().queryPic();
		// The server path and the drawn avatar must both be new.
		assertTrue(pic.startsWith("upload/teacher/") && orange(avatarColour()));
		// A fresh login must bring back the same picture, so the upload was stored on the server
		// and not only in memory.
		AppRun.login("laoshi", "123456");
		assertEquals(pic, AppContext.getInstance().queryPic());
	}

	@Test
	public void aReusedPickerCellKeepsItsOwnPhotoAndWithNoCropAppThePickSaysSo() throws Exception {
		Photos.onDevice(3);
		me();
		GridView grid = picker();
		AlbumAdapter album = (AlbumAdapter) grid.getAdapter();
		// Waits until all three photos have been decoded into the adapter's bitmap cache.
		AppRun.settle(5000, () -> album.bitmapMap.size() == 3);
		// Dropping photo 1's bitmap means that loading its cell starts a fresh load. The cell is
		// then reused for photo 2 before that load ends, and after the wait it must show photo 2's
		// bitmap, not the one that finished late.
		album.bitmapMap.remove(album.list.get(1).path);
		View cell = album.getView(1, null, grid);// its photo is still loading when the cell is reused
		album.getView(2, cell, grid);
		AppRun.settle(1000, null);
		assertSame(album.bitmapMap.get(album.list.get(2).path),
				((BitmapDrawable) ((ImageView) ((ViewGroup) cell).getChildAt(0)).getDrawable()).getBitmap());

		// From here on, an intent that no activity resolves makes startActivity fail, so the crop
		// request has no app to go to and the picker must show its toast.
		shadowOf(main.getApplication()).checkActivities(true);
		grid.getChildAt(1).performClick();
		((View) text(ShadowDialog.getLatestDialog(), "确定(1/1)").getParent()).performClick();
		assertEquals("找不到裁剪程序", ShadowToast.getTextOfLatestToast());

		AlbumFolder camera = new AlbumFolder(), same = new AlbumFolder();
		camera.path = "/sdcard/DCIM/Camera";
		same.path = "/sdcard/dcim/camera";
		// Two folders whose paths differ only in letter case must count as one in a set.
		assertEquals(1, new HashSet<AlbumFolder>(Arrays.asList(camera, same)).size());
	}

	@Test
	public void aPhotoTakenWithTheCameraGoesToTheCropAndTheUpload() throws Exception {
		me();
		picker().getChildAt(0).performClick();
		Intent take = shadowOf(main).getNextStartedActivityForResult().intent;
		// The camera answers OK with no data, and the crop must then use the fixed file the camera
		// wrote to.
		shadowOf(main).receiveResult(take, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CameraUtil.DO_TAKE_PHOTO_FILE_PATH, crop.getData().getPath());
		upload(crop);
		assertTrue(AppContext.getInstance().queryPic().startsWith("upload/teacher/"));
	}

	@Test
	public void myInfoOpensMyOwnRecordForEditing() {
		me();
		main.findViewById(R.id.zone_info).performClick();
		Activity info = AppRun.follow(main);
		AppRun.settle(5000, () -> AppRun.texts(info).contains("大一班班主任"));
		assertTrue(info instanceof EditTeacherActivity);
		// The profile screen edits the logged-in teacher's own record, id "2".
		assertEquals("2", info.getIntent().getStringExtra("teacherId"));
		assertTrue(AppRun.texts(info).contains("laoshi | 登录密码 | 昵称 | 小李 | 姓名 | 李老师"));
	}

	@Test
	public void changingThePasswordRefusesEmptyFieldsAndAWrongOldOneAndSavesTheNewOne() {
		me();
		main.findViewById(R.id.zone_password).performClick();
		Activity password = AppRun.follow(main);
		passwords(password, "", "", "");
		// An empty old password is refused on the field itself, and no request and no toast
		// follow.
		assertEquals("请输入原始密码", ((TextView) password.findViewById(R.id.password_teacher_text_ori_password)).getError());
		assertEquals(0, ShadowToast.shownToastCount());
		// A wrong old password gets past the local checks, and the server's refusal arrives as the
		// only toast.
		passwords(password, "000000", "654321", "654321");
		AppRun.settle(5000, () -> ShadowToast.shownToastCount() == 1);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(password.isFinishing());

		passwords(password, "123456", "654321", "654321");
		AppRun.settle(5000, () -> password.isFinishing());
		assertTrue(password.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new password must work for the next login.
		assertTrue(AppRun.login("laoshi", "654321") instanceof MainActivity);
	}

	@Test
	public void theDownloadDialogShowsTheAppsQrCodeUntilClosed() throws Exception {
		me();
		main.findViewById(R.id.zone_download).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.getWindow().findViewById(R.id.download_code_image)).getDrawable()).getBitmap();
		int side = qr.getWidth(), pixels[] = new int[side * side];
		// Reads the square image row by row into one array, in the form RGBLuminanceSource takes,
		// and lets ZXing decode it.
		qr.getPixels(pixels, 0, side, 0, 0, side, side);
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(side, side, pixels)))).getText();
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.landenia.teacher.activity&g_f=991653", text);
		dialog.getWindow().findViewById(R.id.download_close_btn_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theHelpPageIsTitledAndLoadsTheServersHelp() {
		me();
		// Opens the help screen, which loads a page from the stub host.
		main.findViewById(R.id.zone_help).performClick();
		Activity web = AppRun.follow(main);
		assertEquals("帮助中心", ((TextView) web.findViewById(R.id.system_text_title)).getText().toString());
		assertEquals("http://203.0.113.10/mobile/Index/help",
				shadowOf(((ProgressWebView) web.findViewById(R.id.webview_ui)).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void theSameReleaseIsTheLatestAndANewerOneIsDownloadedAndInstalled() throws Exception {
		me();
		main.findViewById(R.id.zone_check_version).performClick();
		AppRun.settle(5000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是最新版,无需更新!", ShadowToast.getTextOfLatestToast());

		// Makes the stub offer a newer release than the installed one, so the same check now
		// offers a download.
		StubServer.release("2");
		main.findViewById(R.id.zone_check_version).performClick();
		AppRun.settle(5000, () -> text(ShadowDialog.getLatestDialog(), "发现新版本,立即下载吗?") != null);
		text(ShadowDialog.getLatestDialog(), "确定").performClick();
		AppRun.settle(5000, () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must match the stub's release byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/upload/apk/teacher.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aDownloadLeftHalfDoneEndsWithTheWholeReleaseAndOneWithNoNetworkSaysItFailed() throws Exception {
		me();
		StubServer.release("2");
		byte[] apk = Files.readAllBytes(new File("stubs/upload/apk/teacher.apk").toPath());
		File dir = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "/download");
		dir.mkdirs();
		// Leaves the first 100 bytes of the release as an unfinished .tmp file. Whatever the app
		// does with that leftover, the file it installs must be the whole release.
		Files.write(new File(dir, "teacher.apk.tmp").toPath(), Arrays.copyOf(apk, 100));
		Dialog offer = offer();
		text(offer, "确定").performClick();
		AppRun.settle(5000, () -> shadowOf(main).peekNextStartedActivity() != null);
		File installed = new File(shadowOf(main).getNextStartedActivity().getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(installed.toPath()));

		// Deleted so that the next offer has to download again.
		installed.delete();
		offer = offer();
		System.setProperty("http.proxyPort", "1");// the network is gone (setUp points it at the stub again)
		text(offer, "确定").performClick();
		assertTrue(AppRun.settle(5000, () -> "下载失败,请检查网络".equals(ShadowToast.getTextOfLatestToast())));
	}

	private Dialog offer() {
		// Clears earlier dialogs so that the latest one found is this check's offer.
		ShadowDialog.reset();
		main.findViewById(R.id.zone_check_version).performClick();
		AppRun.settle(5000, () -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog(), "发现新版本,立即下载吗?") != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void clearCacheEmptiesTheImageCachesAndStaysLoggedIn() {
		me();
		ImageLoader loader = ImageLoader.getInstance();
		String avatar = "http://203.0.113.10/upload/seed/3.png";
		// Waits until the seeded avatar is in the disk cache; the memory cache must hold it too.
		AppRun.settle(5000, () -> DiskCacheUtils.findInCache(avatar, loader.getDiskCache()) != null);
		assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(avatar, loader.getMemoryCache()).isEmpty());

		main.findViewById(R.id.zone_clear_cache).performClick();
		// The caches are checked right after the click with no wait, so clearing must happen
		// during the click.
		assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(avatar, loader.getMemoryCache()).isEmpty());
		assertNull(DiskCacheUtils.findInCache(avatar, loader.getDiskCache()));
		assertFalse(main.isFinishing());
		// Clearing the caches must keep the saved login.
		assertEquals("laoshi", SharePreferenceUtil.getInstance().getValue(main, "userName"));
	}

	@Test
	public void logOutClearsTheLoginAndOpensTheLoginScreen() {
		me();
		main.findViewById(R.id.zone_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(text(dialog, "确定要注销系统吗?"));
		text(dialog, "确定").performClick();

		assertTrue(main.isFinishing());
		// Logging out must blank the saved name and password.
		assertEquals("", SharePreferenceUtil.getInstance().getValue(main, "userName"));
		assertEquals("", SharePreferenceUtil.getInstance().getValue(main, "password"));
		Activity login = AppRun.follow(main);
		assertTrue(login instanceof LoginActivity);
		// With the credentials gone, the new login screen must stay and not log in by itself,
		// unlike the saved-login start.
		assertFalse(AppRun.settle(1000, () -> shadowOf(login).peekNextStartedActivity() != null));
	}

	private GridView picker() {
		main.findViewById(R.id.zone_avatar).performClick();
		// The picker dialog fills its grid only after a while, so this waits for a GridView to
		// appear.
		AppRun.settle(5000, () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class, null) != null);
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class, null);
	}

	private void upload(Intent crop) {
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// 0xffff8800 has red 255 and blue 0, so orange() holds for it.
		cropped.eraseColor(0xffff8800);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppRun.settle(5000, () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.settle(3000, () -> orange(avatarColour()));
	}

	private static boolean orange(int colour) {
		// For example, 0xffff8800 gives red 255 > 200 and blue 0 < 80, so it counts as orange,
		// while the seeded blue avatar fails the blue test.
		return Color.red(colour) > 200 && Color.blue(colour) < 80;
	}

	private int avatarColour() {
		View avatar = main.findViewById(R.id.zone_avatar);
		// Draws the view into a bitmap of its own size, which must not be zero, and returns the
		// colour at its centre.
		Bitmap bitmap = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
		avatar.draw(new Canvas(bitmap));
		return bitmap.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
	}

	private static void passwords(Activity screen, String old, String now, String again) {
		((TextView) screen.findViewById(R.id.password_teacher_text_ori_password)).setText(old);
		((TextView) screen.findViewById(R.id.password_teacher_text_new_password)).setText(now);
		((TextView) screen.findViewById(R.id.password_teacher_text_confirm_password)).setText(again);
		screen.findViewById(R.id.password_teacher_save_btn).performClick();
	}

	private static TextView text(Dialog dialog, String label) {
		return find(dialog.getWindow().getDecorView(), TextView.class, label);
	}

	/** The first view of the type (a text: with exactly that text) in the tree. */
	private static <T extends View> T find(View v, Class<T> type, String label) {
		// Casts to TextView only when a label is given, so a label search needs TextView or a
		// subclass as its type.
		if (type.isInstance(v) && (label == null || label.equals(((TextView) v).getText().toString()))) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
