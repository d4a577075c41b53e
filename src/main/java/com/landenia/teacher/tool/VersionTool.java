/*
 * Fetches version data on a background thread, then on the UI thread hands the version code,
 * download path and version name to VersionUtil's check when the reply code is 200. The activity
 * passed in is used both for the query and for the check.
 */
package com.landenia.teacher.tool;

import android.app.Activity;
import android.frame.util.ParamUtil;
import android.frame.util.VersionUtil;
import android.os.AsyncTask;

import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.vo.TVersion;

import java.util.Map;

/** 版本升级 */
public class VersionTool extends AsyncTask<Void, Void, TVersion> {
	private Activity mActivity = null;

	public VersionTool(Activity at) {
		/**初始化*/
		this.mActivity = at;
	}

	@Override
	protected TVersion doInBackground(Void... params) {
		return AppContext.getInstance().queryVersion(mActivity);
	}

	@Override
	protected void onPostExecute(TVersion result) {
		// The code is turned into text and parsed again with 0 as the fallback, so any code other
		// than 200 skips the check.
		if (ParamUtil.parseInteger(result.getCode() + "", 0).equals(200)) {
			Map<String, Object> map = result.getData();
			// Map values are cast to String; -1 is the fallback passed for a version code that
			// does not parse.
			int versionCode = ParamUtil.parseInteger((String) map.get("versionCode"), -1);
			String downloadUrl = ParamUtil.parseString((String) map.get("downLoadPath"));
			String apkName = ParamUtil.parseString((String) map.get("versionName"));
			/**版本检测*/
			VersionUtil.getInstance().checkVersion(mActivity, versionCode, downloadUrl, apkName);
		}
		super.onPostExecute(result);
	}
}
