/*
 * Shows the details of one teacher, picked by the teacherId intent extra, and lets a manager edit
 * or delete that teacher. loadData and removeMethod each run their request on a worker thread and
 * post the result to dataHandler, with what 0 for the details and what 1 for the delete. The
 * details reply fills the text views, avatar and image grid, and tapping a grid image opens a
 * gallery of all the images. The manager-only more button opens a popup menu. Its edit item starts
 * EditTeacherActivity, and its delete item asks for confirmation before calling removeMethod.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.ImageAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.tool.ViewTool;
import com.landenia.teacher.vo.TTeacher;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 教师详情
 */
public class TeacherDetailActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private Context context;
	private ImageView backBtn;
	private ImageView moreBtn;
	private TextView nameView;
	private ImageView avatarView;
	private TextView trueNameView;
	private TextView classNameView;
	private TextView emailView;
	private TextView telphoneView;
	private TextView lastLoginTimeView;
	private TextView descriptionView;
	private String teacherId;
	private CustomProgressDialog progressDialog;
	private NoScrollGridView gridView;
	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_detail);
		this.context = this;
		this.activity = this;
		initViews();
		bindEvents();
		// Read after initViews and bindEvents but before onResume's first load, which sends this
		// id.
		teacherId = ParamUtil.parseString(getIntent().getStringExtra("teacherId"));
		if ("".equals(teacherId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			// Finishing inside onCreate skips onResume, so no details request goes out with an
			// empty id.
			finish();
		}
	}

	private Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// The dialog closes whatever the code; with a code other than 200 the views keep
				// what they showed before.
				progressDialog.dismiss();
				TTeacher teacher = (TTeacher) msg.obj;
				int code = ParamUtil.parseInteger("" + teacher.getCode(), 0);// 返回码判断
				if (code == 200) {
					Map<String, Object> map = teacher.getMap();
					String trueName = ParamUtil.parseString((String) map.get("trueName"));
					String className = ParamUtil.parseString((String) map.get("className"));
					ParamUtil.parseString((String) map.get("nickName"));
					String teacherPic = ParamUtil.parseString((String) map.get("teacherPic"));
					AppContext.getInstance();
					DisplayImageOptions options = AppContext.getRoundOptions(80);
					// The response holds a relative picture path that is appended to the fixed
					// server base; the gallery below builds its image paths the same way.
					AppContext.imageLoader.displayImage("http://203.0.113.10/" + teacherPic, avatarView, options);
					nameView.setText(trueName + "的主页");
					trueNameView.setText("姓名：" + trueName);
					classNameView.setText("班级：" + className);
					telphoneView.setText("电话：" + ParamUtil.parseString((String) map.get("phone")));
					emailView.setText("邮箱：" + ParamUtil.parseString((String) map.get("email")));
					lastLoginTimeView.setText("最近登录：" + ParamUtil.parseString((String) map.get("lastLoginTime")));
					descriptionView.setText(ParamUtil.parseString((String) map.get("description")));
					// Replaces the field with the list from the response. The click listener below
					// reads the list its adapter was built from, so it opens the images the grid
					// shows.
					imageList = (List<Map<String, Object>>) map.get("imageList");
					// Without an imageList entry the grid keeps its previous adapter and click
					// listener.
					if (imageList != null) {
						final List<Map<String, Object>> images = imageList;
						System.out.println(imageList.size());
						ImageAdapter adapter = new ImageAdapter(context, imageList);
						gridView.setAdapter(adapter);
						// The gallery gets every image path in order and opens at the tapped
						// position.
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Rebuilt on each tap from the filePath of every entry in order,
								// so the tapped grid position is the same index in the gallery
								// list.
								List<String> imageArray = new ArrayList<String>();
								// 图片
								for (Map<String, Object> map : images) {
									String filePath = ParamUtil.parseString((String) map.get("filePath"));// 图片路径
									imageArray.add("http://203.0.113.10/" + filePath);
								}
								GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, position);
								galleryDialog.show();
							}
						});
					}
				}
			}
				break;
			case 1: {
				progressDialog.dismiss();
				TTeacher teacher = (TTeacher) msg.obj;
				int code = ParamUtil.parseInteger("" + teacher.getCode(), 0);// 返回码判断
				// On success the page closes, since the teacher it shows has been removed.
				if (code == 200) {
					finish();
					UIHelper.getInstance().showToast(context, "删除成功");
				} else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Reset on success and failure alike, so after a failed delete the user can try
				// again.
				isOperation = true;
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads on each resume, the first load included, so changes made in EditTeacherActivity show
	 * on return.
	 */
	protected void onResume() {
		loadData();
		super.onResume();
	};

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		moreBtn = (ImageView) findViewById(R.id.teacher_detail_more_btn);
		nameView = (TextView) findViewById(R.id.system_text_title);
		avatarView = (ImageView) findViewById(R.id.teacher_detail_avatar);
		trueNameView = (TextView) findViewById(R.id.teacher_detail_true_name);
		classNameView = (TextView) findViewById(R.id.teacher_detail_class_name);
		emailView = (TextView) findViewById(R.id.teacher_detail_email);
		telphoneView = (TextView) findViewById(R.id.teacher_detail_telphone);
		lastLoginTimeView = (TextView) findViewById(R.id.teacher_detail_last_login_time);
		descriptionView = (TextView) findViewById(R.id.teacher_detail_description);
		gridView = (NoScrollGridView) findViewById(R.id.teacher_detail_grid_view);
		// Non-managers never see the more button, so the edit and delete menu stays closed to
		// them.
		if (AppContext.getInstance().isManager()) {
			moreBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.teacher_detail_more_btn:
			initPopupWindow(moreBtn);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// Each call builds a new dialog and replaces the field, closing the one it replaces first.
		// The handler dismisses whatever dialog the field holds when the reply arrives.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext context = AppContext.getInstance();
				TTeacher teachers = context.queryTeacher(activity, teacherId);
				// obtainMessage(0, teachers) sets what to 0 and obj to the response, which selects
				// the details branch of the handler.
				dataHandler.sendMessage(dataHandler.obtainMessage(0, teachers));
			}
		}.start();
	}

	/**
	 * True while no delete is pending; removeMethod clears it and the what 1 branch of the handler
	 * sets it again.
	 */
	boolean isOperation = true;

	public void removeMethod() {
		if (isOperation) {
			isOperation = false;
			// This dialog replaces the field, and the what 1 branch dismisses it when the reply
			// arrives.
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			new Thread() {
				public void run() {
					AppContext context = AppContext.getInstance();
					// The context field holds this activity, so the cast succeeds.
					TTeacher teachers = context.removeTeacher((Activity) TeacherDetailActivity.this.context, teacherId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1, teachers));
				}
			}.start();
		}
	}

	/**
	 * Null until the menu is first opened, hence the null checks in both item handlers.
	 */
	PopupWindow popupWindow = null;

	/**
	 * 弹出编辑、删除菜单
	 * 
	 * @param v 菜单依附的视图
	 */
	public void initPopupWindow(View v) {
		LinearLayout menu = new LinearLayout(this);
		menu.setOrientation(LinearLayout.VERTICAL);// 设置方向
		// 12 dp converted to pixels for this screen and used as padding on all four sides of both
		// menu items.
		final int tmpPadding = DisplayUtil.dip2px(this, 12.0F);// 间隔
		final TextView editBtn = new TextView(this);// 编辑按钮
		editBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editBtn.setText("编辑");
		editBtn.setTextSize(14);
		editBtn.setPadding(tmpPadding, tmpPadding, tmpPadding, tmpPadding);
		editBtn.setTextColor(Config.DIALOG_THEME_COLOR);
		editBtn.setBackgroundColor(0xFFe8e8e8);
		editBtn.setGravity(Gravity.CENTER);// 居中
		menu.addView(editBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Passes the id under the same teacherId extra key that this activity reads.
				Intent intent = new Intent((Activity) context, EditTeacherActivity.class);
				intent.putExtra("teacherId", teacherId);
				context.startActivity(intent);
			}
		});

		final TextView lineView = new TextView(this);// 分隔线
		// One pixel tall with no background of its own, so the menu's lighter background shows
		// through as a line between the two grey items.
		lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		menu.setBackgroundColor(0xFFf9f9f9);
		menu.addView(lineView);

		final TextView removeBtn = new TextView(this);// 删除按钮
		removeBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		removeBtn.setText("删除");
		removeBtn.setTextSize(14);
		removeBtn.setPadding(tmpPadding, tmpPadding, tmpPadding, tmpPadding);
		removeBtn.setTextColor(Config.DIALOG_THEME_COLOR);
		removeBtn.setGravity(Gravity.CENTER);// 居中
		removeBtn.setBackgroundColor(0xFFe8e8e8);
		menu.addView(removeBtn);
		removeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// The delete request starts only from this dialog's callback, after the user
				// confirms.
				UIHelper.getInstance().showDialog(context, "确定要删除吗?", new DialogCallBack() {
					@Override
					public void method(View o) {
						removeMethod();
					}
				});
			}
		});
		// Stored so the edit and delete handlers above can close this popup; each call builds a
		// new menu and replaces the field.
		popupWindow = ViewTool.showPopupWindow(context, menu, v);
	}
}
