/*
 * Title-less dialog with a transparent window. It loops a frame animation built from Config's
 * drawables at 150 ms per frame, with an optional message under it. The animation is started in
 * onStart, which runs each time the dialog is shown, not in the constructor.
 */
package com.landenia.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.activity.R;
import com.landenia.teacher.config.Config;

/**
 * 加载状态窗口：循环播放加载动画，提示文字为空时只显示动画
 */
public class CustomProgressDialog extends Dialog {
	// 加载动画
	private AnimationDrawable animationDrawable;

	public CustomProgressDialog(Context context, String strMessage) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_progress);
		// A transparent window background means only the layout's own content shows, without the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		animationDrawable = new AnimationDrawable();
		for (Drawable frame : Config.animationDrawableArray(context)) {
			animationDrawable.addFrame(frame, 150);
		}
		animationDrawable.setOneShot(false);
		ImageView imageView = (ImageView) findViewById(R.id.custom_progress_image);
		imageView.setImageDrawable(animationDrawable);

		TextView messageView = (TextView) findViewById(R.id.custom_progress_message);
		// isEmpty treats both null and "" as empty, so either one hides the message view entirely.
		if (TextUtils.isEmpty(strMessage)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(strMessage);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		animationDrawable.start();
	}
}
