/*
 * Lazily creates one shared instance whose builder makes, shows and returns a new progress dialog
 * on each call.
 */
package com.landenia.teacher.tool;

import android.content.Context;

import com.landenia.teacher.widget.CustomProgressDialog;

public class CustomProgressDialogTool {
	private static CustomProgressDialogTool progressDialogTool=null;
	private CustomProgressDialog progressDialog = null;
	private CustomProgressDialogTool(){
	}
	public static CustomProgressDialogTool getInstance(){
		if (progressDialogTool==null) {
			progressDialogTool=new CustomProgressDialogTool();
		}
		return progressDialogTool;
	}
	/**
	 * 根据自定义样式和主题
	 */
	public  CustomProgressDialog builder(Context context,String strMessage) {
		// Each call replaces the stored reference; an earlier dialog is not dismissed here.
		progressDialog = new CustomProgressDialog(context,strMessage);
		// Touches outside the dialog do not close it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;

	}
}
