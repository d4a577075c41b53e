/*
 * Tests views built in code with only a context. The first test shows each of three
 * pull-to-refresh views in turn and drags a finger 500 px down each one. It checks that the
 * listener fired once per view and that the header's first child is animated while the header
 * itself is not. The second test builds a slide view from one URL. It checks that the adapter
 * caches a URL with no file extension as a file directly in the cache folder.
 */
package android.frame.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.frame.adapter.SlideImageAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landenia.teacher.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The framework's views made in code with only a context, as a screen would build them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsMadeInCodeTest {

	private static final int ICON = android.R.drawable.ic_popup_sync;

	/**
	 * Each view's onRefresh increments this counter, which must reach exactly 3.
	 */
	private int refreshed;

	@Test
	public void refreshViewsRefreshOnAFullPullAndSpinOnlyTheirIcon() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullRefreshView pull = new PullRefreshView(activity);
		pull.setRefreshListener(v -> refreshed++, ICON);
		LayoutRefreshView layout = new LayoutRefreshView(activity);
		layout.setRefreshListener(new LayoutRefreshView.RefreshListener() {
			public void onRefresh(LayoutRefreshView v) { refreshed++; }
			public void onScrollBottom(LayoutRefreshView v, TextView more) { }
			public void onClickMessage(LayoutRefreshView v, TextView message) { }
		}, ICON);
		android.frame.tmp.LayoutRefreshView old = new android.frame.tmp.LayoutRefreshView(activity);
		old.setRefreshListener(new android.frame.tmp.LayoutRefreshView.RefreshListener() {
			public void onRefresh(android.frame.tmp.LayoutRefreshView v) { refreshed++; }
			public void onScrollBottom(android.frame.tmp.LayoutRefreshView v, TextView more) { }
		}, ICON);
		for (ViewGroup view : new ViewGroup[] { pull, layout, old }) {
			activity.setContentView(view);
			// Lets the new content lay out and any posted work run before touches are sent.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			long t = SystemClock.uptimeMillis();
			// Down at y=10, moves every 50 px, and the step reaching y=510 becomes the up, so one
			// gesture covers 500 px. Every event uses t as both its down time and its event time.
			for (int y = 10, action = MotionEvent.ACTION_DOWN; y <= 510; y += 50, action = y < 510 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
			}
			ViewGroup header = (ViewGroup) view.getChildAt(0);
			assertNull(header.getAnimation());
			assertNotNull(header.getChildAt(0).getAnimation());
		}
		assertEquals(3, refreshed);
	}

	@Test
	public void aSlideViewTakesItsImagesAndAUrlWithNoExtensionIsCachedInItsFolder() throws Exception {
		AppRun.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> urls = Arrays.asList("http://203.0.113.10/mobile/Index/help");
		new SlideImageView(activity).bulider(urls);
		File file = new SlideImageAdapter(activity, urls).getImageURI(urls.get(0), activity.getCacheDir());
		// The cached file sits directly in the cache folder, not in a subfolder, even though the
		// URL path has no extension.
		assertEquals(activity.getCacheDir(), file.getParentFile());
		// The cached bytes are read back as UTF-8 and must contain the page's text.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("帮助中心"));
	}
}
