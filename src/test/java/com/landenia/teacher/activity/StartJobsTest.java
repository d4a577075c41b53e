/*
 * Drives the app from its splash screen onward against the stub server: the full-screen wave and
 * its timed hand-off to the login screen, the login form's checks and saved session, automatic
 * login from saved credentials, the main screen's tabs, the back-key exit, and the home screen's
 * buttons for a class teacher, a manager and a teacher with no class. The tests advance the main
 * looper themselves with idleFor or AppRun.settle, so timed work runs only at the points each test
 * chooses. Helpers at the bottom open a screen by its button, send back presses and search a view
 * tree for a shown banner image.
 */
package com.landenia.teacher.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.frame.util.SharePreferenceUtil;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.AppRun;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.WaterWaveView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The start, the login, the main screen's tabs and the home screen, run from the app's start against the stub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

	/**
	 * The toast an account without a class gets when it taps a class-bound button. Two tests share
	 * it: the manager's test and the test for the teacher with no class.
	 */
	private static final String NO_CLASS = "未分配班级，不能查看！";

	@Before
	public void setUp() {
		// Points the app at the stub before each test, so every test starts from the stub's seed
		// data.
		AppRun.server();
	}

	@Test
	public void startShowsTheWaveThenTheLoginAfterFiveSeconds() {
		Activity splash = AppRun.open(TestActivity.class);
		// The wave must be the first child of the content frame, so the splash uses it as its
		// whole layout.
		View wave = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(wave instanceof WaterWaveView);
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// 4000 ms is still short of the 5 s hand-off, so nothing may have been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// 4000 + 1200 = 5200 ms passes the 5 s mark, so by now the login screen must have been
		// started and the splash must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loginFillsAndSavesTheSessionAndOpensTheMainScreen() {
		Activity login = fromStart();
		((TextView) login.findViewById(R.id.login_text_user_name)).setText("laoshi");
		((TextView) login.findViewById(R.id.login_text_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// Waits for up to 5000 ms of looper time until the login starts its next screen, which
		// happens only after the server's reply.
		AppRun.settle(5000, () -> shadowOf(login).peekNextStartedActivity() != null);

		// Turns the login's started intent into the running main screen.
		MainActivity main = AppRun.follow(login);
		assertEquals("李老师", AppContext.getInstance().queryUserName());
		// The session must be kept in two places: in memory in AppContext and in preferences. The
		// automatic-login test relies on the saved name and password.
		assertFalse(AppContext.getInstance().queryToken().isEmpty());
		assertEquals("laoshi", SharePreferenceUtil.getInstance().getValue(main, "userName"));
		assertEquals("123456", SharePreferenceUtil.getInstance().getValue(main, "password"));
		assertTrue(AppRun.texts(main).contains("李老师 , 您好!"));
	}

	@Test
	public void theFormRefusesEmptyFieldsAndShowsTheServersAnswer() {
		Activity login = AppRun.open(LoginActivity.class);
		login.findViewById(R.id.login_btn).performClick();
		// The empty name is checked first and the password second, so only the third click reaches
		// the server.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.login_text_user_name)).setText("laoshi");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.login_text_password)).setText("654321");
		login.findViewById(R.id.login_btn).performClick();
		// Two local toasts plus the server's answer make 3, so waiting for the third toast waits
		// for the reply.
		AppRun.settle(5000, () -> ShadowToast.shownToastCount() == 3);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).peekNextStartedActivity());
		// A refused login must leave no user data behind.
		assertTrue(AppContext.getInstance().getUserMap().isEmpty());
	}

	@Test
	public void theNextStartWithTheSavedLoginLogsInByItself() {
		AppRun.login("chenlaoshi", "123456");
		// Empties the in-memory session while the saved credentials stay, so the next start can
		// log in only from preferences.
		AppContext.getInstance().getUserMap().clear();

		Activity login = fromStart();
		AppRun.settle(5000, () -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(AppRun.texts(AppRun.follow(login)).contains("陈老师 , 您好!"));
	}

	@Test
	public void aCallAnsweredWithLoginZeroOpensTheLoginScreen() {
		MainActivity main = AppRun.login("laoshi", "123456");
		// Resets the stub while the app still holds its token, so the message tab's call is
		// answered as not logged in and must send the user back to login.
		StubServer.reset();
		main.findViewById(R.id.main_tab_message).performClick();
		AppRun.settle(5000, () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTabsSwitchAndLoadWhenFirstShown() {
		MainActivity main = AppRun.login("laoshi", "123456");
		// The message tab's rows are not loaded before the tab is first shown.
		assertFalse(AppRun.texts(main).contains("刘妈妈"));

		main.findViewById(R.id.main_tab_message).performClick();
		AppRun.settle(5000, () -> AppRun.texts(main).contains("刘妈妈"));
		// The home greeting must be gone, so a tab switch hides the previous tab instead of
		// stacking on top of it.
		assertFalse(AppRun.texts(main).contains("您好"));

		main.findViewById(R.id.main_tab_friends).performClick();
		AppRun.settle(5000, () -> AppRun.texts(main).contains("赵爸爸"));
		// The message row with its unread count must no longer be shown once the friends tab is
		// up.
		assertFalse(AppRun.texts(main).contains("刘妈妈 | 1条未读消息"));

		main.findViewById(R.id.main_tab_zone).performClick();
		// With no condition, settle simply runs the looper for 300 ms so the switch can lay out.
		AppRun.settle(300, null);
		assertTrue(AppRun.texts(main).startsWith("我的 | 李老师 | 个人资料"));

		main.findViewById(R.id.main_tab_index).performClick();
		AppRun.settle(300, null);
		assertTrue(AppRun.texts(main).startsWith("阳光幼儿园 | 李老师 , 您好!"));
	}

	@Test
	public void backOnceToastsAndTwiceWithinTwoSecondsLeaves() {
		MainActivity main = AppRun.login("laoshi", "123456");
		// A device's clock reads the date, not the time since the host started.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Keeps the current manager so that finally can put it back whatever happens.
		SecurityManager none = System.getSecurityManager();
		// Lets every permission through but turns System.exit into a SecurityException, so the
		// test survives the app's exit and can catch it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			back(main);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// 2100 ms is past the 2 s window, so the next press counts as a first press again: a
			// second toast, and no finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			back(main);
			assertEquals(2, ShadowToast.shownToastCount());
			assertFalse(main.isFinishing());
			try {
				// This press falls within 2 s of the previous one, so the app exits. The
				// overridden checkExit throws here, and reaching the next line would mean there
				// was no exit.
				back(main);
				throw new AssertionError("no exit");
			} catch (SecurityException e) {
				assertTrue(main.isFinishing());
			}
		} finally {
			System.setSecurityManager(none);
		}
	}

	@Test
	public void homeGreetsAndOpensTheTeachersScreens() {
		MainActivity main = AppRun.login("laoshi", "123456");
		// Waits for the banner's picture to arrive before the home texts are read.
		assertTrue(AppRun.settle(5000, () -> banner(main.findViewById(R.id.swtich_image_ui)) != null));
		assertTrue(AppRun.texts(main).startsWith("阳光幼儿园 | 李老师 , 您好!"));

		// For a class teacher, the class button opens that class's parents screen and passes the
		// class id along.
		assertEquals("1", open(main, R.id.class_list_btn, PatriarchActivity.class).getStringExtra("classId"));
		open(main, R.id.leader_notice_list_btn, TeacherNoticeActivity.class);
		open(main, R.id.navigation_school_profile_btn, ProfileActivity.class);
		open(main, R.id.navigation_school_news_btn, NewsActivity.class);
		open(main, R.id.navigation_school_teacher_btn, TeacherActivity.class);
		open(main, R.id.navigation_class_notice_btn, NoticeActivity.class);
		Intent album = open(main, R.id.navigation_class_album_btn, ClassAlbumActivity.class);
		// The album and the works buttons open the same screen, which tells them apart by the type
		// and name extras.
		assertEquals("class_pic/班级相册", album.getStringExtra("type") + "/" + album.getStringExtra("name"));
		Intent works = open(main, R.id.navigation_child_works_btn, ClassAlbumActivity.class);
		assertEquals("opus/幼儿作品", works.getStringExtra("type") + "/" + works.getStringExtra("name"));
		open(main, R.id.navigation_week_course_btn, CourseActivity.class);
		open(main, R.id.navigation_week_recipes_btn, RecipesActivity.class);
		open(main, R.id.navigation_dean_mailbox_btn, DeanMailboxTeacherActivity.class);
	}

	@Test
	public void theManagerGetsTheSchoolsScreensAndNoClassScreens() {
		MainActivity main = AppRun.login("yuanzhang", "123456");
		open(main, R.id.class_list_btn, ClassActivity.class);
		open(main, R.id.leader_notice_list_btn, LeaderNoticeActivity.class);
		open(main, R.id.navigation_dean_mailbox_btn, DeanMailboxActivity.class);
		// The manager has no class of its own, so each of these class-bound buttons must start
		// nothing and show the no-class toast. The toasts are reset on each pass so that the
		// latest toast belongs to this click.
		for (int id : new int[] { R.id.navigation_class_notice_btn, R.id.navigation_class_album_btn,
				R.id.navigation_child_works_btn, R.id.navigation_week_course_btn, R.id.navigation_week_recipes_btn }) {
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
			assertEquals(NO_CLASS, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aTeacherWithNoClassGetsTheToast() {
		MainActivity main = AppRun.login("xinlaoshi", "123456");
		// The school name and greeting are shown even for an account without a class.
		assertTrue(AppRun.texts(main).startsWith("幼儿园 | 新老师 , 您好!"));
		main.findViewById(R.id.class_list_btn).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(NO_CLASS, ShadowToast.getTextOfLatestToast());
	}

	/** The app's start: the splash, then the login screen it opens after 5 s. */
	private static Activity fromStart() {
		Activity splash = AppRun.open(TestActivity.class);
		// 5200 ms passes the splash's 5 s delay, as in the first test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
		return AppRun.follow(splash);
	}

	private static Intent open(Activity main, int button, Class<?> screen) {
		main.findViewById(button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The message is the button's resource name, so a failure says which button opened the
		// wrong screen.
		assertEquals(main.getResources().getResourceEntryName(button), screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void back(Activity activity) {
		// Sends a whole press, down then up, as a device's key would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static ImageView banner(View v) {
		// Searches depth-first and returns the first visible image view that has a drawable, or
		// null when there is none, so it can serve as a settle condition.
		if (v instanceof ImageView && v.getVisibility() == View.VISIBLE && ((ImageView) v).getDrawable() != null) {
			return (ImageView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView found = banner(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
