/*
 * Shows a focusable popup menu, 120 dp wide, just below an anchor view. The popup is returned so
 * the caller can dismiss it.
 */
package com.landenia.teacher.tool;

import android.content.Context;
import android.frame.util.DisplayUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class ViewTool {

	/**
	 * 在视图下方弹出菜单，点击外部关闭
	 * 
	 * @param context 上下文
	 * @param contentView 菜单内容
	 * @param anchor 菜单依附的视图
	 * @return 弹出的窗口，由调用者关闭
	 */
	public static PopupWindow showPopupWindow(Context context, View contentView, View anchor) {
		PopupWindow popupWindow = new PopupWindow(contentView,
				DisplayUtil.dip2px(context, 120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击外部才会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Outside touches dismiss the popup. The focusable flag passed to the constructor also
		// lets it receive key events such as back.
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor);
		return popupWindow;
	}
}
