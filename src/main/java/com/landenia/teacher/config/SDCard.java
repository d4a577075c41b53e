/*
 * Wraps Environment: isExist reports whether external storage is mounted read-write, and path
 * returns its root directory path.
 */
package com.landenia.teacher.config;

import android.os.Environment;

/**
 * SD卡相关的辅助类
 * 
 */
public class SDCard {
	/**
	 * 判断SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean isExist() {
		boolean isExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return isExist;
	}

	/**
	 * sd卡根目录
	 * 
	 * @return
	 */
	public static String path() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
