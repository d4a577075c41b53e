/*
 * Static helpers for switching activities, closing one with RESULT_OK, hiding the soft keyboard
 * and reading screen metrics. Both forwardIndent overloads start the target by class name for a
 * result with request code 0, and backIndent is the matching exit back to that caller.
 */
package com.landenia.teacher.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Map;

public class ActivityTool {

	/**
	 * 界面跳转
	 * @param srcAt 源界面
	 * @param toAt 目标界面
	 */
	public static void indent(Activity srcAt, Class toAt) {
		// Started with plain startActivity, so no result comes back to srcAt.
		Intent intent = new Intent();
		intent.setClass(srcAt, toAt);
		srcAt.startActivity(intent);
	}

	/**
	 * 界面跳转
	 * @param srcAt 源界面
	 * @param toAt 目标界面
	 */
	public static void forwardIndent(Activity srcAt, String toAt) {
		Intent intent = new Intent();
		// The name must be the fully qualified class name of an activity in the application's
		// package.
		intent.setClassName(srcAt.getApplicationContext(), toAt);
		srcAt.startActivityForResult(intent, 0);
	}

	/**
	 * 界面跳转
	 * @param srcAt 源界面
	 * @param toAt  目标界面
	 * @param extraMap 携带数据
	 */
	public static void forwardIndent(Activity srcAt, String toAt,Map<String, String> extraMap) {
		Intent intent = new Intent();
		// A null map sends no extras, and every value goes in as a String extra.
		if(extraMap != null){
			for (Map.Entry<String, String> entry : extraMap.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		intent.setClassName(srcAt.getApplicationContext(), toAt);
		srcAt.startActivityForResult(intent, 0);
	}

	/**
	 * 界面返回
	 * @param srcAt 源界面
	 */
	public static void backIndent(Activity srcAt) {
		Intent intent = new Intent();
		// The result has to be set before finish so the caller's onActivityResult receives
		// RESULT_OK; the intent carries no data.
		srcAt.setResult(Activity.RESULT_OK, intent);
		srcAt.finish();
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideInputControlView(Activity at, EditText textView) {
		InputMethodManager inputMethodManager = (InputMethodManager)at.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 获取设备尺寸
	 * @param at Activity
	 */
	public static DisplayMetrics displayMetrics(Activity at){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		at.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
}
