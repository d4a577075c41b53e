/*
 * Runs the list, add, edit, detail and delete screens for teachers, classes and parents against
 * the stub server, each one reached from a login and a home-screen button. Forms are filled with
 * type. Select screens are driven by select, which hands the pick back through receiveResult.
 * Photos come from the device album that setUp fills, and pick chooses from it. After each save or
 * delete, the list screen is resumed by hand so it reloads, and its texts are then checked against
 * the stub's seed data. Helpers search dialog and popup trees by text or type, count adapter rows
 * without the load-more footer, and check that no progress dialog is left open.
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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landenia.teacher.AppRun;
import com.landenia.teacher.Photos;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Teachers, classes and the parents of a class, run from the home screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		// Two album photos, enough for every pick in this file, none of which asks for more than
		// 2.
		Photos.onDevice(2);
	}

	/**
	 * Logs in, lets the home screen load for 1 s, taps the button and returns the screen it
	 * started, cast to whatever type the caller expects.
	 */
	private static <T extends Activity> T home(String user, int button) {
		Activity main = AppRun.login(user, "123456");
		AppRun.settle(1000, null);
		main.findViewById(button).performClick();
		return AppRun.follow(main);
	}

	/** The shown view whose text is s, or whose text starts with s when s ends with "(". */
	private static View text(View v, String s) {
		String t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		// Only visible text views match. The "(" rule lets a label carrying a count, such as a
		// confirm text followed by "(2/2)", be found by its fixed start.
		if (t != null && v.getVisibility() == View.VISIBLE && (t.equals(s) || s.endsWith("(") && t.startsWith(s))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = text(((ViewGroup) v).getChildAt(i), s);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static View dialog() {
		// The latest dialog's root view, where text searches in dialogs begin.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void confirm() {
		// Taps the shown confirm label; this throws if the latest dialog has none.
		text(dialog(), "确定").performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows an adapter view shows, its load-more footer left out. */
	private static int count(Activity a, int id) {
		View v = a.findViewById(id);
		// A list with a footer reports the footer in its adapter count, so it is taken off. For
		// example, 3 rows plus the load-more footer give 4, and this returns 3. Headers are not
		// subtracted.
		return ((android.widget.AdapterView<?>) v).getAdapter().getCount() - (v instanceof ListView ? ((ListView) v).getFooterViewsCount() : 0);
	}

	private static void resume(Activity a) {
		// Calls onResume directly, which these screens use to reload, then gives the reply 2 s.
		new Instrumentation().callActivityOnResume(a);
		AppRun.settle(2000, null);
	}

	private static View row(Activity a, int list, int i) {
		// Lets the rows lay out first. getChildAt counts shown children, not adapter positions.
		AppRun.settle(300, null);
		return ((ListView) a.findViewById(list)).getChildAt(i);
	}

	/** Taps the form's image button, picks the first n photos in the album picker, confirms and waits for the upload. */
	private static void pick(Activity a, int button, int grid, int n) {
		// The count before the pick, so that the wait ends when exactly n new cells have appeared
		// after the upload.
		int before = count(a, grid);
		a.findViewById(button).performClick();
		AppRun.settle(3000, () -> ShadowDialog.getLatestDialog() != null && text(dialog(), "确定") != null);
		GridView photos = find(dialog(), GridView.class);
		// Starts at cell 1 because cell 0 of the picker is not a photo (the avatar test shows it
		// starts the camera). So i = 1..n are the first n photos.
		for (int i = 1; i <= n; i++) {
			photos.getAdapter().getView(i, null, photos).performClick();
		}
		((View) text(dialog(), "确定(").getParent()).performClick();
		AppRun.settle(5000, () -> count(a, grid) == before + n);
	}

	private static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V f = find(((ViewGroup) v).getChildAt(i), type);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Taps a field that opens a Select screen, taps row i there and hands its result back. */
	private static void select(Activity form, int field, int list, int i) {
		form.findViewById(field).performClick();
		// Peeks so that the request stays available to be matched in receiveResult below.
		Intent request = shadowOf(form).peekNextStartedActivity();
		Activity select = AppRun.follow(form);
		AppRun.settle(3000, () -> count(select, list) > i);
		ListView l = (ListView) select.findViewById(list);
		// The class Select screen answers an item click on its list, while the teacher Select
		// screen's rows take a click on the row view itself.
		if (select instanceof SelectClassActivity) {
			l.performItemClick(row(select, list, i), i, i);
		} else {
			row(select, list, i).performClick();
		}
		assertTrue(select.isFinishing());
		// Delivers the Select screen's result code and intent to the form's onActivityResult, as
		// returning to it would.
		shadowOf(form).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static void saved(Activity form, int save, String toast) {
		form.findViewById(save).performClick();
		// Waits until the form closes after the server's answer, then checks that answer's toast.
		AppRun.settle(3000, form::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** No progress dialog is left over the screen. */
	private static boolean noSpinner() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only a CustomProgressDialog that is still showing counts as a left-over spinner.
			if (d instanceof CustomProgressDialog && d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void teachers() {
		TeacherActivity list = home("yuanzhang", R.id.navigation_school_teacher_btn);
		// The seed data has 3 teachers.
		AppRun.settle(3000, () -> count(list, R.id.teacher_grid_view) == 3);
		list.findViewById(R.id.teacher_add_teacher_btn).performClick();
		AddTeacherActivity add = AppRun.follow(list);
		type(add, R.id.add_teacher_text_name, "zhanglaoshi");
		type(add, R.id.add_teacher_text_password, "123456");
		type(add, R.id.add_teacher_text_true_name, "张老师");
		add.findViewById(R.id.add_teacher_text_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 11 is December; the edit screen later shows the date as
		// 12-23.
		date.updateDate(1990, 11, 23);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Row 1 of the class list is the class that the detail screen shows afterwards.
		select(add, R.id.add_teacher_text_class_id, R.id.class_list_view, 1);
		assertEquals("大一班", field(add, R.id.add_teacher_text_class_id));
		// Two photos, so the detail grid later holds 2.
		pick(add, R.id.add_teacher_btn_image, R.id.add_teacher_grid_view, 2);
		saved(add, R.id.add_teacher_save_btn, "添加成功");

		resume(list);
		assertTrue(AppRun.texts(list).startsWith("教师 | 张老师 | 陈老师"));
		GridView grid = (GridView) list.findViewById(R.id.teacher_grid_view);
		grid.getAdapter().getView(0, null, grid).performClick();
		TeacherDetailActivity detail = AppRun.follow(list);
		AppRun.settle(3000, () -> count(detail, R.id.teacher_detail_grid_view) == 2);
		assertTrue(AppRun.texts(detail).contains("张老师的主页 | 姓名：张老师 | 班级：大一班"));
		assertTrue(noSpinner());
		// Two resumes in a row start a reload while another is still running; the assertion after
		// them requires that no spinner outlives both.
		new Instrumentation().callActivityOnResume(detail);
		resume(detail);
		assertTrue("a reload over a reload leaves a spinner", noSpinner());

		detail.findViewById(R.id.teacher_detail_more_btn).performClick();
		text(detail.popupWindow.getContentView(), "编辑").performClick();
		EditTeacherActivity edit = AppRun.follow(detail);
		AppRun.settle(3000, () -> field(edit, R.id.add_teacher_text_name).length() > 0);
		assertEquals("12-23", field(edit, R.id.add_teacher_text_birthday));
		type(edit, R.id.add_teacher_text_true_name, "张小花");
		edit.findViewById(R.id.add_teacher_radio_state_false).performClick();
		select(edit, R.id.add_teacher_text_class_id, R.id.class_list_view, 0);
		GridView images = (GridView) edit.findViewById(R.id.add_teacher_grid_view);
		// Removes the first image and confirms, then adds one more, so the grid still holds 2
		// after the save.
		images.getAdapter().getView(0, null, images).findViewById(R.id.item_image_manage_remove).performClick();
		confirm();
		pick(edit, R.id.add_teacher_btn_image, R.id.add_teacher_grid_view, 1);
		saved(edit, R.id.add_teacher_save_btn, "编辑成功");

		resume(detail);
		assertTrue(AppRun.texts(detail).contains("张小花的主页 | 姓名：张小花 | 班级：中一班"));
		assertEquals(2, count(detail, R.id.teacher_detail_grid_view));
		detail.findViewById(R.id.teacher_detail_more_btn).performClick();
		text(detail.popupWindow.getContentView(), "编辑").performClick();
		EditTeacherActivity again = AppRun.follow(detail);
		AppRun.settle(3000, () -> field(again, R.id.add_teacher_text_name).length() > 0);
		// The state chosen with the radio button must come back from the server when the screen is
		// opened again.
		assertTrue(((RadioButton) again.findViewById(R.id.add_teacher_radio_state_false)).isChecked());
		again.finish();

		detail.findViewById(R.id.teacher_detail_more_btn).performClick();
		text(detail.popupWindow.getContentView(), "删除").performClick();
		confirm();
		// A confirmed delete closes the detail screen.
		AppRun.settle(3000, detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		resume(list);
		// The whole list must read exactly like the seed data again once the new teacher is gone.
		assertEquals("教师 | 陈老师 | 李老师 | 王园长 |", AppRun.texts(list));
	}

	@Test
	public void classes() {
		ClassActivity list = home("yuanzhang", R.id.class_list_btn);
		AppRun.settle(3000, () -> count(list, R.id.class_list_view) > 1);
		// Row 1 is the seeded class whose parents are listed below.
		row(list, R.id.class_list_view, 1).performClick();
		ClassDetailActivity big = AppRun.follow(list);
		big.findViewById(R.id.class_detail_more_btn).performClick();
		text(big.popupWindow.getContentView(), "家长").performClick();
		Activity parents = AppRun.follow(big);
		assertTrue(AppRun.texts(parents).contains("zhaobaba | 赵爸爸 | 编辑 | 删除 | jiazhang | 刘妈妈"));
		// Closes the detail screen so the list is on top again.
		big.finish();

		list.findViewById(R.id.class_add_class_btn).performClick();
		AddClassActivity add = AppRun.follow(list);
		type(add, R.id.add_class_text_name, "小一班");
		type(add, R.id.add_class_text_description, "新开的小班");
		select(add, R.id.add_class_text_manager_id, R.id.teacher_list_view, 0);
		assertEquals("陈老师", field(add, R.id.add_class_text_manager_id));
		pick(add, R.id.add_class_btn_image, R.id.add_class_grid_view, 2);
		saved(add, R.id.add_class_save_btn, "添加成功");

		resume(list);
		// The new class is listed first.
		assertTrue(AppRun.texts(list).startsWith("班级 | 小一班 | 新开的小班 | 编辑 | 删除 | 中一班"));
		row(list, R.id.class_list_view, 0).performClick();
		ClassDetailActivity detail = AppRun.follow(list);
		assertTrue(AppRun.texts(detail).startsWith("小一班 | 新开的小班"));
		assertEquals(2, count(detail, R.id.class_detail_grid_view));
		detail.findViewById(R.id.class_detail_more_btn).performClick();
		text(detail.popupWindow.getContentView(), "编辑").performClick();
		EditClassActivity edit = AppRun.follow(detail);
		AppRun.settle(3000, () -> field(edit, R.id.add_class_text_name).length() > 0);
		assertEquals("陈老师", field(edit, R.id.add_class_text_manager_id));
		type(edit, R.id.add_class_text_name, "小二班");
		// Picks teacher row 1, which the edit screen later shows as the class manager.
		select(edit, R.id.add_class_text_manager_id, R.id.teacher_list_view, 1);
		GridView images = (GridView) edit.findViewById(R.id.add_class_grid_view);
		// Removes one of the two images without adding any, so one is left (checked below).
		images.getAdapter().getView(0, null, images).findViewById(R.id.item_image_manage_remove).performClick();
		confirm();
		saved(edit, R.id.add_class_save_btn, "编辑成功");
		detail.finish();

		resume(list);
		assertTrue(AppRun.texts(list).startsWith("班级 | 小二班 | 新开的小班"));
		// The edit button inside a row opens the edit screen directly, without going through the
		// detail screen.
		row(list, R.id.class_list_view, 0).findViewById(R.id.item_class_edit).performClick();
		EditClassActivity again = AppRun.follow(list);
		AppRun.settle(3000, () -> field(again, R.id.add_class_text_name).length() > 0);
		assertEquals("李老师", field(again, R.id.add_class_text_manager_id));
		assertEquals(1, count(again, R.id.add_class_grid_view));
		again.finish();

		row(list, R.id.class_list_view, 0).findViewById(R.id.item_class_remove).performClick();
		confirm();
		AppRun.settle(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		resume(list);
		assertTrue(AppRun.texts(list).startsWith("班级 | 中一班"));
		assertFalse(AppRun.texts(list).contains("小二班"));
	}

	@Test
	public void parents() {
		PatriarchActivity list = home("laoshi", R.id.class_list_btn);
		AppRun.settle(3000, () -> count(list, R.id.patriarch_list_view) > 1);
		list.findViewById(R.id.patriarch_add_patriarch_btn).performClick();
		AddPatriarchActivity add = AppRun.follow(list);
		type(add, R.id.add_patriarch_text_name, "wangnainai");
		type(add, R.id.add_patriarch_text_true_name, "王奶奶");
		// Parents are added with no photos or Select screens, so saving takes just the three
		// fields.
		type(add, R.id.add_patriarch_text_password, "654321");
		saved(add, R.id.add_patriarch_save_btn, "添加成功");

		resume(list);
		assertTrue(AppRun.texts(list).startsWith("家长 | wangnainai | 王奶奶 | 编辑 | 删除 | zhaobaba"));
		row(list, R.id.patriarch_list_view, 0).findViewById(R.id.item_patriarch_edit).performClick();
		EditPatriarchActivity edit = AppRun.follow(list);
		assertEquals("王奶奶", field(edit, R.id.add_patriarch_text_true_name));
		type(edit, R.id.add_patriarch_text_true_name, "王外婆");
		type(edit, R.id.add_patriarch_text_password, "111111");
		saved(edit, R.id.add_patriarch_save_btn, "保存成功");

		resume(list);
		assertTrue(AppRun.texts(list).startsWith("家长 | wangnainai | 王外婆 | 编辑 | 删除 | zhaobaba"));
		// Row 2 is a seeded parent whose detail has one photo.
		row(list, R.id.patriarch_list_view, 2).performClick();
		PatriarchDetailActivity detail = AppRun.follow(list);
		AppRun.settle(3000, () -> count(detail, R.id.patriarch_detail_grid_view) == 1);
		assertTrue(AppRun.texts(detail).contains("刘妈妈的主页 | 姓名：刘妈妈 | 班级：大一班 | 生日：4-12"));
		assertTrue(noSpinner());
		// Two reloads in a row, as in the teachers test, must leave no spinner behind.
		new Instrumentation().callActivityOnResume(detail);
		resume(detail);
		assertTrue("a reload over a reload leaves a spinner", noSpinner());
		detail.finish();

		row(list, R.id.patriarch_list_view, 0).findViewById(R.id.item_patriarch_remove).performClick();
		confirm();
		AppRun.settle(3000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		resume(list);
		assertTrue(AppRun.texts(list).startsWith("家长 | zhaobaba | 赵爸爸 | 编辑 | 删除 | jiazhang | 刘妈妈"));
	}

	/** Each Select screen hands the tapped row's id and name back under the result code its caller asked with. */
	@Test
	public void selectScreensReturnThePickToTheirCaller() {
		AppRun.login("yuanzhang", "123456");
		// Each case pairs the caller named in actionActivity with the result code the Select
		// screen must answer with: 5 for add forms, 4 for edit forms.
		String[][] cases = { { "addTeacher", "5" }, { "editTeacher", "4" }, { "addClass", "5" }, { "editClass", "4" } };
		for (String[] c : cases) {
			// Forms whose names end in Class pick a teacher; the others pick a class.
			boolean teacher = c[0].endsWith("Class");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), teacher ? SelectTeacherActivity.class : SelectClassActivity.class)
					.putExtra("actionActivity", c[0]);
			Activity select = AppRun.open(intent);
			int list = teacher ? R.id.teacher_list_view : R.id.class_list_view;
			AppRun.settle(3000, () -> count(select, list) > 1);
			if (teacher) {
				row(select, list, 1).performClick();
			} else {
				((ListView) select.findViewById(list)).performItemClick(row(select, list, 1), 1, 1);
			}
			assertTrue(c[0], select.isFinishing());
			assertEquals(c[0], Integer.parseInt(c[1]), shadowOf(select).getResultCode());
			Intent result = shadowOf(select).getResultIntent();
			// Row 1 on each seeded list carries id "2" for a teacher and "1" for a class.
			assertEquals(c[0], teacher ? "2" : "1", result.getStringExtra(teacher ? "teacherId" : "classId"));
			assertEquals(c[0], teacher ? "李老师" : "大一班", result.getStringExtra(teacher ? "teacherName" : "className"));
		}
	}

	/** A picked yyyy-MM-dd birthday is stored as its two-digit month and day; an edit that leaves it alone keeps them. */
	@Test
	public void birthdaySplitKeepsMonthAndDay() {
		Activity main = AppRun.login("yuanzhang", "123456");
		AddTeacherActivity add = AppRun.open(AddTeacherActivity.class);
		type(add, R.id.add_teacher_text_name, "zhoulaoshi");
		type(add, R.id.add_teacher_text_password, "123456");
		// Types the date straight into the field in yyyy-MM-dd form, without the date picker.
		type(add, R.id.add_teacher_text_birthday, "2001-10-05");
		// Hands in the class pick as the class Select screen would for addTeacher: code 5 with id
		// and name.
		add.onActivityResult(5, 5, new Intent().putExtra("classId", "1").putExtra("className", "大一班"));
		saved(add, R.id.add_teacher_save_btn, "添加成功");
		// The newest teacher comes first on page 1, as the teachers test shows.
		String id = (String) AppContext.getInstance().queryTeacherList(main, 1).getData().get(0).get("teacherId");
		Map<String, Object> stored = AppContext.getInstance().queryTeacher(main, id).getMap();
		// "2001-10-05" must be split into month "10" and day "05", the leading zero kept.
		assertEquals("10", stored.get("birthdayMonth"));
		assertEquals("05", stored.get("birthdayDay"));

		EditTeacherActivity edit = AppRun.open(new Intent(main, EditTeacherActivity.class).putExtra("teacherId", id));
		AppRun.settle(3000, () -> field(edit, R.id.add_teacher_text_birthday).length() > 1);
		// The edit form shows month and day joined as "10-05"; saving it unchanged must store the
		// same two parts.
		assertEquals("10-05", field(edit, R.id.add_teacher_text_birthday));
		saved(edit, R.id.add_teacher_save_btn, "编辑成功");
		stored = AppContext.getInstance().queryTeacher(main, id).getMap();
		assertEquals("10", stored.get("birthdayMonth"));
		assertEquals("05", stored.get("birthdayDay"));
	}
}
