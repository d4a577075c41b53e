package android.frame.widget;

import android.app.AlertDialog;
import android.view.Window;

/**
 * A dialog already shown by UIHelper with the caller's layout as its content; the caller finds its
 * views through the window.
 */
public class CustomDialog {
	private AlertDialog alertDialog;

	public CustomDialog(AlertDialog alertDialog) {
		this.alertDialog = alertDialog;
	}

	public Window getCurrentWindow() {
		// The caller's layout is set on this window, so its views are looked up here.
		return alertDialog.getWindow();
	}

	public void dismiss() {
		alertDialog.dismiss();
	}
}
