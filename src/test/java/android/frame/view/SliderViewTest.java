/*
 * Tests SliderView's swipe-to-reveal rows. A three-row adapter builds each row as a full-width
 * text view followed by a 100 px button beyond the right edge. The test sends synthetic touch
 * events through dispatchTouchEvent and advances the main looper after each gesture so scrolls can
 * settle. It reads a row's scrollX to tell open from closed.
 */
package android.frame.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The manifest's application (AppContext) is not needed by the view.
@Config(application = Application.class)
public class SliderViewTest {

	/**
	 * Row height and revealed button width, in px. BUTTONS is also set as the slider's right view
	 * width, so a fully open row scrolls by exactly that amount.
	 */
	private static final int ROW = 100;
	private static final int BUTTONS = 100;

	private SliderView sliderView;
	/**
	 * A one-element array, so the anonymous click listener can set a flag that the test reads.
	 */
	private final boolean[] removeClicked = new boolean[1];

	@Test
	public void swipeOpensRowAndTouchElsewhereClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		sliderView = new SliderView(activity, null);
		sliderView.setRightViewWidth(BUTTONS);
		sliderView.setAdapter(new RowAdapter());
		activity.setContentView(sliderView);
		idle();
		View row0 = sliderView.getChildAt(0);
		int width = sliderView.getWidth();

		// Swiping row 0 left past half of its buttons opens it fully.
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, width - 20, 50);
		// Moves at width-40, -70, -100, -130 and -160, ending with the up at width-170. That is a
		// 150 px leftward drag, more than half of the 100 px buttons.
		for (int x = width - 40; x >= width - 170; x -= 30) {
			touch(MotionEvent.ACTION_MOVE, t, x, 50);
		}
		touch(MotionEvent.ACTION_UP, t, width - 170, 50);
		idle();
		// The row is fully open: it scrolled by the whole button width, not by the 150 px dragged.
		assertEquals(BUTTONS, row0.getScrollX());

		// The revealed remove button takes a tap.
		tap(width - BUTTONS / 2, 50);
		assertTrue(removeClicked[0]);
		// Tapping a revealed button leaves its row open.
		assertEquals(BUTTONS, row0.getScrollX());

		// A tap on another row closes the open one.
		tap(50, ROW + 50);
		assertEquals(0, row0.getScrollX());
	}

	private void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, x, y);
		touch(MotionEvent.ACTION_UP, t, x, y);
		idle();
	}

	private void touch(int action, long downTime, int x, int y) {
		// Every event of one gesture shares the down time, as real touch sequences do. Each event
		// is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		sliderView.dispatchTouchEvent(event);
		event.recycle();
	}

	private void idle() {
		// Runs queued main-thread work up to one second ahead, long enough for open and close
		// scrolls to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Rows built like the app's slider rows: item_left filling the row, item_right with the buttons. */
	private class RowAdapter extends BaseAdapter {
		public int getCount() {
			return 3;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = new LinearLayout(parent.getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			// Clickable like the adapters' rows, so the row itself takes the touch first.
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			TextView left = new TextView(parent.getContext());
			// The left part fills the row at 100 px tall. The button added after it lies past the
			// row's right edge, so only scrolling the row brings it into view.
			left.setHeight(ROW);
			row.addView(left, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			Button remove = new Button(parent.getContext());
			remove.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeClicked[0] = true;
				}
			});
			row.addView(remove, new LinearLayout.LayoutParams(BUTTONS,
					LinearLayout.LayoutParams.MATCH_PARENT));
			return row;
		}
	}
}
