/*
 * Lazily created singleton that writes and reads string values in a private SharedPreferences file
 * named after FrameConfig's package name. Both methods open that same file, so getValue returns
 * what saveValue stored under the same key.
 */
package android.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.frame.config.FrameConfig;

public class SharePreferenceUtil {
	private static SharePreferenceUtil sharePreferenceUtil;

	public static SharePreferenceUtil getInstance() {
		if (sharePreferenceUtil == null) {
			sharePreferenceUtil = new SharePreferenceUtil();
		}
		return sharePreferenceUtil;
	}

	public void saveValue(Context context, String key, String content) {
		String share_preference = FrameConfig.getInstance().getPackageName();
		SharedPreferences sp = context.getSharedPreferences(share_preference,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, content);
		// commit writes synchronously, so a getValue right after sees the value.
		ed.commit();
	}

	public String getValue(Context context, String key) {
		String share_preference = FrameConfig.getInstance().getPackageName();
		SharedPreferences sp = context.getSharedPreferences(share_preference,
				Context.MODE_PRIVATE);
		// A missing key yields "".
		return ParamUtil.parseString(sp.getString(key, ""));
	}
}
