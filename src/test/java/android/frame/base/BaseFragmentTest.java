/*
 * Tests BaseFragment's lazy loading through a counting subclass. The first test adds the fragment
 * hidden, then toggles it hidden and shown. It checks that lazyLoad runs on each showing until the
 * subclass calls setOnceLoadComplete, after which showings load nothing. The second test checks
 * that no load happens on attach while the user-visible hint is off, and that turning the hint on
 * triggers exactly one load.
 */
package android.frame.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the framework needs none of the app's Application
@Config(application = Application.class)
public class BaseFragmentTest {

	/**
	 * Counts lazyLoad calls. When complete is set, that call also reports the load as finished.
	 */
	public static class CountFragment extends BaseFragment {
		int loads = 0;
		boolean complete = false;

		public CountFragment() {
			super(android.R.layout.simple_list_item_1);
		}

		@Override
		protected void initFragment(View view) {
		}

		@Override
		protected void lazyLoad() {
			loads++;
			if (complete) {
				setOnceLoadComplete();
			}
		}
	}

	private FragmentManager fm;
	/**
	 * JUnit builds a fresh test object for each test method, so every test starts with a new
	 * fragment whose count is zero.
	 */
	private CountFragment fragment = new CountFragment();

	@Before
	public void setUp() {
		fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
	}

	@Test
	public void lazyLoadRunsWhenShownUntilComplete() {
		fm.beginTransaction().add(android.R.id.content, fragment).hide(fragment).commit();
		// Commits run asynchronously. Executing pending transactions makes the fragment's view
		// exist before the assertions run.
		fm.executePendingTransactions();
		assertNotNull(fragment.getView());
		assertEquals(0, fragment.loads);

		hideThenShow();
		assertEquals(1, fragment.loads);
		// not marked complete: a later showing retries
		fragment.complete = true;
		hideThenShow();
		assertEquals(2, fragment.loads);
		hideThenShow();
		// On the third showing nothing loads, because the second load marked itself complete, so
		// the count stays at 2.
		assertEquals(2, fragment.loads);
	}

	@Test
	public void lazyLoadWaitsForUserVisibleHint() {
		fragment.setUserVisibleHint(false);
		fm.beginTransaction().add(android.R.id.content, fragment).commit();
		fm.executePendingTransactions();
		assertNotNull(fragment.getView());
		assertEquals(0, fragment.loads);

		fragment.setUserVisibleHint(true);
		assertEquals(1, fragment.loads);
	}

	private void hideThenShow() {
		fm.beginTransaction().hide(fragment).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().show(fragment).commit();
		fm.executePendingTransactions();
	}
}
