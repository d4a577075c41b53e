package com.landenia.teacher;

import android.app.Activity;

import com.landenia.teacher.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: the stub server, the manifest's launcher (TestActivity), the splash running
 * out, then the login screen. Writes a PNG of each screen to target/screens/ and prints its name and texts.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppRun.server();
		Activity screen = AppRun.open(TestActivity.class);
		// Ends when a screen starts no other within the wait, because follow then returns null.
		for (int i = 1; screen != null; i++) {
			// A local copy so the lambda below can capture the current screen.
			Activity current = screen;
			System.out.println("screen " + i + ": " + current.getClass().getSimpleName() + " -> "
					+ AppRun.shot(current, i + "-" + current.getClass().getSimpleName()));
			System.out.println("  texts: " + AppRun.texts(current));
			// Waits up to six seconds for the screen to start the next one on its own.
			AppRun.settle(6000, () -> org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null);
			screen = AppRun.follow(current);
		}
	}
}
