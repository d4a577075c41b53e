package com.landenia.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.server.StubServer;

/** Runs the app under Robolectric against the stub server, as a user would: open a screen, let it work, follow it. */
public final class AppRun {

	private AppRun() {
	}

	/** Starts the stub server (once) and puts its store back to the seed; the device's storage is mounted. */
	public static void server() {
		// Mounted before the app starts, so code that checks the storage state finds it usable and
		// Photos can write its files there.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		StubServer.start();
		StubServer.reset();
	}

	/** Lets the main looper (its clock going with real time) and the app's worker threads run until the condition holds or the time is up. */
	public static boolean settle(long millis, BooleanSupplier until) {
		// The deadline uses the wall clock because the app's worker threads run in real time, not
		// on the looper's clock.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Moves the looper's clock ahead 50 ms and runs what falls due, so the looper clock
			// and real time advance together.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (until != null && until.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				// With no condition this is a plain wait that counts as success. With a condition,
				// running out of time returns false.
				return until == null;
			}
			try {
				// The sleep gives worker threads real time to answer before the next idle runs
				// what they posted to the main looper.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Starts an activity the way the system does, through create, start, resume and its first layout. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(c, intent).setup().get();
			// A short settle lets work posted while the screen starts run before the caller looks
			// at it.
			settle(300, null);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T open(Class<T> c) {
		return open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c));
	}

	/** Opens the screen that the given one started last, or returns null when it started none. */
	public static <T extends Activity> T follow(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so a second call returns the next
		// one or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : AppRun.<T>open(next);
	}

	/** Logs in through the login screen with the typed name and password and returns the screen it opens. */
	public static <T extends Activity> T login(String name, String password) {
		Activity login = open(com.landenia.teacher.activity.LoginActivity.class);
		((TextView) login.findViewById(R.id.login_text_user_name)).setText(name);
		((TextView) login.findViewById(R.id.login_text_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// peek leaves the intent queued, so follow below can still take it.
		settle(5000, () -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login);
	}

	/** The texts of the views that are shown, in layout order. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void texts(View v, StringBuilder sb) {
		// Views that are not VISIBLE are skipped together with their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Every text is followed by " | ", so after the trim a non-empty result ends in "|".
			// The tests compare against that form.
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Draws the screen into target/screens/NAME.png. */
	public static File shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1×1, because createBitmap rejects a zero width or height from a root that was
		// never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Needs the screens.dir property. When it is unset, the file has no parent and mkdirs
		// below throws NullPointerException.
		File file = new File(System.getProperty("screens.dir"), name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
