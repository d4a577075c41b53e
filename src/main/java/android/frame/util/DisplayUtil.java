/*
 * Converts dip values to pixels with the context's density, and reads an activity's default
 * display metrics.
 */
package android.frame.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/** dip 转 px **/
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds before the cast truncates: 3 dip at density 1.5 gives 4.5 + 0.5, which
		// is 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static DisplayMetrics displayMetrics(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		//获得WindowManager并读取屏幕宽、高、比例
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
}
