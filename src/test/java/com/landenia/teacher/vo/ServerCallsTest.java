/*
 * Runs the app's vo calls against StubServer and checks what comes back: logins, paged lists,
 * added notices and an image upload read back over HTTP. setUp resets the store before each test,
 * so records, sessions and files made in one test are gone in the next. login() serves tests that
 * need a token and fails the test at once if the seeded login is refused.
 */
package com.landenia.teacher.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * The vo calls as the app makes them, against the stand-in server (stubs/), with a seeded account.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	@Before
	public void setUp() {
		StubServer.start();
		// start() resets only on its first call, so this reset is what returns each later test to
		// the seed.
		StubServer.reset();
	}

	private String login() {
		TUser user = TUser.checkLogin("laoshi", "123456");
		assertEquals(Integer.valueOf(200), user.getCode());
		return (String) user.getData().get("token");
	}

	@Test
	public void seededTeacherLogsIn() {
		TUser user = TUser.checkLogin("laoshi", "123456");
		assertEquals(Integer.valueOf(200), user.getCode());
		assertFalse(((String) user.getData().get("token")).isEmpty());
		assertEquals("1", user.getData().get("classId"));
		assertEquals("阳光幼儿园", user.getData().get("schoolName"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		TUser user = TUser.checkLogin("laoshi", "654321");
		assertNotEquals(Integer.valueOf(200), user.getCode());
		assertTrue(user.getData().isEmpty());
	}

	@Test
	public void newsListPages() {
		TNews first = TNews.queryNewsList("1", 1);
		// The assertions expect six news records for school 1: with five per page, page 1 holds
		// five with hasmore, and page 2 holds the last one.
		assertEquals(5, first.getData().size());
		assertTrue(first.isHasMore());
		TNews second = TNews.queryNewsList("1", 2);
		assertEquals(1, second.getData().size());
		assertFalse(second.isHasMore());
	}

	@Test
	public void addedNoticeShowsInTheNextList() {
		String token = login();
		// The new notice gets the highest id, and lists sort newest first by id, so it heads page
		// 1 after the two seeded ones.
		assertEquals(Integer.valueOf(200), TNotice.addNotice(token, "带雨伞", "明天有雨。", "").getCode());
		TNotice list = TNotice.queryNoticeList(token, 1);
		assertEquals("带雨伞", list.getData().get(0).get("title"));
		assertEquals(3, list.getData().size());
	}

	@Test
	public void unreadNoticesPageByHasmore() {
		String manager = (String) TUser.checkLogin("yuanzhang", "123456").getData().get("token");
		for (int i = 0; i < 5; i++) {
			// Each notice is stored with only its sender in read, so all five are unread for the
			// teacher.
			TTeacherNotice.addTeacherNotice(manager, "通知" + i, "内容", "");
		}
		TTeacherNotice first = TTeacherNotice.queryUnreadTeacherNoticeList(login(), 1);
		assertEquals(5, first.getData().size());
		assertTrue(first.isHasMore());
		// hasmore and page_total 2 need six to ten unread notices, so the seed adds one to five
		// more for this school.
		assertEquals(2, first.getPageTotal().intValue());
	}

	@Test
	public void uploadedImageCanBeFetchedAndARefusedRemovalFails() throws Exception {
		File picture = File.createTempFile("picture", ".png");
		picture.deleteOnExit();
		Files.copy(new File("stubs/upload/seed/1.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// No image has id 999, so the removal is refused and the store is left as it was.
		assertNotEquals(Integer.valueOf(200), TImage.removeNewsImage(login(), "1", "999").getCode());
		TImage image = TImage.uploadNewsImage(login(), Collections.singletonList(picture));
		assertEquals(Integer.valueOf(200), image.getCode());
		String path = (String) image.getData().get(0).get("filePath");

		// The request goes through the proxy that start() set, and the server looks for the path
		// in its upload folder first.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://203.0.113.10/" + path).openConnection();
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		assertTrue(in.read(new byte[16]) > 0);
		in.close();
	}
}
