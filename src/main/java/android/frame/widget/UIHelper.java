/*
 * Offers a short toast and two dialog builders. Both dialog builders go through createDialog,
 * which shows an empty AlertDialog and applies the FrameConfig window animation; the caller's
 * content is put into the window only after that. The confirm dialog is built in code as a
 * vertical stack: the message, a 1 px divider, then a row of two equal buttons split by a 1 px
 * line. Its window width is set after the content.
 */
package android.frame.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts and dialogs shared by every screen. The dialogs are built in code and use the theme colour
 * and window animation from FrameConfig.
 */
public class UIHelper {
	private static UIHelper uiHelper;

	/**
	 * Created on first call, without locking.
	 */
	public static UIHelper getInstance() {
		if (uiHelper == null) {
			uiHelper = new UIHelper();
		}
		return uiHelper;
	}

	public void showToast(Context context, String message) {
		// Always uses the short duration.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 确认对话框: "取消" only closes it, "确定" calls the callback with the clicked view and then closes it.
	 */
	public void showDialog(Context context, String message, final DialogCallBack callBack) {
		// The dialog is already on screen here; its content is set at the end.
		final AlertDialog alertDialog = createDialog(context);
		Window window = alertDialog.getWindow();

		LinearLayout mainlayout = new LinearLayout(context);
		mainlayout.setOrientation(LinearLayout.VERTICAL);
		mainlayout.setBackgroundColor(Color.WHITE);

		TextView messageView = new TextView(context);
		messageView.setTextSize(16);
		messageView.setTextColor(0xff333333);
		messageView.setText(message);
		messageView.setGravity(Gravity.CENTER);
		// Padding values are raw pixels, not dip, so the spacing shrinks on denser screens.
		messageView.setPadding(30, 50, 30, 50);
		mainlayout.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout linelayout = new LinearLayout(context);
		linelayout.setBackgroundColor(0xffebebeb);
		// A 1 px high full-width strip acts as the divider line.
		mainlayout.addView(linelayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout btnlayout = new LinearLayout(context);
		btnlayout.setOrientation(LinearLayout.HORIZONTAL);
		mainlayout.addView(btnlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView cancelBtn = new TextView(context);
		cancelBtn.setTextSize(16);
		cancelBtn.setText("取消");
		cancelBtn.setTextColor(Color.GRAY);
		cancelBtn.setGravity(Gravity.CENTER);
		cancelBtn.setPadding(0, 30, 0, 30);
		// Width 0 with weight 1 makes both buttons share the row equally around the 1 px
		// separator.
		btnlayout.addView(cancelBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout btnline = new LinearLayout(context);
		btnline.setBackgroundColor(0xffebebeb);
		btnlayout.addView(btnline, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));

		TextView okBtn = new TextView(context);
		okBtn.setTextSize(16);
		okBtn.setText("确定");
		// The theme colour is read on each call, so a changed colour shows on the next dialog.
		okBtn.setTextColor(FrameConfig.getInstance().getThemeColor());
		okBtn.setGravity(Gravity.CENTER);
		okBtn.setPadding(0, 30, 0, 30);
		btnlayout.addView(okBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		// Replaces the dialog's own view. The width set next follows the screen: 1080 px gives 864
		// px.
		window.setContentView(mainlayout);
		// 宽度为屏幕的五分之四
		window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel never calls the callback.
				alertDialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss. If it throws, the dialog stays open.
				callBack.method(v);
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Shows a dialog whose content is the given layout; it is already shown when this returns, so
	 * the caller can look up its views through getCurrentWindow().
	 */
	public CustomDialog showDialog(Context context, int layoutId) {
		AlertDialog alertDialog = createDialog(context);
		// Works because createDialog has already shown the dialog; the layout is inflated into its
		// window.
		alertDialog.getWindow().setContentView(layoutId);
		return new CustomDialog(alertDialog);
	}

	/**
	 * The window only takes a content view after show().
	 */
	private AlertDialog createDialog(Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		Integer dialogAnimation = FrameConfig.getInstance().getDialogAnimation();
		// Null keeps the platform's default window animation.
		if (dialogAnimation != null) {
			alertDialog.getWindow().setWindowAnimations(dialogAnimation);
		}
		return alertDialog;
	}
}
