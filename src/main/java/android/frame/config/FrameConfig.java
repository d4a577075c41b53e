package android.frame.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Framework settings, set once by the Application: the context, the theme colour used by the
 * framework's views and dialogs, and the window animation style of its dialogs.
 */
public class FrameConfig {
	private static FrameConfig frameConfig;
	private Context context;
	/** Stays null until initialize, so callers can tell a missing package name. */
	private String packageName;
	/**
	 * Grey is used until the Application calls setThemeColor.
	 */
	private Integer themeColor = Color.GRAY;
	private Integer dialogAnimation;

	/**
	 * Every caller shares one instance, so settings made through any reference apply everywhere.
	 */
	public static FrameConfig getInstance() {
		if (frameConfig == null) {
			frameConfig = new FrameConfig();
		}
		return frameConfig;
	}

	public FrameConfig initialize(Context context) {
		// The application context is kept, so this singleton holds on to no activity.
		this.context = context.getApplicationContext();
		this.packageName = context.getPackageName();
		return this;
	}

	public FrameConfig setThemeColor(int themeColor) {
		this.themeColor = themeColor;
		return this;
	}

	public FrameConfig setDialogAnimation(int dialogAnimation) {
		this.dialogAnimation = dialogAnimation;
		return this;
	}

	public Integer getThemeColor() {
		return themeColor;
	}

	/**
	 * Window animation style for dialogs, or null when none was set.
	 */
	public Integer getDialogAnimation() {
		return dialogAnimation;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * The installed versionCode, or 0 when the package cannot be read.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Uses the application context, so it may be called from any thread.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the result is null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
