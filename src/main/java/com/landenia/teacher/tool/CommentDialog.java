/*
 * Bottom-anchored, full-width comment input dialog that opens with the keyboard shown. The send
 * button rejects blank input with an inline error. Otherwise it hides the keyboard through the
 * activity stored by setListener and hands the EditText itself to the SaveListener, which reads
 * the text and closes the dialog. setListener therefore has to be called before the user can press
 * send. handler is a separate helper that colours a leading reply tag.
 */
package com.landenia.teacher.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landenia.teacher.activity.R;
import com.landenia.teacher.config.Config;

/**
 * 评论输入框：底部弹出，发送时把输入框交给保存回调，由回调读取内容并隐藏对话框
 */
public class CommentDialog extends Dialog {
	// 输入框
	private EditText editText;
	// 保存回调
	private SaveListener listener;
	/**
	 * Used only to hide the soft keyboard on send. It is set together with the listener.
	 */
	private Activity activity;

	public CommentDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, or the framework rejects the
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_comment);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// 每次弹出都打开键盘
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		editText = (EditText) findViewById(R.id.dialog_comment_text);
		Button sendBtn = (Button) findViewById(R.id.dialog_comment_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces counts as empty. In that case the
				// dialog stays open and the callback is not called.
				if ("".equals(editText.getText().toString().trim())) {
					editText.setError("请输入内容");
					return;
				}
				// 关闭键盘后交给回调，内容由回调读取和清空
				ActivityTool.hideInputControlView(activity, editText);
				listener.saveMethod(editText);
			}
		});
	}

	/**
	 * 设置保存回调
	 * 
	 * @param listener 保存回调
	 * @param activity 所在界面，用于关闭键盘
	 */
	public void setListener(SaveListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}

	/**
	 * 通用标签转换：开头的"@姓名 "回复标签用主题色显示，其余内容原样返回
	 */
	public SpannableStringBuilder handler(TextView textView, String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		if (content.startsWith("@")) {
			// The tag ends at the first space: for "@ab hi", indexOf gives 3, so characters 0 to 2
			// ("@ab") are coloured. With no space, indexOf returns -1 and nothing is coloured. The
			// textView argument is not used.
			int end = content.indexOf(" ");
			if (end > 0) {
				builder.setSpan(new ForegroundColorSpan(Config.DIALOG_THEME_COLOR), 0, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/**
	 * 保存回调
	 */
	public static interface SaveListener {
		void saveMethod(EditText editText);
	}
}
