/*
 * Exercises the recipes, course, school profile and dean mailbox screens end to end through
 * Robolectric. It also checks that empty titles are refused, that extra save taps or late upload
 * replies store a record only once and leave no progress dialog, and that lists page and refresh.
 * Screens are reached by tapping a button and building the started activity with next; back pauses
 * and resumes a kept controller so it can reload. The AppRun.settle waits here ignore their
 * result, so a timeout shows up only in the assertion after it. Most checks compare AppRun.texts
 * strings, whose expected values show parts separated by " | ".
 */
package com.landenia.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.teacher.AppRun;
import com.landenia.teacher.Photos;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recipes, courses, the school profile and the dean mailbox, run from the home screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SchoolJobsTest {

	/**
	 * Before each test, two photos are placed on the device. That covers the pick counts used
	 * here, which go up to 2, because cell 0 of the picker is skipped.
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.server();
		Photos.onDevice(2);
	}

	/** Logs in and taps the home screen's button; the screen it opens, kept open so that it can be returned to. */
	private static ActivityController<Activity> home(String user, int button) {
		Activity main = AppRun.login(user, "123456");
		// Waits 1000 ms for the home screen before its button is tapped.
		AppRun.settle(1000, null);
		main.findViewById(button).performClick();
		return next(main);
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<Activity> c;
		try {
			c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		AppRun.settle(2000, null);
		return c;
	}

	/** Comes back to a screen, as when the one above it finishes. */
	private static Activity back(ActivityController<Activity> c) {
		// Pausing and then resuming stands for coming back to the screen; the settle gives any
		// reload this starts 2000 ms.
		c.pause().resume();
		AppRun.settle(2000, null);
		return c.get();
	}

	private static View text(View v, String s) {
		// Compares the text after cutting it at its first opening parenthesis. So 确定(2/6) matches
		// 确定, and a title such as 第三周食谱(改) would likewise match 第三周食谱.
		if (v instanceof TextView && ((TextView) v).getText().toString().replaceAll("\\(.*", "").equals(s)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = text(((ViewGroup) v).getChildAt(i), s);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static void confirm() {
		// Taps the OK TextView itself in the latest dialog, with no wait and no check of the
		// question.
		text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
	}

	private static boolean progressShowing() {
		// Returns true while any dialog shown so far that is a CustomProgressDialog is still
		// showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Saves the form and waits for the screen to close. */
	private static void save(Activity a, int id) {
		// Does not assert that the screen closed; callers check the toast afterwards.
		a.findViewById(id).performClick();
		AppRun.settle(5000, () -> a.isFinishing());
	}

	/** Picks the device's photos in CameraUtil's album dialog and waits for their upload. */
	private static void pick(Activity a, int button, int count) {
		startPick(a, button, count);
		// Waits up to 5000 ms for the upload toast, then resets it so a later toast check sees
		// only newer toasts.
		AppRun.settle(5000, () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Comes back to the screen twice in a row, the second time while the first reload still runs. */
	private static void backTwice(Activity a) {
		// Makes two onResume calls with no pause between them, so the second runs while the first
		// reload may still be going. Tests then check that no progress dialog stays.
		new Instrumentation().callActivityOnResume(a);
		new Instrumentation().callActivityOnResume(a);
		AppRun.settle(2000, null);
	}

	/** Picks the device's photos in CameraUtil's album dialog; their upload starts. */
	private static void startPick(Activity a, int button, int count) {
		a.findViewById(button).performClick();
		// The picker counts as open once its dialog holds a TextView reading 全部; the 300 ms settle
		// then lets its grid lay out.
		AppRun.settle(3000, () -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全部") != null);
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		AppRun.settle(300, null);
		GridView grid = grid(picker);
		// Cells 1 to count are ticked and cell 0 is skipped; the tap on OK goes to the parent of
		// its text.
		for (int i = 1; i <= count; i++) {
			grid.getChildAt(i).performClick();
		}
		((View) text(picker, "确定").getParent()).performClick();
	}

	private static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/** Swipes a row of a slide list to the left until its buttons show. */
	private static void slide(ListView list, int row) {
		View v = list.getChildAt(row);
		// Starts 10 px inside the right edge at the row's middle and moves left in 10 steps of 40
		// px, 10 ms apart, lifting 400 px from the start at 120 ms. After 500 ms the row's scrollX
		// must equal the slider width from AppContext.
		float x = list.getWidth() - 10, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		AppRun.settle(500, null);
		assertEquals(AppContext.getInstance().getSliderViewWidth(), v.getScrollX());
	}

	private static int rows(ListView list) {
		// Counts data rows only, leaving out the loading footer.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static int images(Activity a, int grid) {
		GridView g = (GridView) a.findViewById(grid);
		// A grid with no adapter yet counts as empty.
		return g.getAdapter() == null ? 0 : g.getAdapter().getCount();
	}

	/**
	 * A recipe added with two photos goes first in the list. The test opens its detail, edits its
	 * title and deletes it, after which the seeded 第二周食谱 is first again with two rows in all.
	 */
	@Test
	public void recipesListDetailAddEditDelete() {
		ActivityController<Activity> c = home("laoshi", R.id.navigation_week_recipes_btn);
		Activity list = c.get();
		assertTrue(AppRun.texts(list).startsWith("周食谱 | 第二周食谱 | 2015-11-20"));

		list.findViewById(R.id.recipes_add_recipes_btn).performClick();
		Activity add = next(list).get();
		type(add, R.id.add_recipes_text_title, "第三周食谱");
		type(add, R.id.add_recipes_text_content, "周一: 饺子");
		pick(add, R.id.add_recipes_btn_image, 2);
		assertEquals(2, images(add, R.id.add_recipes_grid_view));
		save(add, R.id.add_recipes_save_btn);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// back(c) returns the same activity object as list, so rows and list stay valid across
		// later reloads.
		ListView rows = (ListView) back(c).findViewById(R.id.recipes_list_view);

		rows.getChildAt(0).performClick();
		// Builds the detail from the intent that the row tap started.
		Activity detail = next(list).get();
		assertTrue(AppRun.texts(detail).contains("第三周食谱 | 第三周食谱 | "));
		assertTrue(AppRun.texts(detail).endsWith("周一: 饺子 |"));
		assertEquals(2, images(detail, R.id.recipes_detail_grid_view));

		slide(rows, 0);
		rows.getChildAt(0).findViewById(R.id.item_recipes_edit).performClick();
		Activity edit = next(list).get();
		assertEquals("第三周食谱", ((TextView) edit.findViewById(R.id.add_recipes_text_title)).getText().toString());
		type(edit, R.id.add_recipes_text_title, "第三周食谱(改)");
		save(edit, R.id.add_recipes_save_btn);
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		back(c);
		assertTrue(AppRun.texts(list).startsWith("周食谱 | 第三周食谱(改) | "));

		slide(rows, 0);
		rows.getChildAt(0).findViewById(R.id.item_recipes_remove).performClick();
		confirm();
		AppRun.settle(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		back(c);
		assertTrue(AppRun.texts(list).startsWith("周食谱 | 第二周食谱 | "));
		assertEquals(2, rows(rows));
	}

	@Test
	public void coursesWithDatesFromThePicker() {
		ActivityController<Activity> c = home("laoshi", R.id.navigation_week_course_btn);
		Activity list = c.get();
		list.findViewById(R.id.course_add_course_btn).performClick();
		Activity add = next(list).get();
		type(add, R.id.add_course_text_title, "认识形状");
		int[] fields = { R.id.add_course_text_start_time, R.id.add_course_text_end_time };
		for (int i = 0; i < 2; i++) {
			add.findViewById(fields[i]).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePickerDialog counts months from 0. The first pass sets 2015, 10, 30, which is
			// 2015-11-30, and the second sets 2015, 11, 5, which is 2015-12-05: the dates the
			// detail must show.
			picker.updateDate(2015, 10 + i, 30 - 25 * i);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.settle(200, null);
		}
		save(add, R.id.add_course_save_btn);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		ListView rows = (ListView) back(c).findViewById(R.id.course_list_view);
		// The new course is first in the list.
		assertTrue(AppRun.texts(list).startsWith("周课程 | 认识形状 | "));

		slide(rows, 0);
		rows.getChildAt(0).findViewById(R.id.item_course_edit).performClick();
		Activity edit = next(list).get();
		type(edit, R.id.add_course_text_content, "圆形和方形");
		save(edit, R.id.add_course_save_btn);
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		back(c);
		rows.getChildAt(0).performClick();
		String detail = AppRun.texts(next(list).get());
		assertTrue(detail, detail.endsWith("开始时间：2015-11-30 | 结束时间：2015-12-05 | 圆形和方形 |"));

		slide(rows, 0);
		rows.getChildAt(0).findViewById(R.id.item_course_remove).performClick();
		confirm();
		AppRun.settle(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting the course leaves the seeded 数字歌 first.
		assertTrue(AppRun.texts(back(c)).startsWith("周课程 | 数字歌 | "));
	}

	/**
	 * The profile must load with no progress dialog left over. Tapping its first image opens a
	 * viewer whose title 1/1 shows a single image.
	 */
	@Test
	public void schoolProfileAndItsEdit() {
		ActivityController<Activity> c = home("yuanzhang", R.id.navigation_school_profile_btn);
		Activity profile = c.get();
		assertFalse("a progress dialog covers the profile", progressShowing());
		assertTrue(AppRun.texts(profile).contains("13800000001 (王园长) | 地址 | 阳光路 8 号"));
		GridView grid = (GridView) profile.findViewById(R.id.profile_grid_view);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("1/1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.system_text_title)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		profile.findViewById(R.id.profile_edit).performClick();
		Activity edit = next(profile).get();
		// The existing image is removed and two photos are picked, so the saved profile shows two
		// images; backTwice then must leave no progress dialog behind.
		type(edit, R.id.profile_text_address, "阳光路 9 号");
		((GridView) edit.findViewById(R.id.profile_grid_view)).getChildAt(0).findViewById(R.id.item_image_manage_remove).performClick();
		confirm();
		pick(edit, R.id.profile_btn_image, 2);
		save(edit, R.id.profile_save_btn);
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		back(c);
		assertFalse(progressShowing());
		assertTrue(AppRun.texts(profile).contains("地址 | 阳光路 9 号"));
		assertEquals(2, images(profile, R.id.profile_grid_view));
		backTwice(profile);
		assertFalse(progressShowing());
	}

	/**
	 * The teacher's box starts with one seeded letter. After the add, the new letter is row 0 and
	 * the seeded one is row 1, whose thread with the manager's answer is opened and replied to.
	 */
	@Test
	public void teacherWritesALetterAndReplies() {
		ActivityController<Activity> c = home("laoshi", R.id.navigation_dean_mailbox_btn);
		Activity box = c.get();
		assertEquals("院长信箱 | 关于午睡时间 | 2015-11-13 04:46:40 |", AppRun.texts(box));
		box.findViewById(R.id.dean_mailbox_add_dean_mailbox_btn).performClick();
		Activity add = next(box).get();
		type(add, R.id.add_mailbox_text_title, "图书角");
		type(add, R.id.add_mailbox_text_content, "希望增加绘本。");
		save(add, R.id.add_mailbox_save_btn);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.texts(back(c)).startsWith("院长信箱 | 图书角 | "));

		((ListView) box.findViewById(R.id.dean_mailbox_list_view)).getChildAt(1).performClick();
		ActivityController<Activity> d = next(box);
		assertFalse("a progress dialog covers the letter", progressShowing());
		assertTrue(AppRun.texts(d.get()).contains("建议冬季午睡时间提前半小时。 | 李老师 2015-11-13 04:46:40 | 王园长 2015-11-14 04:46:40 | 好的, 下月起调整。 |"));
		d.get().findViewById(R.id.add_dean_mail_btn).performClick();
		Activity reply = next(d.get()).get();
		type(reply, R.id.add_mailbox_text_content, "谢谢园长。");
		save(reply, R.id.add_mailbox_save_btn);
		// The teacher's reply follows the manager's answer and comes before the reply button's
		// text.
		assertTrue(AppRun.texts(back(d)).contains("好的, 下月起调整。 | 李老师 "));
		assertTrue(AppRun.texts(d.get()).endsWith(" | 谢谢园长。 | 回复信件 |"));
		assertFalse(progressShowing());
		backTwice(d.get());
		assertFalse(progressShowing());
	}

	/**
	 * The manager's rows include their delete buttons in the text dump. The manager replies to the
	 * top letter, then slides it open and deletes it, which leaves only the teacher's letter.
	 */
	@Test
	public void managerReadsRepliesAndSlidesToDelete() {
		ActivityController<Activity> c = home("yuanzhang", R.id.navigation_dean_mailbox_btn);
		Activity box = c.get();
		assertEquals("院长信箱 | 教具不足 | 2015-11-15 04:46:40 | 删除 | 关于午睡时间 | 李老师 2015-11-13 04:46:40 | 删除 |", AppRun.texts(box));
		ListView rows = (ListView) box.findViewById(R.id.dean_mailbox_list_view);
		rows.getChildAt(0).performClick();
		ActivityController<Activity> d = next(box);
		d.get().findViewById(R.id.dean_mailbox_add_dean_mailbox_btn).performClick();
		Activity reply = next(d.get()).get();
		type(reply, R.id.add_mailbox_text_content, "下周补齐。");
		save(reply, R.id.add_mailbox_save_btn);
		assertTrue(AppRun.texts(back(d)).startsWith("教具不足 | 回复 | 中一班的积木不够用了。 | 2015-11-15 04:46:40 | 王园长 "));
		assertTrue(AppRun.texts(d.get()).endsWith(" | 下周补齐。 | 回复信件 |"));

		back(c);
		slide(rows, 0);
		rows.getChildAt(0).findViewById(R.id.item_dean_mail_remove).performClick();
		confirm();
		AppRun.settle(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("院长信箱 | 关于午睡时间 | 李老师 2015-11-13 04:46:40 | 删除 |", AppRun.texts(back(c)));
	}

	@Test
	public void listsPageByHasmoreAndRefreshOnPull() {
		Activity main = AppRun.login("laoshi", "123456");
		for (int i = 3; i <= 6; i++) {
			AppContext.getInstance().addRecipes(main, "第" + i + "周食谱", "", "");
		}
		main.findViewById(R.id.navigation_week_recipes_btn).performClick();
		Activity list = next(main).get();
		ListView rows = (ListView) list.findViewById(R.id.recipes_list_view);
		assertEquals(5, rows(rows));
		text(list.getWindow().getDecorView(), "正在加载...").performClick();
		AppRun.settle(3000, () -> rows.getFooterViewsCount() == 0);
		assertEquals(6, rows(rows));
		assertEquals("第一周食谱", ((Map<?, ?>) rows.getItemAtPosition(5)).get("title"));

		// A seventh recipe is added outside the list. The pull view then gets a drag of 10 moves
		// of 30 px down, from y 100 to 400, and the reload returns to page 1: five rows with 第七周食谱
		// on top.
		AppContext.getInstance().addRecipes(list, "第七周食谱", "", "");
		rows.setSelection(0);
		AppRun.settle(300, null);
		View pull = list.findViewById(R.id.pull_view_recipes);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 30, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 400, 0));
		AppRun.settle(3000, () -> rows(rows) == 5);
		assertEquals("第七周食谱", ((Map<?, ?>) rows.getItemAtPosition(0)).get("title"));
	}

	/**
	 * Each form is opened straight from its class and saved with the title left empty. The title
	 * field must carry that form's error text and the form must stay open; the recipes list
	 * afterwards still has only its two seeded rows.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void anEmptyTitleIsRefused() {
		Activity main = AppRun.login("laoshi", "123456");
		Object[][] forms = { { AddRecipesActivity.class, R.id.add_recipes_text_title, R.id.add_recipes_save_btn, "请输入食谱标题" },
				{ AddCourseActivity.class, R.id.add_course_text_title, R.id.add_course_save_btn, "请输入通知标题" },
				{ AddDeanMailboxActivity.class, R.id.add_mailbox_text_title, R.id.add_mailbox_save_btn, "请输入留言标题" } };
		for (Object[] f : forms) {
			Activity form = AppRun.open((Class<Activity>) f[0]);
			form.findViewById((Integer) f[2]).performClick();
			AppRun.settle(500, null);
			assertEquals(f[3], String.valueOf(((TextView) form.findViewById((Integer) f[1])).getError()));
			assertFalse(form.isFinishing());
		}
		main.findViewById(R.id.navigation_week_recipes_btn).performClick();
		assertEquals(2, rows((ListView) next(main).get().findViewById(R.id.recipes_list_view)));
	}

	/** A second tap on save while the first save runs: the screen closes and no progress dialog stays. */
	@Test
	@SuppressWarnings("unchecked")
	public void aSecondSaveTapLeavesNoSpinner() {
		Activity main = AppRun.login("yuanzhang", "123456");
		Object[][] forms = { { AddCourseActivity.class, R.id.add_course_text_title, R.id.add_course_save_btn },
				{ AddDeanMailboxActivity.class, R.id.add_mailbox_text_title, R.id.add_mailbox_save_btn },
				{ AddLeaderNoticeActivity.class, R.id.add_notice_text_title, R.id.add_notice_save_btn },
				{ AddCommunicationActivity.class, R.id.add_communication_text_content, R.id.add_communication_save_btn } };
		for (Object[] f : forms) {
			// Each form gets the extra type=class_pic. Save is tapped once, then save taps again
			// and waits for the screen to close, expecting a 添加成功 toast and no progress dialog
			// left showing.
			Activity form = AppRun.open(new Intent(main, (Class<Activity>) f[0]).putExtra("type", "class_pic"));
			type(form, (Integer) f[1], "保存两次");
			form.findViewById((Integer) f[2]).performClick();
			save(form, (Integer) f[2]);
			assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
			assertFalse(f[0] + " keeps a progress dialog", progressShowing());
		}
	}

	/** An upload's reply that comes while a save runs lets no second tap save the record again. */
	@Test
	@SuppressWarnings("unchecked")
	public void anUploadReplyDuringASaveLetsNoSecondSaveIn() throws Exception {
		Activity main = AppRun.login("laoshi", "123456");
		Object[][] forms = { { AddRecipesActivity.class, R.id.add_recipes_text_title, R.id.add_recipes_save_btn, R.id.add_recipes_btn_image },
				{ AddCourseActivity.class, R.id.add_course_text_title, R.id.add_course_save_btn, R.id.add_course_btn_image },
				{ AddCommunicationActivity.class, R.id.add_communication_text_content, R.id.add_communication_save_btn,
						R.id.add_communication_btn_image } };
		for (Object[] f : forms) {
			Activity form = AppRun.open(new Intent(main, (Class<Activity>) f[0]).putExtra("type", "class_pic"));
			type(form, (Integer) f[1], "上传时保存");
			// Reads the form's dataHandler by reflection so the test can see when the upload
			// reply, message 1, is queued on it.
			Handler replies = (Handler) ((Class<?>) f[0]).getDeclaredField("dataHandler").get(form);
			startPick(form, (Integer) f[3], 1);
			// Polls by sleeping the test thread in 25 ms steps, up to 200 steps or 5 seconds.
			for (int i = 0; i < 200 && !replies.hasMessages(1); i++) {
				Thread.sleep(25);
			}
			assertTrue("the upload's reply waits", replies.hasMessages(1));
			// Save is tapped while the reply is still queued. The main looper then runs one task
			// at a time until the reply has been handled, and save taps once more and waits for
			// the screen to close.
			form.findViewById((Integer) f[2]).performClick();
			while (replies.hasMessages(1)) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			save(form, (Integer) f[2]);
		}
		AppContext app = AppContext.getInstance();
		String all = "" + app.queryRecipesList(main, 1).getData() + app.queryCourseList(main, 1).getData()
				+ app.queryCommunicationList(main, "class_pic", 1).getData();
		// split with limit -1 keeps trailing empty parts, so the part count minus one is the
		// number of times the title occurs; for example, XTYT with T as the title splits into
		// three parts, giving 2. A total of 3 means each of the three forms stored its record
		// exactly once.
		assertEquals(3, all.split("上传时保存", -1).length - 1);
	}

	/**
	 * Row 1 is a seeded recipe with one image. That image is removed and two photos are picked
	 * before saving, so the detail must then list exactly two images, each with a filePath
	 * starting upload/foods/.
	 */
	@Test
	public void editSendsTheIdsOfTheImagesInTheGrid() {
		ActivityController<Activity> c = home("laoshi", R.id.navigation_week_recipes_btn);
		ListView rows = (ListView) c.get().findViewById(R.id.recipes_list_view);
		slide(rows, 1);
		rows.getChildAt(1).findViewById(R.id.item_recipes_edit).performClick();
		Activity edit = next(c.get()).get();
		assertEquals(1, images(edit, R.id.add_recipes_grid_view));
		((GridView) edit.findViewById(R.id.add_recipes_grid_view)).getChildAt(0).findViewById(R.id.item_image_manage_remove).performClick();
		confirm();
		pick(edit, R.id.add_recipes_btn_image, 2);
		save(edit, R.id.add_recipes_save_btn);
		back(c);
		rows.getChildAt(1).performClick();
		Activity detail = next(c.get()).get();
		GridView grid = (GridView) detail.findViewById(R.id.recipes_detail_grid_view);
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			assertTrue(((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("filePath")).startsWith("upload/foods/"));
		}
	}
}
