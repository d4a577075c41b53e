package android.frame.widget;

import android.view.View;

/**
 * Called with the clicked button when the user confirms a dialog shown by UIHelper.
 */
public interface DialogCallBack {
	/**
	 * Called before the dialog closes; the view is the confirm button.
	 */
	public void method(View view);
}
