/*
 * Vertical index bar of 28 labels that splits its height into equal cells and maps a touch's y
 * position to one label. While a finger is down, it tints its background, bolds the touched label
 * in the theme colour, shows that label in the floating TextView, and reports each change of label
 * to the listener. Release or cancel resets all of this. Both setTextView and
 * setOnTouchingLetterChangedListener must be called before touches arrive.
 */
package com.landenia.teacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landenia.teacher.config.Config;

/**
 * 联系人列表右侧的字母索引条
 */
public class SideBar extends View {
	// 索引：教师在最前，其余按拼音首字母
	private static final String[] LETTERS = { "教", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };
	// 触摸字母改变监听
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 当前选中的下标
	private int choose = -1;
	private Paint paint = new Paint();
	// 显示当前字母的浮层
	private TextView textDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	/**
	 * 设置显示当前字母的浮层
	 */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each label gets an equal cell: an 840 px tall bar gives 30 px per label.
		float singleHeight = (float) getHeight() / LETTERS.length;
		// 12sp，字母多、高度小时缩小到每格高度之内
		float textSize = Math.min(12 * getResources().getDisplayMetrics().scaledDensity, singleHeight * 0.8f);
		paint.setTextSize(textSize);
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				paint.setColor(Config.DIALOG_THEME_COLOR);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(0xFF666666);
				paint.setTypeface(Typeface.DEFAULT);
			}
			float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The baseline is the cell centre plus half the text size, which roughly centres the
			// glyph. With 30 px cells and 24 px text, label 2 sits at 60 + 15 + 12 = 87.
			float y = singleHeight * i + singleHeight / 2 + textSize / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 触摸位置对应的字母下标
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			textDialog.setVisibility(View.INVISIBLE);
		} else {
			setBackgroundColor(0x22000000);
			// Only a change of label fires the callback, so sliding within one cell reports it
			// once.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				textDialog.setText(LETTERS[index]);
				textDialog.setVisibility(View.VISIBLE);
				choose = index;
				invalidate();
			}
		}
		// The event is always consumed, so the bar keeps receiving the moves and the up of the
		// same gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 触摸字母改变的回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
