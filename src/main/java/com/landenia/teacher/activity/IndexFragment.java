/*
 * Builds the home screen: a greeting and school name, a banner slide show and a grid of navigation
 * buttons that open other screens. initFragment only records the view, context, activity and
 * screen width. lazyLoad needs that width; it finds the banner, fills the texts, sizes the banner
 * and buttons, wires the clicks and starts the slide show. onResume refreshes the texts from
 * AppContext, and onStart and onStop pass the lifecycle on to the banner once it exists. onClick
 * picks the target screen by button id, in several cases depending on whether the user is a
 * manager and whether a class id above 0 is assigned.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseFragment;
import android.frame.util.ParamUtil;
import android.frame.view.SlideImageView;
import android.frame.widget.UIHelper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseFragment implements View.OnClickListener {

	private View currentView = null;// 当前的view，onclick事件注册需要
	private Context context = null;// 执行上下文
	private Activity activity = null;// 执行上下文

	/**
	 * Display width in pixels, read once in initFragment; the banner and button sizes are derived
	 * from it.
	 */
	private int screenWidth;

	private SlideImageView slideImageView;

	public IndexFragment() {
		super(R.layout.fragment_index);
	}
	

	@Override
	protected void initFragment(View currentView) {
		this.currentView = currentView;
		this.context = currentView.getContext();
		this.activity = getActivity();
		DisplayMetrics dm = ActivityTool.displayMetrics(activity);
		screenWidth = dm.widthPixels;
	}

	@Override
	protected void lazyLoad() {
		slideImageView = (SlideImageView) currentView.findViewById(R.id.swtich_image_ui);
		setInitValue();
		// The banner spans the full width and is a third as high; for example, 1080 pixels wide
		// gives 1080 / 3 = 360 high.
		LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(screenWidth, screenWidth / 3);
		slideImageView.setLayoutParams(bannerParams);
		// 绑定事件
		bindEvents();
		slideImageMethod();
	}

	private void setInitValue() {
		
		TextView greetingText = (TextView) currentView.findViewById(R.id.index_weather_text);
		
		String nickName = AppContext.getInstance().queryUserName();
		// A null name prints as "null" instead of throwing.
		greetingText.setText(nickName + " , 您好!");
		// 学校名称
		String schoolName = AppContext.getInstance().querySchoolName();
		
		TextView schoolText = (TextView) currentView.findViewById(R.id.system_text_title);
		
		// An empty school name falls back to a fixed kindergarten label.
		schoolText.setText(schoolName.equals("") ? "幼儿园" : schoolName);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reading the names again on each resume lets values changed in AppContext elsewhere show
		// up here.
		setInitValue();
	}

	/**
	 * 首页幻灯片
	 */
	private void slideImageMethod() {
		setOnceLoadComplete();
		List<String> list = new ArrayList<String>();
		list.add("http://203.0.113.10/upload/school/2015-11-13/5645acdc68023.jpg");
		// The slide show is given a list that holds one fixed image address.
		slideImageView.bulider(list);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// slideImageView is set only in lazyLoad, so these lifecycle calls are skipped until then.
		if(slideImageView != null){
			slideImageView.onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(slideImageView != null){
			slideImageView.onStop();
		}
	}
	
	/**
	 * Every navigation button sends its click to onClick and is sized by setButton; the two image
	 * buttons keep their layout size.
	 */
	protected void bindEvents() {
		ImageView noticeBtn = (ImageView) currentView.findViewById(R.id.leader_notice_list_btn);
		noticeBtn.setOnClickListener(this);

		ImageView classBtn = (ImageView) currentView.findViewById(R.id.class_list_btn);
		classBtn.setOnClickListener(this);

		Button schoolProfileBtn = (Button) currentView.findViewById(R.id.navigation_school_profile_btn);
		schoolProfileBtn.setOnClickListener(this);
		setButton(schoolProfileBtn);

		Button schoolNewsBtn = (Button) currentView.findViewById(R.id.navigation_school_news_btn);
		schoolNewsBtn.setOnClickListener(this);
		setButton(schoolNewsBtn);

		Button schoolTeacherBtn = (Button) currentView.findViewById(R.id.navigation_school_teacher_btn);
		schoolTeacherBtn.setOnClickListener(this);
		setButton(schoolTeacherBtn);

		Button childWorksBtn = (Button) currentView.findViewById(R.id.navigation_child_works_btn);
		childWorksBtn.setOnClickListener(this);
		setButton(childWorksBtn);

		Button deanMailboxBtn = (Button) currentView.findViewById(R.id.navigation_dean_mailbox_btn);
		deanMailboxBtn.setOnClickListener(this);
		setButton(deanMailboxBtn);

		Button classAlbumBtn = (Button) currentView.findViewById(R.id.navigation_class_album_btn);
		classAlbumBtn.setOnClickListener(this);
		setButton(classAlbumBtn);

		Button classNoticeBtn = (Button) currentView.findViewById(R.id.navigation_class_notice_btn);
		classNoticeBtn.setOnClickListener(this);
		setButton(classNoticeBtn);

		Button weekCourseBtn = (Button) currentView.findViewById(R.id.navigation_week_course_btn);
		weekCourseBtn.setOnClickListener(this);
		setButton(weekCourseBtn);

		Button weekRecipesBtn = (Button) currentView.findViewById(R.id.navigation_week_recipes_btn);
		weekRecipesBtn.setOnClickListener(this);
		setButton(weekRecipesBtn);

	}

	/**
	 * Makes each button a square with equal margins on all sides, so that three fit in a row; the
	 * cast means the button must sit in a LinearLayout. With a 1080-pixel screen, margin = 1080 /
	 * 40 = 27 and side = (1080 - 270) / 3 = 270, so each button takes 270 + 2 × 27 = 324 pixels
	 * and three take 972. Integer division rounds both values down.
	 */
	private void setButton(Button button) {
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) button.getLayoutParams();
		int margin = screenWidth / 40;
		int side = (screenWidth - margin * 10) / 3;
		para.height = side;
		para.width = side;
		para.topMargin = margin;
		para.rightMargin = margin;
		para.bottomMargin = margin;
		para.leftMargin = margin;
		button.setLayoutParams(para);
	}

	@Override
	public void onClick(View v) {
		// A missing or non-numeric class id parses to 0, and the checks below treat 0 as no class
		// assigned.
		Integer classId = ParamUtil.parseInteger(AppContext.getInstance().queryClassId(), 0);
		switch (v.getId()) {
		case R.id.leader_notice_list_btn:
			// Managers and other users open different notice screens.
			if (AppContext.getInstance().isManager()) {
				ActivityTool.indent(activity, LeaderNoticeActivity.class);
			} else {
				ActivityTool.indent(activity, TeacherNoticeActivity.class);
			}
			break;
		case R.id.class_list_btn:
			if (AppContext.getInstance().isManager()) {
				ActivityTool.indent(activity, ClassActivity.class);
			} else {
				// Non-managers go to PatriarchActivity only if a class is assigned, and the class
				// id is passed as a string extra.
				if (classId.intValue() > 0) {
					Intent intent = new Intent(((Activity) context), PatriarchActivity.class);
					intent.putExtra("classId", classId + "");
					context.startActivity(intent);
				} else {
					UIHelper.getInstance().showToast(activity, "未分配班级，不能查看！");
				}
			}
			break;
		case R.id.navigation_school_profile_btn:// 园本概况
			ActivityTool.indent(activity, ProfileActivity.class);
			break;
		case R.id.navigation_school_news_btn:// 园务公告
			ActivityTool.indent(activity, NewsActivity.class);
			break;
		case R.id.navigation_school_teacher_btn:// 师资队伍
			ActivityTool.indent(activity, TeacherActivity.class);
			break;
		case R.id.navigation_class_album_btn:// 班级相册
			if (classId.intValue() > 0) {
				// Class album and children's works open the same screen; the type and name extras
				// tell them apart.
				Intent intent = new Intent(((Activity) context), ClassAlbumActivity.class);
				intent.putExtra("type", "class_pic");
				intent.putExtra("name", "班级相册");
				context.startActivity(intent);
			} else {
				UIHelper.getInstance().showToast(activity, "未分配班级，不能查看！");
			}
			break;
		case R.id.navigation_class_notice_btn:// 班级公告
			if (classId.intValue() > 0) {
				ActivityTool.indent(activity, NoticeActivity.class);
			} else {
				UIHelper.getInstance().showToast(activity, "未分配班级，不能查看！");
			}
			break;
		case R.id.navigation_child_works_btn:// 幼儿作品
			if (classId.intValue() > 0) {
				Intent intent = new Intent(((Activity) context), ClassAlbumActivity.class);
				intent.putExtra("type", "opus");
				intent.putExtra("name", "幼儿作品");
				context.startActivity(intent);
			} else {
				UIHelper.getInstance().showToast(activity, "未分配班级，不能查看！");
			}
			break;
		case R.id.navigation_week_recipes_btn:// 周食谱
			if (classId.intValue() > 0) {
				ActivityTool.indent(activity, RecipesActivity.class);
			} else {
				UIHelper.getInstance().showToast(activity, "未分配班级，不能查看！");
			}
			break;
		case R.id.navigation_week_course_btn:// 周课程
			if (classId.intValue() > 0) {
				ActivityTool.indent(activity, CourseActivity.class);
			} else {
				UIHelper.getInstance().showToast(activity, "未分配班级，不能查看！");
			}
			break;
		case R.id.navigation_dean_mailbox_btn:// 院长信箱
			// No class is needed here; managers and other users get separate mailbox screens.
			if (AppContext.getInstance().isManager()) {
				ActivityTool.indent(activity, DeanMailboxActivity.class);
			} else {
				ActivityTool.indent(activity, DeanMailboxTeacherActivity.class);
			}
			break;
		default:
			break;
		}
	}
}
