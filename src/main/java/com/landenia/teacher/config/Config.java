/*
 * Holds app-wide constants: server base addresses, the user type and client strings sent with
 * requests, the update and download addresses, a dialog color and a delete prompt. Its static
 * helpers load the four splash animation frames and read the app's version code and name from
 * PackageManager. Any Context works, since only its resources and package manager are used.
 */
package com.landenia.teacher.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.landenia.teacher.activity.R;

public class Config {
	// 服务器地址
	public static final String SYSTEM_HTTP = "http://203.0.113.10/";
	/**
	 * Like SYSTEM_HTTP, this base ends in "/", so callers append relative paths without a leading
	 * slash.
	 */
	public static final String SYSTEM_API = "http://203.0.113.10/mobile/";
	// API帮助文档
	public static final String SYSTEM_HELP = "http://203.0.113.10/mobile/Index/help";
	// 用户类型
	public static final String SYSTEM_USER_TYPE = "teacher";
	// 接口请求类型
	public static final String SYSTEM_CLIENT = "android";
	// 版本升级服务
	public static final String UPDATE_VERSION_PATH = "http://203.0.113.10/mobile/Update";
	// 应用下载地址
	public static final String DOWNLOAD_APK_PATH = "http://a.app.qq.com/o/simple.jsp?pkgname=com.landenia.teacher.activity&g_f=991653";
	
	public static final int DIALOG_THEME_COLOR = 0xFF25B871;
	
	public static final String MESSAGE_REMOVE_DATA = "确定要删除吗?";
	
	private static String TAG = "CONFIG";

//	绘制启动页动画对象
	public static Drawable[] animationDrawableArray(Context context) {
//		获取Resource对象
		Resources res = context.getResources();
//		绘制动画
		Drawable[] animationDrawableArray = { 
				res.getDrawable(R.drawable.loading_01),
				res.getDrawable(R.drawable.loading_02),
				res.getDrawable(R.drawable.loading_03),
				res.getDrawable(R.drawable.loading_04)
				};
		// A new array is built on every call, with frames in order 01 to 04.
		return animationDrawableArray;
	}
	
	/**
	 * 获取软件版本
	 * 
	 * @param context
	 *            上下文参数
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// 当前版本的版本号
		int versionCode = -1;
		// Returns -1 if the package lookup throws, so callers can tell failure apart from a real
		// code.
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取软件版本名
	 * 
	 * @param context
	 *            上下文参数
	 * @return
	 */
	public static String getVersionName(Context context) {
		// 当前应用的版本名称
		String versionName = "";
		// Returns an empty string if the package lookup throws.
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
