/*
 * A FragmentActivity base that registers each instance with ActivityManager on create and, while
 * exitFlag is set, turns the back key into a timed two-press exit.
 */
package android.frame.base;

import android.frame.http.ActivityManager;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * Registers with the shared ActivityManager as BaseActivity does, and adds double-back-to-exit.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	private boolean exitFlag = true;
	/**
	 * The window for the second press, in milliseconds.
	 */
	private long exitTime = 2000;
	/**
	 * Starting at zero makes the first press always show the toast.
	 */
	private long currentExitTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager mam = ActivityManager.getInstance();
		mam.pushOneActivity(this);
	}

	/**
	 * Passing false hands the back key to the default handling.
	 */
	public void setExistFlag(boolean existFlag) {
		this.exitFlag = existFlag;
	}

	public void setExitTime(long time) {
		this.exitTime = time;
	}

	// Back pressed twice within exitTime closes all activities and kills the process.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (exitFlag && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// With the default 2000 ms, a second press 1500 ms after the first exits, while one
			// 2500 ms later shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - currentExitTime) > exitTime) {
				UIHelper.getInstance().showToast(this, "再按一次退出程序");
				currentExitTime = System.currentTimeMillis();
			} else {
				ActivityManager mam = ActivityManager.getInstance();
				mam.finishAllActivity();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected abstract void initViews();

	protected abstract void bindEvents();
}
