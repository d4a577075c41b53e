/*
 * Drives the news, class notice, leader notice and teacher notice screens through Robolectric the
 * way a logged-in user would, and checks each list's adapter rows, toasts and dialogs. Each test
 * starts with home or open, which builds the activity recorded by the last startActivity call and
 * waits for its ListView to hold rows; later screens are reached with AppRun.follow. After a child
 * screen finishes, back pauses and resumes the list controller so the list reloads, then waits for
 * a condition. Every wait goes through until, which asserts that AppRun.settle met the condition
 * within 10000 ms. After each match, toast clears ShadowToast so that a later wait needs a new
 * toast.
 */
package com.landenia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.frame.camera.CameraUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.teacher.AppRun;
import com.landenia.teacher.Photos;
import com.landenia.teacher.R;
import com.landenia.teacher.adapter.ImageManageAdapter;
import com.landenia.teacher.http.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News, class notices and leader notices, run from the home screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsNoticeJobsTest {

	/**
	 * An RGB value with no alpha byte, which shows reads channel by channel: red 255, green 0x98 =
	 * 152, blue 0.
	 */
	private static final int ORANGE = 0xff9800;

	/**
	 * Runs before each test. The picker tests tick cells 1 to 3, and openPicker waits for more
	 * than three cells: cell 0 plus the three photos placed by Photos.onDevice(3).
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.server();
		Photos.onDevice(3);
	}

	/**
	 * Tapping the loading footer fetches further pages until the seeded news title is among the
	 * rows. The list is then scrolled to its last row because row searches only the children
	 * attached on screen.
	 */
	@Test
	public void newsListDetailAddEditDelete() throws Exception {
		ActivityController<Activity> list = home("yuanzhang", R.id.navigation_school_news_btn);
		ListView lv = (ListView) list.get().findViewById(R.id.news_list_view);
		click(lv, "正在加载...");
		until(() -> titles(lv).contains("秋季运动会通知"));
		lv.setSelection(lv.getCount() - 1);
		View row = row(lv, "秋季运动会通知");
		// its seeded image is stubs/upload/seed/2.png, orange
		until(() -> shows((ImageView) row.findViewById(R.id.item_news_image), ORANGE));
		row.performClick();
		Activity detail = AppRun.follow(list.get());
		until(() -> AppRun.texts(detail).contains("本周五上午举行秋季亲子运动会。"));
		// The detail grid must hold exactly one image for this news item.
		assertEquals(1, ((GridView) detail.findViewById(R.id.news_detail_grid_view)).getCount());

		list.get().findViewById(R.id.news_add_news_btn).performClick();
		Activity add = AppRun.follow(list.get());
		// Ticks photo cell 1, so the saved item must carry one entry in its imageList.
		pick(add, R.id.add_news_btn_image, 1);
		type(add, R.id.add_news_text_title, "新年音乐会");
		type(add, R.id.add_news_text_content, "一月二日晚上。");
		save(add, R.id.add_news_save_btn, "添加成功");
		// The reload on resume puts the newest item first.
		back(list, () -> titles(lv).get(0).equals("新年音乐会"));
		assertEquals(1, images(lv, 0).size());

		// The edit and remove buttons can only be reached after the row is slid open.
		slide(lv, "新年音乐会").findViewById(R.id.item_news_edit).performClick();
		Activity edit = AppRun.follow(list.get());
		// The edit screen fills its fields asynchronously, so the test waits for the title before
		// overwriting it.
		until(() -> text(edit, R.id.add_news_text_title).equals("新年音乐会"));
		type(edit, R.id.add_news_text_title, "新年音乐会(改)");
		save(edit, R.id.add_news_save_btn, "编辑成功");
		back(list, () -> titles(lv).get(0).equals("新年音乐会(改)"));

		slide(lv, "新年音乐会(改)").findViewById(R.id.item_news_remove).performClick();
		confirm("确定要删除吗?", "删除成功");
		// After deletion the seeded 元旦联欢会 is on top again, and no shown text still holds the
		// deleted title.
		back(list, () -> titles(lv).get(0).equals("元旦联欢会"));
		assertFalse(AppRun.texts(list.get()).contains("新年音乐会"));
	}

	/**
	 * Cell 0 of the picker starts a camera activity for result. The test copies seed/3.png to
	 * CameraUtil.DO_TAKE_PHOTO_FILE_PATH and then delivers RESULT_OK with no data intent, so the
	 * photo exists only at that path.
	 */
	@Test
	public void classNoticeAddByCameraDetailEditDelete() throws Exception {
		ActivityController<Activity> list = home("laoshi", R.id.navigation_class_notice_btn);
		ListView lv = (ListView) list.get().findViewById(R.id.notice_list_view);
		// As laoshi, the class notice list starts with exactly these two seeded titles, in this
		// order.
		assertEquals(Arrays.asList("春游报名", "明天带水彩笔"), titles(lv));
		list.get().findViewById(R.id.notice_add_notice_btn).performClick();
		Activity add = AppRun.follow(list.get());
		openPicker(add, R.id.add_notice_btn_image).getChildAt(0).performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// REPLACE_EXISTING keeps Files.copy from throwing FileAlreadyExistsException when a photo
		// from an earlier run is still at the path.
		Files.copy(new File("stubs/upload/seed/3.png").toPath(), new File(CameraUtil.DO_TAKE_PHOTO_FILE_PATH).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		toast("上传成功");
		assertEquals(1, ((GridView) add.findViewById(R.id.add_notice_grid_view)).getCount());
		type(add, R.id.add_notice_text_title, "家长会");
		save(add, R.id.add_notice_save_btn, "添加成功");
		back(list, () -> titles(lv).get(0).equals("家长会"));
		assertEquals(1, images(lv, 0).size());

		row(lv, "家长会").performClick();
		Activity detail = AppRun.follow(list.get());
		until(() -> text(detail, R.id.notice_detail_title).equals("家长会"));
		assertEquals(1, ((GridView) detail.findViewById(R.id.notice_detail_grid_view)).getCount());

		slide(lv, "家长会").findViewById(R.id.item_notice_edit).performClick();
		Activity edit = AppRun.follow(list.get());
		GridView grid = (GridView) edit.findViewById(R.id.add_notice_grid_view);
		// The existing image loads into the edit grid asynchronously, so its remove button is
		// tapped only once the one cell is shown.
		until(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.item_image_manage_remove).performClick();
		// Passing nulls means no question check and no toast: the removal is confirmed and the
		// grid is left to settle for 300 ms.
		confirm(null, null);
		type(edit, R.id.add_notice_text_content, "周五下午三点。");
		save(edit, R.id.add_notice_save_btn, "编辑成功");
		// The title is unchanged, so the reload is detected through the row's content field
		// instead.
		back(list, () -> "周五下午三点。".equals(((Map<?, ?>) lv.getItemAtPosition(0)).get("content")));
		// The removed image is gone from the saved notice.
		assertTrue(images(lv, 0).isEmpty());

		slide(lv, "家长会").findViewById(R.id.item_notice_remove).performClick();
		confirm("确定要删除吗?", "删除成功");
		// Deleting the added notice leaves exactly the two seeded titles.
		back(list, () -> titles(lv).equals(Arrays.asList("春游报名", "明天带水彩笔")));
	}

	/**
	 * As yuanzhang, this button opens LeaderNoticeActivity. The notice is added with photo cell 2,
	 * then edited with one more photo, so two images are expected after the edit.
	 */
	@Test
	public void leaderNoticeAddDetailEditDelete() throws Exception {
		ActivityController<Activity> list = home("yuanzhang", R.id.leader_notice_list_btn);
		assertTrue(list.get() instanceof LeaderNoticeActivity);
		ListView lv = (ListView) list.get().findViewById(R.id.notice_list_view);
		list.get().findViewById(R.id.notice_add_notice_btn).performClick();
		Activity add = AppRun.follow(list.get());
		pick(add, R.id.add_notice_btn_image, 2);
		type(add, R.id.add_notice_text_title, "安全检查");
		save(add, R.id.add_notice_save_btn, "添加成功");
		back(list, () -> titles(lv).get(0).equals("安全检查"));
		View row = row(lv, "安全检查");
		// the picker's second photo is a copy of seed/2.png
		until(() -> shows((ImageView) row.findViewById(R.id.item_notice_image), ORANGE));

		row.performClick();
		Activity detail = AppRun.follow(list.get());
		assertTrue(detail instanceof LeaderNoticeDetailActivity);
		until(() -> text(detail, R.id.notice_detail_title).equals("安全检查"));

		slide(lv, "安全检查").findViewById(R.id.item_notice_edit).performClick();
		Activity edit = AppRun.follow(list.get());
		until(() -> text(edit, R.id.add_notice_text_title).equals("安全检查"));
		type(edit, R.id.add_notice_text_title, "消防安全检查");
		pick(edit, R.id.add_notice_btn_image, 1);
		save(edit, R.id.add_notice_save_btn, "编辑成功");
		back(list, () -> titles(lv).get(0).equals("消防安全检查"));
		// The edit kept the first image and added the one from cell 1, giving two entries.
		assertEquals(2, images(lv, 0).size());

		slide(lv, "消防安全检查").findViewById(R.id.item_notice_remove).performClick();
		confirm("确定要删除吗?", "删除成功");
		// Only the two seeded leader notices remain.
		back(list, () -> titles(lv).equals(Arrays.asList("提交教学计划", "教师例会")));
	}

	/**
	 * As laoshi, the same button opens TeacherNoticeActivity instead. Before the detail is opened,
	 * page 1 of the unread list holds one notice; after it is opened, the test polls until that
	 * list is empty.
	 */
	@Test
	public void teacherNoticeDetailMarksRead() throws Exception {
		ActivityController<Activity> list = home("laoshi", R.id.leader_notice_list_btn);
		assertTrue(list.get() instanceof TeacherNoticeActivity);
		ListView lv = (ListView) list.get().findViewById(R.id.notice_list_view);
		assertEquals(Arrays.asList("提交教学计划", "教师例会"), titles(lv));
		assertEquals(1, AppContext.getInstance().queryUnreadTeacherNoticeList(list.get(), 1).getData().size());
		row(lv, "提交教学计划").performClick();
		Activity detail = AppRun.follow(list.get());
		until(() -> AppRun.texts(detail).contains("请于本周五前提交下月教学计划。"));
		until(() -> AppContext.getInstance().queryUnreadTeacherNoticeList(detail, 1).getData().isEmpty());
	}

	/** A list asks for the next page while the last one said hasmore; pulling it starts again from page 1. */
	@Test
	public void pagingFollowsHasmore() throws Exception {
		// The first page holds five titles. After the second page the footer is gone, so the list
		// has stopped asking for more.
		ActivityController<Activity> list = home("yuanzhang", R.id.navigation_school_news_btn);
		ListView lv = (ListView) list.get().findViewById(R.id.news_list_view);
		List<String> first = titles(lv);
		assertEquals(5, first.size());
		// a reload on resume and a load-more that overlap, in either order, leave page 1 shown once
		list.pause().resume();
		// A footer tap right after the resume reload, and from 200 the same pair in the other
		// order. Both times the titles must equal the first page exactly.
		click(lv, "正在加载...");
		AppRun.settle(2000, null);
		assertEquals(first, titles(lv));
		click(lv, "正在加载...");
		list.pause().resume();
		AppRun.settle(2000, null);
		assertEquals(first, titles(lv));
		click(lv, "正在加载...");
		until(() -> titles(lv).size() == 6);
		// A HashSet of six titles shows the second page was appended once, with no duplicated
		// rows.
		assertEquals(6, new HashSet<String>(titles(lv)).size());
		assertEquals(0, lv.getFooterViewsCount());
		// A pull reloads from page 1 and drops back to five rows. Dragging up from the bottom then
		// loads the second page again without a footer tap.
		pull(lv);
		until(() -> titles(lv).size() == 5);
		drag(lv, -20);
		until(() -> titles(lv).size() == 6);
	}

	/** Add and edit screens refuse an empty title and save nothing. */
	@Test
	public void emptyTitleIsRefused() throws Exception {
		Activity main = AppRun.login("yuanzhang", "123456");
		AppRun.settle(500, null);
		ActivityController<Activity> news = open(main, R.id.navigation_school_news_btn);
		refused(news.get(), R.id.news_add_news_btn, R.id.add_news_save_btn, R.id.add_news_text_title, "请输入新闻标题");
		ListView lv = (ListView) news.get().findViewById(R.id.news_list_view);
		slide(lv, "元旦联欢会").findViewById(R.id.item_news_edit).performClick();
		Activity edit = AppRun.follow(news.get());
		until(() -> text(edit, R.id.add_news_text_title).equals("元旦联欢会"));
		type(edit, R.id.add_news_text_title, "");
		edit.findViewById(R.id.add_news_save_btn).performClick();
		AppRun.settle(1000, null);
		assertEquals("请输入新闻标题", String.valueOf(((TextView) edit.findViewById(R.id.add_news_text_title)).getError()));
		assertFalse(edit.isFinishing());
		back(news, () -> titles(lv).get(0).equals("元旦联欢会"));
		ActivityController<Activity> leader = open(main, R.id.leader_notice_list_btn);
		refused(leader.get(), R.id.notice_add_notice_btn, R.id.add_notice_save_btn, R.id.add_notice_text_title, "请输入通知标题");
		back(leader, () -> titles((ListView) leader.get().findViewById(R.id.notice_list_view)).size() == 2);
	}

	/** A save sends the ids of the images left in the grid, in grid order: a removed image is not sent. */
	@Test
	public void saveSendsTheGridsImageIds() throws Exception {
		ActivityController<Activity> list = home("yuanzhang", R.id.navigation_school_news_btn);
		ListView lv = (ListView) list.get().findViewById(R.id.news_list_view);
		list.get().findViewById(R.id.news_add_news_btn).performClick();
		Activity add = AppRun.follow(list.get());
		pick(add, R.id.add_news_btn_image, 1, 2, 3);
		GridView grid = (GridView) add.findViewById(R.id.add_news_grid_view);
		until(() -> grid.getChildCount() == 3);
		List<String> ids = ids(((ImageManageAdapter) grid.getAdapter()).list);
		grid.getChildAt(1).findViewById(R.id.item_image_manage_remove).performClick();
		confirm(null, null);
		ids.remove(1);
		assertEquals(ids, ids(((ImageManageAdapter) grid.getAdapter()).list));
		type(add, R.id.add_news_text_title, "三张选两张");
		save(add, R.id.add_news_save_btn, "添加成功");
		back(list, () -> titles(lv).get(0).equals("三张选两张"));
		assertEquals(ids, ids(images(lv, 0)));
	}

	// ---- steps a user takes ----

	/** Logs in, taps the home button and returns the screen it opens, loaded. */
	private static ActivityController<Activity> home(String user, int button) throws Exception {
		// Every user here logs in with 123456. The short settle lets the home screen finish its
		// first load before the button is tapped.
		Activity main = AppRun.login(user, "123456");
		AppRun.settle(500, null);
		return open(main, button);
	}

	private static ActivityController<Activity> open(Activity main, int button) throws Exception {
		// The tap only records the started intent. The test builds that activity itself from the
		// intent's class name, and setup takes it through create, start and resume.
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> list = Robolectric.buildActivity(c, intent).setup();
		// Takes the first ListView in the screen's view tree, depth first. open fails through
		// until's assertion if the list shows no rows within 10000 ms.
		ListView lv = (ListView) find(list.get().getWindow().getDecorView(), ListView.class, null);
		until(() -> titles(lv).size() > 0);
		return list;
	}

	/** Comes back to the list (it reloads on resume) and waits for the condition. */
	private static void back(ActivityController<Activity> list, BooleanSupplier until) {
		// Pausing and then resuming the same controller takes the place of returning from the
		// screen above it.
		list.pause().resume();
		until(until);
	}

	/**
	 * Opens the add screen from the list and taps save with the title left empty. The title field
	 * must carry the given error and the screen must stay open. String.valueOf turns a missing
	 * error into the text null, so the assertion reports a mismatch instead of throwing.
	 */
	private static void refused(Activity list, int addButton, int saveButton, int titleId, String error) {
		list.findViewById(addButton).performClick();
		Activity add = AppRun.follow(list);
		add.findViewById(saveButton).performClick();
		AppRun.settle(1000, null);
		assertEquals(error, String.valueOf(((TextView) add.findViewById(titleId)).getError()));
		assertFalse(add.isFinishing());
	}

	/** Opens the album picker with the button and waits for its grid (cell 0 takes a photo, the rest are the device's photos). */
	private static GridView openPicker(Activity a, int button) {
		a.findViewById(button).performClick();
		// The dialog is found through ShadowDialog, and only once its window holds a GridView.
		until(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				GridView.class, null) != null);
		GridView grid = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class, null);
		// Waits for more than three cells: cell 0 plus the three photos from setUp.
		until(() -> grid.getChildCount() > 3);
		return grid;
	}

	/** Ticks the given photo cells in the album picker, taps OK and waits for the upload. */
	private static void pick(Activity a, int button, int... cells) {
		GridView grid = openPicker(a, button);
		for (int cell : cells) {
			grid.getChildAt(cell).performClick();
		}
		// The OK button's text counts the ticked cells out of six, so ticking cells 1, 2 and 3
		// gives 确定(3/6).
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定(" + cells.length + "/6)");
		toast("上传成功");
	}

	private static void save(Activity a, int button, String message) {
		// A save must show the toast and then finish the screen; the toast is awaited before
		// isFinishing is checked.
		a.findViewById(button).performClick();
		toast(message);
		assertTrue(a.isFinishing());
	}

	/** Answers the latest confirm dialog with OK (after checking its question) and waits for the toast. */
	private static void confirm(String question, String message) {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		if (question != null) {
			// A null question skips this check, and a null message skips the wait for a toast.
			assertNotNull(find(dialog, TextView.class, question));
		}
		click(dialog, "确定");
		AppRun.settle(300, null);
		if (message != null) {
			toast(message);
		}
	}

	/** Swipes the row with the title to the left and returns it, slid open. */
	private static View slide(ListView lv, String title) {
		View row = row(lv, title);
		// The gesture starts 20 px inside the right edge at the row's vertical middle and moves
		// left in 20 steps of 10 px, lifting 200 px from the start. The row counts as open once
		// its scrollX equals the slider width held by AppContext.
		float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 20;
		touch(lv, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 20; i++) {
			touch(lv, MotionEvent.ACTION_MOVE, x - 10 * i, y);
		}
		touch(lv, MotionEvent.ACTION_UP, x - 200, y);
		until(() -> row.getScrollX() == AppContext.getInstance().getSliderViewWidth());
		return row;
	}

	/** Pulls the list down by its pull view. */
	private static void pull(ListView lv) {
		// The drag goes to the ListView's parent, the view that handles the pull gesture.
		drag((View) lv.getParent(), 10);
	}

	/** Drags a finger 30 steps of dy pixels from the list's top (dy > 0) or bottom. */
	private static void drag(View v, int dy) {
		// Index 0 is ACTION_DOWN, 31 is ACTION_UP and 1 to 30 are moves. The offset stops growing
		// after 30 steps, so the finger lifts where the last move ended. With dy = 10 the finger
		// goes from y 60 to 360; with dy = -20 it goes from height - 10 to height - 610.
		for (int i = 0; i <= 31; i++) {
			touch(v, i == 0 ? MotionEvent.ACTION_DOWN : i == 31 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50,
					(dy > 0 ? 60 : v.getHeight() - 10) + dy * Math.min(i, 30));
		}
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same moment. The event is recycled after dispatch
		// because obtain takes it from a shared pool.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	// ---- reading the screen ----

	private static void until(BooleanSupplier condition) {
		// 10000 ms is the limit for every wait in this class.
		assertTrue(AppRun.settle(10000, condition));
	}

	private static void toast(String message) {
		// Needs an exact match on the latest toast. The reset stops a later wait for the same text
		// from matching this toast again.
		until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows' titles, as the list holds them. */
	private static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<String>();
		// getCount includes footer views, which follow the data rows, so subtracting them leaves
		// out the loading footer. Each data row is a Map read by its title key.
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			titles.add((String) ((Map<?, ?>) lv.getItemAtPosition(i)).get("title"));
		}
		return titles;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> images(ListView lv, int position) {
		// A row's images are a list of Maps under imageList, each holding an imageId.
		return (List<Map<String, Object>>) ((Map<?, ?>) lv.getItemAtPosition(position)).get("imageList");
	}

	private static List<String> ids(List<Map<String, Object>> images) {
		List<String> ids = new ArrayList<String>();
		// Keeps list order so the ids can be compared position by position.
		for (Map<String, Object> image : images) {
			ids.add((String) image.get("imageId"));
		}
		return ids;
	}

	/** The shown row whose title is the given one. */
	private static View row(ListView lv, String title) {
		// Settles briefly so the latest layout is in place. Only rows attached as children are
		// searched, so a row scrolled off screen raises the AssertionError.
		AppRun.settle(300, null);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (find(lv.getChildAt(i), TextView.class, title) != null) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Whether the middle of the image view's picture has the RGB colour (its bitmap is RGB_565). */
	private static boolean shows(ImageView image, int rgb) {
		// A drawable that is not yet a BitmapDrawable counts as not showing the colour.
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Each channel may differ by at most 8, which absorbs RGB_565 rounding. For ORANGE the
		// centre pixel needs red 247 to 255, green 144 to 160 and blue 0 to 8.
		return Math.abs(Color.red(c) - Color.red(rgb)) < 9 && Math.abs(Color.green(c) - Color.green(rgb)) < 9
				&& Math.abs(Color.blue(c) - Color.blue(rgb)) < 9;
	}

	/** Clicks the view that handles a tap on the text. */
	private static void click(View root, String text) {
		View v = find(root, TextView.class, text);
		// The TextView holding the text often has no listener of its own, so the search climbs to
		// the nearest ancestor that has one, such as the layout around a footer or dialog button.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, Class<?> type, String text) {
		// Searches depth first, parent before children, and the first match wins. With a null text
		// any instance of the type matches; callers pass a text only with TextView.class, since
		// the view is then cast to TextView.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
