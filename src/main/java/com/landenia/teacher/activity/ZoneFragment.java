/*
 * Acts as the profile and settings tab: it shows the signed-in user's name and avatar and a
 * version label, and sends each row's click to editing, password change, a download QR code
 * dialog, a help page, a version check, cache clearing or logout. The avatar flow runs in three
 * steps: a tap opens photo picking and cropping, setAvatar keeps the chosen bitmap and starts
 * uploadData, and a worker thread posts the upload result to dataHandler, which updates the stored
 * user map and reloads the avatar. initFragment must set context and activity before initViews and
 * bindEvents run, because both use them.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseFragment;
import android.frame.camera.CameraCallBack;
import android.frame.camera.CameraUtil;
import android.frame.http.ActivityManager;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.widget.CustomDialog;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.BitmapTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.VersionTool;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

public class ZoneFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Both are assigned in initFragment. Any click handling or dialog code run before that would
	 * see null.
	 */
	private Context context;
	private Activity activity;
	private View currentView;
	/**
	 * Created in uploadData and dismissed in dataHandler, so each upload reuses this field across
	 * the two threads.
	 */
	private CustomProgressDialog progressDialog;
	private CustomDialog customDialog;
	/**
	 * Set by setAvatar and read by the upload thread that uploadData starts, so it must be
	 * assigned before uploadData is called.
	 */
	private Bitmap bitmap;
	private LinearLayout infoLayout;
	private LinearLayout passwordLayout;
	private LinearLayout downloadLayout;
	private LinearLayout helpLayout;
	private LinearLayout checkVersionLayout;
	private LinearLayout clearCacheLayout;
	private LinearLayout logoutLayout;

	private ImageView avatarView;
	private TextView nameView;

	public ZoneFragment() {
		super(R.layout.fragment_zone);
	}

	@Override
	protected void initFragment(View view) {
		currentView = view;
		context = currentView.getContext();
		activity = getActivity();

		this.initViews();
		this.bindEvents();
	}

	@Override
	protected void lazyLoad() {
		// There is nothing to fetch for this tab, so it only reports its one-time load as
		// complete.
		this.setOnceLoadComplete();
	}

	protected void initViews() {
		infoLayout = (LinearLayout) currentView.findViewById(R.id.zone_info);
		passwordLayout = (LinearLayout) currentView.findViewById(R.id.zone_password);
		downloadLayout = (LinearLayout) currentView.findViewById(R.id.zone_download);
		helpLayout = (LinearLayout) currentView.findViewById(R.id.zone_help);
		checkVersionLayout = (LinearLayout) currentView.findViewById(R.id.zone_check_version);
		clearCacheLayout = (LinearLayout) currentView.findViewById(R.id.zone_clear_cache);
		logoutLayout = (LinearLayout) currentView.findViewById(R.id.zone_logout);
		avatarView = (ImageView) currentView.findViewById(R.id.zone_avatar);

		AppContext appContext = AppContext.getInstance();
		nameView = (TextView) currentView.findViewById(R.id.zone_name);
		// The name comes from AppContext's user data when the views are built and is not refreshed
		// later by this class.
		nameView.setText(appContext.queryUserName());

		DisplayImageOptions options = AppContext.getRoundOptions(60);
		// The avatar URL is the server base plus the relative picture path from AppContext, drawn
		// with rounded options of 60.
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + appContext.queryPic(), avatarView, options);

		TextView checkVersionView = (TextView) currentView.findViewById(R.id.zone_check_version_text);
		String versionName = Config.getVersionName(context);
		// Html.fromHtml turns the font tag into a red span, so only the version name appears in
		// red after the label text.
		Spanned versionHtml = Html.fromHtml("检查升级(<font color=\"#ff0000\">" + versionName + "</font>)");
		checkVersionView.setText(versionHtml);
	}

	protected void bindEvents() {
		infoLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		checkVersionLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.zone_avatar:
			// Clicking the avatar starts photo picking, and the callback receives the chosen file
			// paths.
			CameraUtil.getInstance().doPickPhotoAction(activity, 1, new CameraCallBack() {
				@Override
				public void method(List<String> dataList) {
					String filePath = "";
					// The loop keeps the last path in the list. If the list is empty, an empty
					// string goes on to cropping.
					for (String data : dataList) {
						filePath = data;
					}
					CameraUtil.doCropPhoto(activity, filePath);
				}
			});
			break;
		case R.id.zone_info:
			AppContext appContext = AppContext.getInstance();
			String teacherId = appContext.queryId();

			// context comes from the inflated view, and the cast needs that view to belong to an
			// Activity.
			Intent intent = new Intent((Activity) context, EditTeacherActivity.class);
			intent.putExtra("teacherId", teacherId);
			context.startActivity(intent);
			break;
		case R.id.zone_password:
			ActivityTool.indent(activity, PasswordTeacherActivity.class);
			break;
		case R.id.zone_download:
			String downloadUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.landenia.teacher.activity&g_f=991653";
			// Builds a QR code from the download link and shows it in a dialog.
			this.createDownloadCode(downloadUrl);
			break;
		case R.id.zone_help:
			Intent helpIntent = new Intent((Activity) context, WebViewActivity.class);
			helpIntent.putExtra("title", "帮助中心");
			helpIntent.putExtra("url", "http://203.0.113.10/mobile/Index/help");
			context.startActivity(helpIntent);
			break;
		case R.id.zone_check_version:
			// The version check runs as its own task, and its outcome is handled inside
			// VersionTool.
			new VersionTool(activity).execute();
			break;
		case R.id.zone_clear_cache:
			// Clears the cache of the shared image loader that displays every avatar and picture
			// here.
			AppContext.clearCache(AppContext.imageLoader);
			break;
		case R.id.zone_logout:

			System.out.println((activity == null));

			// The logout steps run only from the dialog callback, so the stored credentials stay
			// unchanged unless the user confirms.
			UIHelper.getInstance().showDialog(activity, "确定要注销系统吗?", new DialogCallBack() {
				@Override
				public void method(View view) {
					// Writing empty strings over the saved userName and password keeps later
					// launches from reusing the old login.
					SharePreferenceUtil.getInstance().saveValue(activity, "userName", "");
					SharePreferenceUtil.getInstance().saveValue(activity, "password", "");

					ActivityManager mam = ActivityManager.getInstance();
					// All tracked activities are finished before the login screen is opened, so
					// the back stack holds no screens from the old session.
					mam.finishAllActivity();

					ActivityTool.indent(activity, LoginActivity.class);
				}
			});
			break;
		default:
			break;
		}
	}

	public void setAvatar(Drawable drawable) {
		// The cast requires a BitmapDrawable. Any other Drawable type throws ClassCastException
		// before the upload starts.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		bitmap = bd.getBitmap();

		this.uploadData();
	}

	public void uploadData() {
		// The progress dialog is built before the thread starts, so it already exists when
		// dataHandler dismisses it.
		progressDialog = CustomProgressDialogTool.getInstance().builder(activity, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				// The upload is a blocking call, so it runs on this worker thread. Its TImage
				// result goes back with what = 0.
				TImage currentData = appContext.uploadUserAvatar(activity, bitmap);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
			}
		}.start();
	}

	/**
	 * A Handler made with no arguments binds to the looper of the thread that constructs the
	 * fragment. handleMessage therefore runs there and can change views.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();

				TImage image = (TImage) msg.obj;
				// The code is turned into text and then parsed, with 0 passed as the fallback.
				// Example: a code of 200 takes the success branch, and any other value shows the
				// server message as a toast.
				Integer code = ParamUtil.parseInteger(image.getCode() + "", 0);
				String tips = ParamUtil.parseString(image.getMsg() + "");

				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "上传成功");

					List<Map<String, Object>> uploadedImages = image.getData();
					// Only the first uploaded entry is read. Its filePath becomes the new avatar
					// path.
					String filePath = ParamUtil.parseString((String) uploadedImages.get(0).get("filePath"));

					AppContext appContext = AppContext.getInstance();
					Map<String, Object> userMap = appContext.getUserMap();
					// The new path is stored under "teacherPic" in the user map, and the map is
					// set back on AppContext.
					userMap.put("teacherPic", filePath);
					appContext.setUserMap(userMap);

					DisplayImageOptions options = AppContext.getRoundOptions(60);
					// The new avatar is reloaded with the same base URL and rounded options that
					// initViews uses.
					AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, avatarView, options);
				} else {
					UIHelper.getInstance().showToast(activity, tips);
				}
			}
		}
	};

	public void createDownloadCode(String content) {
		// The QR bitmap is requested at 600 pixels.
		int qrcodeSize = 600;

		try {
			// This local bitmap hides the bitmap field, so showing the QR code leaves the avatar
			// upload state unchanged.
			Bitmap bitmap = BitmapTool.createQRCode(content, qrcodeSize);
			// The dialog opens only when a bitmap comes back. A null result shows nothing.
			if (bitmap != null) {
				customDialog = UIHelper.getInstance().showDialog(context, R.layout.activity_download_code);
				Window window = customDialog.getCurrentWindow();

				ImageView imageView = (ImageView) window.findViewById(R.id.download_code_image);
				Button closeBtn = (Button) window.findViewById(R.id.download_close_btn_close);

				imageView.setImageBitmap(bitmap);

				closeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Dismisses through the customDialog field, which holds the dialog most
						// recently opened by createDownloadCode.
						customDialog.dismiss();
					}
				});
			}
		} catch (WriterException e) {
			// An encoding failure is only printed, and no dialog appears.
			e.printStackTrace();
		}
	}
}
