/*
 * Drives the class circle, child works and post detail screens end to end under Robolectric. Each
 * test logs in through AppRun, taps real views, and waits on the toasts, dialogs or list contents
 * the app produces after it talks to the stub server. setUp resets the server's store before each
 * test, so every test starts from the same seeded posts, comments and praises. Private helpers
 * wrap the repeated gestures: opening a circle from home, picking photos, filling the comment
 * dialog, confirming and long pressing. Toasts are cleared before each action, so waitToast only
 * sees the toast that action caused.
 */
package com.landenia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.teacher.AppRun;
import com.landenia.teacher.Photos;
import com.landenia.teacher.tool.CommentDialog;
import com.landenia.teacher.tool.GalleryDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The class circle (班级相册 / 幼儿作品) and the child works screens, run from their start against the stub. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleJobsTest {

	@Before
	public void setUp() {
		// Without the reset, posts, comments and praises added by one test would change the texts
		// that the next test asserts on.
		AppRun.server();
	}

	@Test
	public void classCirclePostCommentGalleryDetailDelete() throws Exception {
		// One photo on the device, so the picker has exactly one image after its camera tile.
		Photos.onDevice(1);
		Activity album = home("navigation_child_works_btn");
		// Before anything is added, the feed's first row is the seeded post, so the title is
		// followed by its author and text.
		assertTrue(AppRun.texts(album).startsWith("幼儿作品 | 李老师 | 小朋友们的手工作品。"));

		album.findViewById(R.id.system_btn_add_communication).performClick();
		Activity add = AppRun.follow(album);
		assertTrue(AppRun.texts(add).startsWith("发布幼儿作品"));
		((EditText) add.findViewById(R.id.add_communication_text_content)).setText("新的作品");
		add.findViewById(R.id.add_communication_btn_image).performClick();
		// Picks the single photo. The upload starts at once and reports its own toast before the
		// post is saved.
		pick(1);
		assertTrue(waitToast("上传成功"));
		add.findViewById(R.id.add_communication_save_btn).performClick();
		assertTrue(waitToast("添加成功"));
		// Saving finishes the add screen. The album does not reload by itself here, so refresh is
		// called before the feed is checked.
		assertTrue(add.isFinishing());

		refresh(album);
		View post = row(album, 0);
		// The new post is now row 0, ahead of the seeded ones.
		assertTrue(AppRun.texts(album).startsWith("幼儿作品 | 李老师 | 新的作品"));
		GridView images = (GridView) post.findViewById(R.id.item_communication_grid_view);
		assertEquals(1, images.getAdapter().getCount());
		// Tapping the only image opens the gallery dialog. Its title reads position over total,
		// here 1/1.
		images.performItemClick(images.getChildAt(0), 0, 0);
		Dialog gallery = ShadowDialog.getLatestDialog();
		assertTrue(gallery instanceof GalleryDialog && gallery.isShowing());
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.system_text_title)).getText().toString());
		gallery.dismiss();

		post.findViewById(R.id.item_communication_comment_btn).performClick();
		comment("真棒");
		assertTrue(waitToast("添加成功"));
		// The comment shows only after the feed reloads, so this polls the texts rather than
		// waiting a fixed time.
		AppRun.settle(3000, () -> AppRun.texts(album).contains("真棒"));
		// A feed comment is laid out as author, a separate colon view and the text, which texts
		// joins with " | ".
		assertTrue(AppRun.texts(album).contains("新的作品 | ") && AppRun.texts(album).contains("李老师 | ： | 真棒"));

		row(album, 0).performClick();
		Activity detail = AppRun.follow(album);
		AppRun.settle(3000, () -> AppRun.texts(detail).contains("真棒"));
		assertTrue(AppRun.texts(detail).startsWith("详情 | 李老师 | 新的作品"));
		// Delete asks first. confirm taps the dialog's 确定, and on success the detail screen
		// finishes.
		detail.findViewById(R.id.communication_detail_remove).performClick();
		confirm();
		assertTrue(waitToast("删除成功"));
		assertTrue(detail.isFinishing());

		refresh(album);
		assertTrue(AppRun.texts(album).startsWith("幼儿作品 | 李老师 | 小朋友们的手工作品。"));
		assertFalse(AppRun.texts(album).contains("新的作品"));
	}

	@Test
	public void childWorksListDetailAddDelete() throws Exception {
		Photos.onDevice(1);
		Activity main = AppRun.login("laoshi", "123456");
		Activity works = AppRun.open(new Intent(main, ChildWorksActivity.class));
		// The last seeded title appearing marks that the list has loaded.
		AppRun.settle(3000, () -> AppRun.texts(works).contains("我的家"));
		// Exact equality, so any extra row, header or leftover work from another test fails here.
		assertEquals("幼儿作品 | 秋天的树叶 | 我的家 |", AppRun.texts(works));

		works.findViewById(R.id.child_works_add_child_works_btn).performClick();
		Activity add = AppRun.follow(works);
		((EditText) add.findViewById(R.id.add_child_works_text_title)).setText("小汽车");
		add.findViewById(R.id.add_child_works_btn_image).performClick();
		pick(1);
		add.findViewById(R.id.add_child_works_save_btn).performClick();
		assertTrue(waitToast("添加成功"));
		assertTrue(add.isFinishing());

		((ChildWorksActivity) works).querySearch();
		AppRun.settle(3000, () -> AppRun.texts(works).contains("小汽车"));
		// The new work is listed before the seeded ones.
		assertTrue(AppRun.texts(works).startsWith("幼儿作品 | 小汽车 | 秋天的树叶"));

		((ListView) works.findViewById(R.id.child_works_list_view)).getChildAt(0).performClick();
		Activity detail = AppRun.follow(works);
		AppRun.settle(3000, () -> AppRun.texts(detail).startsWith("小汽车"));
		// The detail screen shows only the title and the delete button.
		assertEquals("小汽车 | 删除 |", AppRun.texts(detail));
		detail.findViewById(R.id.child_works_detail_remove).performClick();
		confirm();
		assertTrue(waitToast("删除成功"));
		assertTrue(detail.isFinishing());

		((ChildWorksActivity) works).querySearch();
		AppRun.settle(3000, () -> !AppRun.texts(works).contains("小汽车"));
		assertEquals("幼儿作品 | 秋天的树叶 | 我的家 |", AppRun.texts(works));
	}

	/** Praise then unpraise my post, in the feed and on the post's own screen: the button and my name follow; 赵爸爸 (a parent with my id) stays. */
	@Test
	public void praiseToggles() {
		Activity album = home("navigation_class_album_btn");
		// Row 1 is the teacher's seeded post. Before praising, the button reads 赞 and the names
		// list the two seeded praisers.
		assertEquals("赞|刘妈妈、赵爸爸", praise(row(album, 1), R.id.item_communication_praise_text, R.id.item_communication_praise_total));
		row(album, 1).findViewById(R.id.item_communication_praise_btn).performClick();
		assertTrue(waitToast("点赞成功"));
		// Praising appends the teacher's name and switches the button to 取消赞. The unpraise below
		// must then remove only that name and keep the parent entry with the same id.
		assertEquals("取消赞|刘妈妈、赵爸爸、李老师", praise(row(album, 1), R.id.item_communication_praise_text, R.id.item_communication_praise_total));
		row(album, 1).findViewById(R.id.item_communication_praise_btn).performClick();
		assertTrue(waitToast("取消点赞成功"));
		assertEquals("赞|刘妈妈、赵爸爸", praise(row(album, 1), R.id.item_communication_praise_text, R.id.item_communication_praise_total));

		row(album, 1).performClick();
		Activity detail = AppRun.follow(album);
		AppRun.settle(3000, () -> AppRun.texts(detail).contains("刘妈妈"));
		// Taken once and reused: the praise views are looked up under this root after each click.
		View root = detail.getWindow().getDecorView();
		detail.findViewById(R.id.communication_detail_praise_btn).performClick();
		assertTrue(waitToast("点赞成功"));
		assertEquals("取消赞|刘妈妈、赵爸爸、李老师", praise(root, R.id.communication_detail_praise_text, R.id.communication_detail_praise_total));
		detail.findViewById(R.id.communication_detail_praise_btn).performClick();
		assertTrue(waitToast("取消点赞成功"));
		assertEquals("赞|刘妈妈、赵爸爸", praise(root, R.id.communication_detail_praise_text, R.id.communication_detail_praise_total));

		// A comment sent while a praise still runs leaves no progress dialog behind.
		detail.findViewById(R.id.communication_detail_praise_btn).performClick();
		// Sent right after the praise click, before its request has returned, so the two requests
		// overlap.
		detail.findViewById(R.id.communication_detail_comment_btn).performClick();
		comment("好");
		// No condition: this just lets both requests finish before the dialogs are checked.
		AppRun.settle(3000, null);
		// Every dialog shown during the test is checked, not only the latest one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof com.landenia.teacher.widget.CustomProgressDialog && d.isShowing());
		}
	}

	/**
	 * Joins the button text and the praiser names with "|", so one assertion covers both, e.g. 赞
	 * followed by the names.
	 */
	private static String praise(View root, int button, int names) {
		return ((TextView) root.findViewById(button)).getText() + "|" + ((TextView) root.findViewById(names)).getText();
	}

	/** A tap on a comment replies to its author; a long press on my comment only asks to delete it, on another's only refuses. */
	@Test
	public void commentTapRepliesLongPressDeletes() {
		Activity album = home("navigation_class_album_btn");
		// Tapping the first comment opens the comment dialog as a reply to that comment's author,
		// so the sent text gets an @author prefix.
		comments(album).getChildAt(0).performClick();
		comment("谢谢");
		assertTrue(waitToast("添加成功"));
		// The two seeded comments plus the reply make three rows; the reply is the last one.
		AppRun.settle(3000, () -> comments(album).getChildCount() == 3);
		assertEquals("@刘妈妈 谢谢", commentText(comments(album).getChildAt(2)));

		// The reply is the teacher's own, so holding it shows a delete confirm. assertSame checks
		// that no other dialog followed it.
		Dialog ask = longPress(comments(album).getChildAt(2));
		assertSame(ask, ShadowDialog.getLatestDialog());
		confirm();
		assertTrue(waitToast("删除成功"));
		assertEquals(2, comments(album).getChildCount());
		// The first comment belongs to someone else: no dialog appears, only a refusal toast.
		longPress(comments(album).getChildAt(0));
		assertEquals("无权限操作其他会员的信息！", ShadowToast.getTextOfLatestToast());

		row(album, 1).performClick();
		Activity detail = AppRun.follow(album);
		AppRun.settle(3000, () -> AppRun.texts(detail).contains("下次还去"));
		ListView list = (ListView) detail.findViewById(R.id.communication_detail_comment_list);
		// Row 1 of the detail's comment list is the teacher's. Deleting it leaves a single row.
		ask = longPress(list.getChildAt(1));
		assertSame(ask, ShadowDialog.getLatestDialog());
		confirm();
		assertTrue(waitToast("删除成功"));
		assertEquals(1, list.getChildCount());
	}

	/** Logs in as the head teacher of 大一班 and opens the class circle by the home button of that id. */
	private static Activity home(String button) {
		Activity main = AppRun.login("laoshi", "123456");
		AppRun.settle(2000, null);
		// The button id is looked up by its resource name at run time, so callers pass either
		// circle's button as a string.
		main.findViewById(main.getResources().getIdentifier(button, "id", main.getPackageName())).performClick();
		Activity album = AppRun.follow(main);
		// Waits for at least two rows, since the tests use row 1, the teacher's seeded post.
		AppRun.settle(3000, () -> ((ListView) album.findViewById(R.id.communication_list_view)).getChildCount() > 1);
		return album;
	}

	private static void refresh(Activity album) {
		// Cleared so that a toast from an earlier step cannot satisfy a later waitToast.
		ShadowToast.reset();
		((ClassAlbumActivity) album).querySearch();
		// No condition: waits the full three seconds for the reload to land.
		AppRun.settle(3000, null);
	}

	private static View row(Activity album, int i) {
		return ((ListView) album.findViewById(R.id.communication_list_view)).getChildAt(i);
	}

	/** The comments of my seeded post (the feed's second row). */
	private static ListView comments(Activity album) {
		// A short idle first, so a list redrawn by the last action has its new children laid out.
		AppRun.settle(200, null);
		return (ListView) row(album, 1).findViewById(R.id.item_communication_comment_list);
	}

	private static String commentText(View row) {
		return ((TextView) row.findViewById(R.id.item_communication_comment_info)).getText().toString();
	}

	private static void comment(String text) {
		// Expects the comment dialog to be the latest dialog, opened by the click just before this
		// call.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommentDialog && dialog.isShowing());
		((EditText) dialog.findViewById(R.id.dialog_comment_text)).setText(text);
		ShadowToast.reset();
		dialog.findViewById(R.id.dialog_comment_send).performClick();
	}

	/** Presses the view past the long-press time and lifts the finger; returns the dialog shown while it was held. */
	private static Dialog longPress(View view) {
		// The down and up events share one down time, as events of a single gesture do.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Advances the main looper past the long-press timeout plus 100 ms, so the pending
		// long-press callback runs while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// Read while the finger is still held, so the returned dialog is the one the long press
		// produced.
		Dialog held = ShadowDialog.getLatestDialog();
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// Runs whatever the up event posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return held;
	}

	/** Picks the newest photos in the album picker and confirms. */
	private static void pick(int count) {
		// Waits until the picker dialog is up, which is recognised by its 拍照 tile.
		AppRun.settle(2000, () -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照") != null);
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The 拍照 text sits two levels below the grid, so its grandparent is the grid. Cell 0 is
		// that tile, and photos start at cell 1.
		GridView grid = (GridView) find(picker, "拍照").getParent().getParent();
		for (int i = 1; i <= count; i++) {
			// With count 1, only cell 1, the newest photo, is tapped.
			grid.getChildAt(i).performClick();
		}
		// Cleared so that the upload toast caused by the confirm is the one waited on.
		ShadowToast.reset();
		((View) find(picker, "确定(" + count + "/").getParent()).performClick();
	}

	/** Taps 确定 in the latest confirm dialog. */
	private static void confirm() {
		ShadowToast.reset();
		// Finds the button by its text anywhere in the dialog's view tree.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
	}

	private static boolean waitToast(String text) {
		// Polls up to five seconds for that exact toast, then idles 300 ms more so follow-up work,
		// such as finishing the screen, has run.
		boolean shown = AppRun.settle(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		AppRun.settle(300, null);
		return shown;
	}

	/** The first shown TextView whose text is the given one, or starts with it when it ends in "/". */
	private static View find(View v, String text) {
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString();
			// A trailing "/" switches to a prefix match: 確定-style text "确定(1/" matches 确定(1/9)
			// whatever the total.
			if (text.endsWith("/") ? t.startsWith(text) : t.equals(text)) {
				return v;
			}
		}
		// Depth-first over the children, so the first match in layout order wins.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
