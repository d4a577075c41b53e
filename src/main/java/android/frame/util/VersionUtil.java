/*
 * Compares a server version code with the installed one, asks the user, then downloads the APK on
 * a background thread into a ".tmp" file on external storage, resuming from that file's length
 * with an HTTP Range header. The thread reports progress, errors and completion as Handler
 * messages; the handler updates a notification, renames the temp file to the final name and opens
 * the package installer. All state sits in fields of one shared instance, so checkVersion must run
 * first to set the activity, URL and file name that every later step reads.
 */
package android.frame.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.frame.config.FrameConfig;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class VersionUtil {
	/**
	 * DOWNLOAD_NOTIFICATION and DOWNLOAD_COMPLETE_NOTIFICATION are notification ids, while
	 * DOWNLOADING_APK, DOWNLOAD_COMPLETE_APK and DOWNLOAD_ERROR_APK are Handler message codes; the
	 * shared value 2 does not clash because the two sets are used in different places.
	 */
	private static final int DOWNLOAD_NOTIFICATION = 1;
	private static final int DOWNLOADING_APK = 2;// 下载
	private static final int DOWNLOAD_COMPLETE_APK = 3;// 下载完成
	private static final int DOWNLOAD_ERROR_APK = -1;	
	
	private static final int DOWNLOAD_COMPLETE_NOTIFICATION = 2;
	
	private static VersionUtil versionUtil;
	/**
	 * Default target directory, replaced in downNotification once the package name is known.
	 */
	private String apkFileDownLoadDir = Environment.getExternalStorageDirectory().getPath() + "/download";
	private String apkPath;
	private String apkFileName;
	private String tempFilePath;
	private String apkFilePath;
	private Context context = null;
	private Activity activity = null;
	private String appName;
	private int appIcon;
	/**
	 * Percent from 0 to 100, written by the download thread and read by the handler when it builds
	 * the notification.
	 */
	private int progress = 0;
	/**
	 * The read loop stops after its current write once this is true.
	 */
	private boolean cancelUpdate = false;
	private int lengthAll = 0;//apk文件大小


	
	/*消息通知*/
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	
	
	public static VersionUtil getInstance(){
		if(versionUtil == null){
			versionUtil = new VersionUtil();
		}
		return versionUtil;
	}
	
	
	/**
	 * appName starts as the file name and is later replaced by the app label; the dialog appears
	 * only when newVersionCode is strictly greater, so an equal code shows the up-to-date toast.
	 */
	public void checkVersion(Activity activity,int newVersionCode,String downLoadFileUrl,String apkFileName ){
		this.context = activity;
		this.activity = activity;
		this.apkPath = downLoadFileUrl;
		this.apkFileName = apkFileName;
		this.appName = apkFileName;
		int versioncode = FrameConfig.getInstance().getVersionCode();
		if(newVersionCode>versioncode){
			UIHelper.getInstance().showDialog(context, "发现新版本,立即下载吗?", new DialogCallBack() {
				
				@Override
				public void method(View v) {
					downNotification();
				}
			});
		}else{
			UIHelper.getInstance().showToast(context, "已是最新版,无需更新!");
		}
	}
	
	/**
	 * Resolves the icon and label for the notification, then derives the paths; e.g. package
	 * com.a.b with file app.apk gives <external storage>/com.a.b/download/app.apk and app.apk.tmp
	 * beside it.
	 */
	private void downNotification(){
		String downLoadDir = "";
		try {
			PackageManager manager = this.context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			 downLoadDir = info.packageName;
			 ApplicationInfo applicationInfo = info.applicationInfo;
			 appIcon = applicationInfo.icon;
			 appName = applicationInfo.loadLabel(manager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup failed, downLoadDir stays "" and the default directory is kept.
		if(!ParamUtil.parseString(downLoadDir).equals("")){
			apkFileDownLoadDir = Environment.getExternalStorageDirectory().getPath() + "/" +downLoadDir+"/download";
		}
		
		File dirFile = new File(apkFileDownLoadDir);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		apkFilePath =apkFileDownLoadDir+"/"+apkFileName;
		tempFilePath =apkFileDownLoadDir+"/"+apkFileName + ".tmp";
		downApkFile();
	}
	
	
	/**
	 * 下载apk文件
	 */
	private void downApkFile() {
		// A finished APK from an earlier run is installed directly, with no download.
		File apkFile = new File(apkFilePath);
		if (apkFile.exists()) {
			installApkFile();
		} else {
			mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setContentTitle(appName)
					.setContentText("apk下载中").setOngoing(true)
					.setTicker(appName+"正在下载")
					.setSmallIcon(appIcon);

			// An icon id of 0 means none was resolved, so the user is told by toast instead.
			if(appIcon==0){
				UIHelper.getInstance().showToast(context, appName+"已在后台下载,请稍候安装");
			}
			
			// 下载文件
			if (thread == null || !thread.isAlive()) {
				// Only reached when no download thread is alive, so repeated confirmations do not
				// start a second writer on the same temp file.
				thread = new downApkFileThread();
				thread.start();
			}
		}
	}

	/**
	 * 安装apk文件
	 */
	private void installApkFile() {
		File apkFile = new File(apkFilePath);
		if (apkFile.exists()) {
			// The manager is still null when an existing APK is installed without downloading, so
			// there is no notification to clear.
			if(mNotificationManager!=null){
				mNotificationManager.cancel(DOWNLOAD_COMPLETE_NOTIFICATION);
				collapseStatusBar();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file URI with the APK MIME type hands the file to the system installer.
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/* 文件下载线程 */
	private Thread thread;

	private class downApkFileThread extends Thread {
		@Override
		public void run() {
			// 判断SD卡是否存在，并且是否具有读写权限
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					URL url = null;
					InputStream is = null;
					RandomAccessFile oSavedFile = null;
					int downLength = 0;// 临时文件大小
					File apkFile = new File(tempFilePath);
					if (apkFile.exists()) {
						// Bytes already on disk from an interrupted run become the resume offset.
						downLength = (int) apkFile.length();// 获取临时文件的大小
					}
					// 创建URL
					url = new URL(apkPath);
					// 创建连接
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					// E.g. 4096 bytes on disk sends "bytes=4096-", asking only for the remainder.
					con.setRequestProperty("Range", "bytes=" + downLength + "-");// 设置下载范围
					con.setConnectTimeout(5 * 1000);
					con.setRequestMethod("GET");
					// 建立连接
					con.connect();

					lengthAll = con.getContentLength();
					// A 206 reply's length covers only the remainder, so the bytes on disk are
					// added: 1000 on disk plus 9000 sent gives 10000.
					if (con.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
						lengthAll += downLength;// 续传时返回的是剩余部分的长度
					} else if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// A 200 reply carries the whole file, so writing restarts at offset 0.
						downLength = 0;// 服务器不支持续传,从头下载
					}
					// Equal totals mean nothing is left to fetch, so the flow jumps straight to
					// completion.
					if (lengthAll == downLength) {//apk文件已下载完成
						handler.sendEmptyMessage(DOWNLOAD_COMPLETE_APK);
					} else {
						// 是否从请求中获得了资源
						if (con.getResponseCode() / 100 == 2) {
							is = con.getInputStream();// 获取远程连接的输入流
							oSavedFile = new RandomAccessFile(tempFilePath,"rw");// 创建随机写文件流
							// Truncates the temp file to the resume offset, which is 0 after a 200
							// reply, dropping stale bytes before writing.
							oSavedFile.setLength(downLength);
							oSavedFile.seek(downLength);// 设置随机写的位置
							// m is the next percentage threshold; each read that reaches it raises
							// it by 1 and sends one progress message.
							double m = downLength / lengthAll;
							if (!apkFile.exists()) {
								apkFile.mkdir();
							}
							byte[] buf = new byte[1024];
							int numRead;
							do {
								numRead = is.read(buf, 0, 1024);
								downLength += numRead;
								// E.g. 5120 of 10240 bytes gives 50.
								double temp = ((float) downLength / (float) lengthAll) * 100;
								if ((temp) >= m) {
									m += 1;
									int t = (int) temp;
									if (t > progress) {
										progress = t;
									}
									if (t > 100) {
										progress = 100;
									}
									handler.sendEmptyMessage(DOWNLOADING_APK);
								}
								// read returns -1 at end of stream, so completion is signalled
								// before anything would be written.
								if (numRead <= 0) {// 下载完成
									handler.sendEmptyMessage(DOWNLOAD_COMPLETE_APK);
									break;
								} else {
									oSavedFile.write(buf, 0, numRead);
								}
							} while (!cancelUpdate);
							oSavedFile.close();
							is.close();
							con.disconnect();
						}else{
							// Any non-2xx status is reported as a failed request.
							handler.sendMessage(handler.obtainMessage(DOWNLOAD_ERROR_APK, "下载请求失败"));
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// Only IOException is reported to the user; a ClientProtocolException is just
					// printed.
					handler.sendMessage(handler.obtainMessage(DOWNLOAD_ERROR_APK, "下载失败,请检查网络"));
				}
			} else {// 没有存储卡
				handler.sendMessage(handler.obtainMessage(DOWNLOAD_ERROR_APK, "没有找到SD卡或者正在使用请关闭usb连接模式"));
			}
		}
	}

	/**
	 * The handler is bound to the Looper of the thread that creates the instance, so these cases
	 * run there, not on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_ERROR_APK:
				// Removes the progress notification before the error toast.
				mNotificationManager.cancel(DOWNLOAD_NOTIFICATION);
				String errorMsg = (String) msg.obj;
				UIHelper.getInstance().showToast(context, errorMsg);
				break;
			case DOWNLOADING_APK:
				// 更新进度条
				mBuilder.setContentText("已下载 "+progress+" %").setProgress(100, progress, false);
				mNotificationManager.notify(DOWNLOAD_NOTIFICATION,mBuilder.build());
				break;
			case DOWNLOAD_COMPLETE_APK:
				// 下载完成
				 mNotificationManager.cancel(DOWNLOAD_NOTIFICATION);
				 // The finished notification is posted under a separate id so installApkFile can
				 // cancel it.
				 mBuilder.setContentText("下载完成,开始安装").setProgress(0, 0, false);
				 mNotificationManager.notify(DOWNLOAD_COMPLETE_NOTIFICATION,
				 mBuilder.build());
				//重命名
				File file = new File(tempFilePath);
				// The rename must happen before installApkFile, which only proceeds when the final
				// path exists.
				if(file.exists()){
					file.renameTo(new File(apkFilePath));
				}
				installApkFile();
				break;
			}
		}
	};

	@SuppressWarnings({ "deprecation" })
	public void collapseStatusBar() {
		try {
			Object statusBarManager = context.getSystemService("statusbar");
			Method collapse;
			if (Build.VERSION.SDK_INT <= 16) 
				collapse = statusBarManager.getClass().getMethod("collapse");
			else{
				collapse = statusBarManager.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
