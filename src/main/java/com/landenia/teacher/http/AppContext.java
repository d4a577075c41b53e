/*
 * Application subclass that acts as a process-wide hub. onCreate configures the frame library,
 * records the singleton, sets up the shared image loader and sizes the slider from the screen
 * height. It keeps the logged-in session in a string-keyed map; the query helpers read the token,
 * school id and other fields from that map, and a few chat fields are shared between screens.
 * Static builders produce display options for the image loader. Most other methods wrap static
 * server calls on the value classes: each starts from an empty result, calls the server only when
 * the network check passes, and sends the user to the login screen when the reply's login flag is
 * "0".
 */
package com.landenia.teacher.http;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.graphics.Bitmap;

import com.landenia.teacher.activity.LoginActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.vo.TChildWorks;
import com.landenia.teacher.vo.TClass;
import com.landenia.teacher.vo.TCommunication;
import com.landenia.teacher.vo.TCourse;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.vo.TMailBox;
import com.landenia.teacher.vo.TNews;
import com.landenia.teacher.vo.TNotice;
import com.landenia.teacher.vo.TPatriarch;
import com.landenia.teacher.vo.TRecipes;
import com.landenia.teacher.vo.TSchool;
import com.landenia.teacher.vo.TTalk;
import com.landenia.teacher.vo.TTeacher;
import com.landenia.teacher.vo.TTeacherNotice;
import com.landenia.teacher.vo.TUser;
import com.landenia.teacher.vo.TVersion;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When registered as the application class, Android creates one instance per process before any
 * activity, so instance fields here live as long as the process does.
 */
public class AppContext extends Application {

	/**
	 * Set in onCreate and static, so code without a Context can reach the application through
	 * getInstance.
	 */
	private static AppContext instance;
	/**
	 * Shared loader singleton; initImageLoader must configure it before it displays images, and
	 * onCreate does that.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the last options object built by any static option builder. Each builder overwrites it
	 * and returns the fresh object, so callers should use the return value rather than read this
	 * field.
	 */
	private static DisplayImageOptions options = null;
	/**
	 * Session data under keys such as "token", "schoolId", "teacherId", "classId", "trueName",
	 * "teacherPic" and "teacherType". The query helpers cast each value to String, so a value of
	 * another type causes a ClassCastException when it is read.
	 */
	private Map<String, Object> userMap = new HashMap<String, Object>();
	/**
	 * Slider width in pixels; it is 240 until onCreate replaces it with a quarter of the screen
	 * height.
	 */
	private int sliderViewWidth = 240;
	/**
	 * Chat detail state shared between screens through the application object; the flag starts
	 * true, and the id and type start null until a caller sets them.
	 */
	private boolean chatDetailFlag = true;
	private String chatDetailId;
	private String chatDetailType;

	/**
	 * Runs once when the process starts. The order matters: instance must be set and the loader
	 * initialised before any screen calls getInstance or displays an image.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Initialises the frame library with this application, the dialog theme colour and the
		// custom dialog animation; isNetworkConnected later relies on this FrameConfig instance.
		FrameConfig.getInstance().initialize(this).setThemeColor(Config.DIALOG_THEME_COLOR)
				.setDialogAnimation(R.style.customer_dialog_style);

		instance = this;
		// Uses the application context rather than this, so the loader holds the long-lived
		// context.
		initImageLoader(getApplicationContext());

		int height = getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		// The height is in pixels, so a 1920 pixel tall screen gives a 480 pixel wide slider;
		// integer division drops the remainder, so 1281 gives 320.
		sliderViewWidth = height / 4;
	}
	
	/**
	 * Plain accessors for the chat detail fields; they store and return values without any checks,
	 * so the id and type read null until set.
	 */
	public boolean isChatDetailFlag() {
		return chatDetailFlag;
	}

	public void setChatDetailFlag(boolean chatDetailFlag) {
		this.chatDetailFlag = chatDetailFlag;
	}

	public String getChatDetailId() {
		return chatDetailId;
	}

	public void setChatDetailId(String chatDetailId) {
		this.chatDetailId = chatDetailId;
	}

	public String getChatDetailType() {
		return chatDetailType;
	}

	public void setChatDetailType(String chatDetailType) {
		this.chatDetailType = chatDetailType;
	}

	/**
	 * 返回应用的唯一实例
	 * */
	public static AppContext getInstance() {
		// Returns null if called before onCreate has assigned the instance.
		return instance;
	}

	/**
	 * Returns the height-based value computed in onCreate unless a caller has overridden it
	 * through the setter.
	 */
	public int getSliderViewWidth() {
		return sliderViewWidth;
	}

	public void setSliderViewWidth(int sliderViewWidth) {
		this.sliderViewWidth = sliderViewWidth;
	}

	/**
	 * Returns the live map rather than a copy, so entries a caller puts here are seen at once by
	 * every query helper and server wrapper.
	 */
	public Map<String, Object> getUserMap() {
		return userMap;
	}

	/**
	 * Replaces the whole session. A null map would make every later query helper throw a
	 * NullPointerException when it calls get.
	 */
	public void setUserMap(Map<String, Object> userMap) {
		this.userMap = userMap;
	}

	/**
	 * Must run before the loader displays anything; onCreate calls it once with the application
	 * context.
	 */
	public static void initImageLoader(Context context) {
		// Loader threads run at priority 3 (normal 5 minus 2) so decoding yields to the UI thread.
		// The memory cache keeps one size per image URI. The disk cache is capped at 50 * 1024 *
		// 1024 = 52,428,800 bytes, cache files are named by MD5 hashes, and LIFO order serves the
		// newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheSize(50 * 1024 * 1024)
				// 50 Mb
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Configures the global singleton, which is the same object held in the static imageLoader
		// field.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 获取图片配置项
	 */
	public static DisplayImageOptions getOptions() {
		// Builds options with loading and failure placeholders, memory and disk caching, EXIF
		// orientation handling and RGB_565 bitmaps. RGB_565 uses 2 bytes per pixel instead of 4,
		// so a 1000 by 1000 image takes 2,000,000 bytes rather than 4,000,000.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_image_failure)
				.showImageOnLoading(R.drawable.icon_image_loading)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * 获取图片配置项
	 */
	public static DisplayImageOptions getRoundOptions(int round) {
		// Same settings as getOptions, but images are drawn through RoundedBitmapDisplayer with
		// round as the corner radius in pixels, so round 10 gives 10 pixel corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_image_failure)
				.showImageOnLoading(R.drawable.icon_image_loading)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(round))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * 获取图片配置项
	 */
	public static DisplayImageOptions getNormalOptions() {
		// Minimal options with no placeholder drawables, only caching, EXIF handling and RGB_565,
		// so the view keeps whatever it showed until the image arrives.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * 获取图片配置项
	 */
	public static DisplayImageOptions getLoadingOptions() {
		// Shows the loading drawable while fetching and sets no failure or empty-URI image.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_image_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * Like getOptions, except the caller supplies the failure drawable resource and corners are
	 * fixed at 5 pixels. Images are decoded with a power-of-two sample size, so a large source is
	 * shrunk by 2, 4, 8 and so on toward the target view size before it is held in memory.
	 */
	public static DisplayImageOptions getOptions(int imageOnFial) {
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(imageOnFial)
				.showImageOnLoading(R.drawable.icon_image_loading)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * Empties the memory cache and then the disk cache of the loader passed in, so images
	 * displayed afterwards must be fetched again.
	 */
	public static void clearCache(ImageLoader imageLoader) {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}

	/**
	 * Returns the frame library's connectivity result. When offline it also shows a toast, and
	 * because the toast is posted through the activity's UI thread, this method can be called from
	 * a worker thread. The activity must be non-null whenever the network is down.
	 */
	public boolean isNetworkConnected(final Activity activity) {
        boolean isNet = FrameConfig.getInstance().isNetworkConnected();
        if (!isNet) {
            // runOnUiThread queues the toast when called off the main thread and runs it at once
            // when already on it, so the return value does not wait for the toast.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                	UIHelper.getInstance().showToast(activity, "网络出现异常,请重新设置！");
                }
            });
        }
        return isNet;
    }
	
	/**
	 * Reads the session token stored in userMap after login. Every authenticated wrapper calls
	 * this fresh for each request, so a token replaced in the map takes effect on the next call.
	 */
	public String queryToken() {
		String token = ParamUtil.parseString((String) userMap.get("token"));
		return token;
	}

	public String querySchoolId() {
		String schoolId = ParamUtil.parseString((String) userMap.get("schoolId"));
		// This getter and the session getters after it print the looked-up value to standard
		// output on each call.
		System.out.println("schoolId:" + schoolId);
		return schoolId;
	}

	/**
	 * Same lookup pattern, for the "schoolName" key.
	 */
	public String querySchoolName() {
		String schoolName = ParamUtil.parseString((String) userMap.get("schoolName"));
		System.out.println("schoolName:" + schoolName);
		return schoolName;
	}
	
	/**
	 * Reads the "teacherId" key of the session map.
	 */
	public String queryId() {
		String teacherId = ParamUtil.parseString((String) userMap.get("teacherId"));
		System.out.println("teacherId:" + teacherId);
		return teacherId;
	}
	
	/**
	 * Reads the "classId" key; the patriarch list wrapper does not use it and takes the class id
	 * as a parameter instead.
	 */
	public String queryClassId() {
		String classId = ParamUtil.parseString((String) userMap.get("classId"));
		System.out.println("classId:" + classId);
		return classId;
	}
	
	/**
	 * Reads the "trueName" key of the session map.
	 */
	public String queryUserName() {
		String trueName = ParamUtil.parseString((String) userMap.get("trueName"));
		System.out.println("trueName:" + trueName);
		return trueName;
	}
	
	/**
	 * Reads the "teacherPic" key of the session map.
	 */
	public String queryPic() {
		String teacherPic = ParamUtil.parseString((String) userMap.get("teacherPic"));
		System.out.println("teacherPic:" + teacherPic);
		return teacherPic;
	}
	
	/**
	 * Treats the teacher as a manager only when "teacherType" parses to exactly 1, with 0 passed
	 * as the fallback. So "1" gives true, while "2" or "0" give false.
	 */
	public boolean isManager() {
		Integer teacherType = ParamUtil.parseInteger((String) userMap.get("teacherType"), 0);
		System.out.println("teacherType:" + teacherType);
		return teacherType == 1 ? true : false;
	}
	
	/**
	 * Opens LoginActivity when the reply's login flag, after parsing, equals "0". It neither
	 * clears the session nor finishes the current activity, so the wrapper that called it still
	 * returns the reply to its caller.
	 */
	public void isLogin(Activity activity, String login) {
		if ("0".equals(ParamUtil.parseString(login))) {
			ActivityTool.indent(activity, LoginActivity.class);
		}
	}
	
	/**
	 * Requests version data without a token and without a login check. When offline the caller
	 * gets an empty TVersion, never null.
	 */
	public TVersion queryVersion(Activity activity) {
		TVersion version = new TVersion();
		if (this.isNetworkConnected(activity)) {
			version = TVersion.queryVersion();
		}
		return version;
	}

	/**
	 * Sends the credentials as given; no token is read and isLogin is not called. When offline the
	 * caller gets an empty TUser, so results must be checked by their fields rather than for null.
	 */
	public TUser checkLogin(Activity activity, String userName, String password) {
		TUser user = new TUser();
		if (this.isNetworkConnected(activity)) {
			user = TUser.checkLogin(userName, password);
		}
		return user;
	}

	/**
	 * Pattern shared by the wrappers below: start from an empty object so this layer never returns
	 * null, call the server only when online, then pass the reply's login flag to isLogin. The
	 * page number is forwarded unchanged.
	 */
	public TClass queryClassList(Activity activity, Integer page) {
		TClass tClass = new TClass();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			tClass = TClass.queryClassList(token, page);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * Adds the school id from the session, so the profile requested is always that of the
	 * logged-in school.
	 */
	public TSchool queryProfile(Activity activity) {
		TSchool school = new TSchool();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			String schoolId = this.querySchoolId();
			school = TSchool.queryProfile(token, schoolId);
			isLogin(activity, school.getLogin());
		}
		return school;
	}
	
	/**
	 * Fetches one page of notices with the session token and checks the login flag of the reply.
	 */
	public TNotice queryNoticeList(Activity activity, Integer page) {
		TNotice notice = new TNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TNotice.queryNoticeList(token, page);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Fetches one page of teacher notices. The list of unread ones is a separate wrapper further
	 * down.
	 */
	public TTeacherNotice queryTeacherNoticeList(Activity activity, Integer page) {
		TTeacherNotice notice = new TTeacherNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TTeacherNotice.queryTeacherNoticeList(token, page);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Fetches one page of teachers with the session token.
	 */
	public TTeacher queryTeacherList(Activity activity, Integer page) {
		TTeacher teacher = new TTeacher();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			teacher = TTeacher.queryTeacherList(token, page);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * Fetches a single teacher by id. A redirect to login still returns the reply object to the
	 * caller.
	 */
	public TTeacher queryTeacher(Activity activity, String id) {
		TTeacher teacher = new TTeacher();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			teacher = TTeacher.queryTeacher(token, id);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * The session school id is inserted between name and managerId in the server call, so callers
	 * never pass it. The argument order here differs from that of editClass.
	 */
	public TClass addClass(Activity activity, String name, String managerId, String description, String images) {
		TClass tClass = new TClass();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			String schoolId = this.querySchoolId();
			tClass = TClass.addClass(token, name, schoolId, managerId, description, images);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * Forwards the caller's fields and inserts the session school id right after email. The
	 * positional order must match TTeacher.addTeacher exactly, since every argument is a String
	 * and a swap would still compile.
	 */
	public TTeacher addTeacher(Activity activity, String name, String password,
			String email, String classId, String phone, String nickName,
			String trueName, String birthdayMonth, String birthdayDay,
			String description, String images) {
		TTeacher teacher = new TTeacher();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			String schoolId = this.querySchoolId();
			teacher = TTeacher.addTeacher(token, name, password, email, schoolId, classId, phone, nickName, trueName, birthdayMonth, birthdayDay, description, images);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * Same layout as addTeacher, with the id first, the session school id after email, and state
	 * placed before description.
	 */
	public TTeacher editTeacher(Activity activity, String id, String name, String password,
			String email, String classId, String phone, String nickName,
			String trueName, String birthdayMonth, String birthdayDay,
			String state, String description, String images) {
		TTeacher teacher = new TTeacher();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			String schoolId = this.querySchoolId();
			teacher = TTeacher.editTeacher(token, id, name, password, email, schoolId, classId, phone, nickName, trueName, birthdayMonth, birthdayDay, state, description, images);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * Passes the original, new and confirmation passwords as given; no comparison is made in this
	 * method.
	 */
	public TTeacher passwordTeacher(Activity activity,
			String oriPassword, String newPassword, String confirmPassword) {
		TTeacher teacher = new TTeacher();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			teacher = TTeacher.passwordTeacher(token, oriPassword, newPassword, confirmPassword);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * Uses only the session school id. No token is read and isLogin is not called, so an expired
	 * session does not redirect from here.
	 */
	public TNews queryNewsList(Activity activity, Integer page) {
		TNews news = new TNews();
		if (this.isNetworkConnected(activity)) {
			String schoolId = this.querySchoolId();
			news = TNews.queryNewsList(schoolId, page);
		}
		return news;
	}
	
	/**
	 * Uploads the given files with the token; the returned TImage carries the server's answer and
	 * login flag.
	 */
	public TImage uploadTeacherImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadTeacherImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Fetches the latest recipes entry with the token.
	 */
	public TRecipes queryLastRecipes(Activity activity) {
		TRecipes recipes = new TRecipes();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			recipes = TRecipes.queryLastRecipes(token);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * Same upload flow as uploadTeacherImage, using the news endpoint of TImage.
	 */
	public TImage uploadNewsImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadNewsImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Same upload flow, using the communication endpoint.
	 */
	public TImage uploadCommunicationImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadCommunicationImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Same upload flow, using the class endpoint.
	 */
	public TImage uploadClassImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadClassImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Same upload flow, using the recipes endpoint.
	 */
	public TImage uploadRecipesImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadRecipesImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Same upload flow, using the notice endpoint.
	 */
	public TImage uploadNoticeImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadNoticeImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Same upload flow, using the course endpoint.
	 */
	public TImage uploadCourseImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadCourseImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Same upload flow, using the school endpoint; the school id is not sent here, unlike in
	 * removeSchoolImage.
	 */
	public TImage uploadSchoolImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadSchoolImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Same upload flow, using the teacher notice endpoint.
	 */
	public TImage uploadTeacherNoticeImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadTeacherNoticeImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Takes an in-memory Bitmap rather than a file list and hands it to TImage for upload.
	 */
	public TImage uploadUserAvatar(Activity activity, Bitmap bitmap) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.uploadUserAvatar(token, bitmap);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Adds the session school id. editNews below sends no school id and only identifies the item
	 * by id.
	 */
	public TNews addNews(Activity activity, String title, String content, String images) {
		TNews news = new TNews();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			String schoolId = this.querySchoolId();
			news = TNews.addNews(token, schoolId, title, content, images);
			isLogin(activity, news.getLogin());
		}
		return news;
	}
	
	/**
	 * Sends the id and new fields with the token; no school id is included.
	 */
	public TNews editNews(Activity activity, String id, String title, String content, String images) {
		TNews news = new TNews();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			news = TNews.editNews(token, id, title, content, images);
			isLogin(activity, news.getLogin());
		}
		return news;
	}
	
	/**
	 * Fetches one news item with the token. By contrast, the news list needs no token.
	 */
	public TNews queryNews(Activity activity, String id) {
		TNews news = new TNews();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			news = TNews.queryNews(token, id);
			isLogin(activity, news.getLogin());
		}
		return news;
	}
	
	/**
	 * Fetches one notice by id.
	 */
	public TNotice queryNotice(Activity activity, String id) {
		TNotice notice = new TNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TNotice.queryNotice(token, id);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Fetches one teacher notice by id. readNotice is the separate call that marks one as read.
	 */
	public TTeacherNotice queryTeacherNotice(Activity activity, String id) {
		TTeacherNotice notice = new TTeacherNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TTeacherNotice.queryTeacherNotice(token, id);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Fetches one class by id.
	 */
	public TClass queryClass(Activity activity, String id) {
		TClass tClass = new TClass();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			tClass = TClass.queryClass(token, id);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * Fetches one page of recipes.
	 */
	public TRecipes queryRecipesList(Activity activity, Integer page) {
		TRecipes recipes = new TRecipes();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			recipes = TRecipes.queryRecipesList(token, page);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * Fetches one recipes entry by id.
	 */
	public TRecipes queryRecipes(Activity activity, String id) {
		TRecipes recipes = new TRecipes();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			recipes = TRecipes.queryRecipes(token, id);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * The type string is forwarded unchanged and selects which communication list the server
	 * returns.
	 */
	public TCommunication queryCommunicationList(Activity activity, String type, Integer page) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.queryCommunicationList(token, type, page);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Posts a communication of the given type. The images string is forwarded as given.
	 */
	public TCommunication addCommunication(Activity activity, String type, String content, String images) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.addCommunication(token, type, content, images);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Adds a praise to the circle item identified by circleId.
	 */
	public TCommunication okPraise(Activity activity, String circleId) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.okPraise(token, circleId);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Delegates to TCommunication.canclePraise with the same token and circle id as okPraise.
	 */
	public TCommunication cancelPraise(Activity activity, String circleId) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.canclePraise(token, circleId);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Posts a comment on a circle item. joinId and joinType are forwarded unchanged.
	 */
	public TCommunication addCommunicationEval(Activity activity, String circleId, String content,
			String joinId, String joinType) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.addCommunicationEval(token, circleId, content, joinId, joinType);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Adds a recipes entry. No school id is sent, unlike addNews.
	 */
	public TRecipes addRecipes(Activity activity, String title, String content, String images) {
		TRecipes recipes = new TRecipes();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			recipes = TRecipes.addRecipes(token, title, content, images);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * Edits a recipes entry by id with the new title, content and images.
	 */
	public TRecipes editRecipes(Activity activity, String id, String title, String content, String images) {
		TRecipes recipes = new TRecipes();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			recipes = TRecipes.editRecipes(token, id, title, content, images);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * Adds a notice with the token only.
	 */
	public TNotice addNotice(Activity activity, String title, String content, String images) {
		TNotice notice = new TNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TNotice.addNotice(token, title, content, images);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Edits a notice by id.
	 */
	public TNotice editNotice(Activity activity, String id, String title, String content, String images) {
		TNotice notice = new TNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TNotice.editNotice(token, id, title, content, images);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * isRemsg and hidden are forwarded as strings without interpretation. The teacher variant
	 * below calls a separate TMailBox method with the same arguments.
	 */
	public TMailBox addMailBox(Activity activity, String id, String isRemsg, String hidden, String title, String content) {
		TMailBox mailBox = new TMailBox();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			mailBox = TMailBox.addMailBox(token, id, isRemsg, hidden, title, content);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}
	
	/**
	 * Same arguments as addMailBox, sent to TMailBox.addTeacherMailBox.
	 */
	public TMailBox addTeacherMailBox(Activity activity, String id, String isRemsg, String hidden, String title, String content) {
		TMailBox mailBox = new TMailBox();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			mailBox = TMailBox.addTeacherMailBox(token, id, isRemsg, hidden, title, content);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}
	
	/**
	 * Fetches one mailbox entry by id.
	 */
	public TMailBox queryMailBox(Activity activity, String id) {
		TMailBox mailBox = new TMailBox();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			mailBox = TMailBox.queryMailBox(token, id);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}
	
	/**
	 * Fetches one teacher mailbox entry by id.
	 */
	public TMailBox queryTeacherMailBox(Activity activity, String id) {
		TMailBox mailBox = new TMailBox();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			mailBox = TMailBox.queryTeacherMailBox(token, id);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}
	
	/**
	 * startTime and endTime are forwarded as strings, so their format is whatever the caller
	 * supplies.
	 */
	public TCourse addCourse(Activity activity, String title, String content, String startTime, String endTime, String images) {
		TCourse course = new TCourse();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			course = TCourse.addCourse(token, title, content, startTime, endTime, images);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Edits a course by id. The time strings are forwarded as for addCourse.
	 */
	public TCourse editCourse(Activity activity, String id, String title, String content, String startTime, String endTime, String images) {
		TCourse course = new TCourse();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			course = TCourse.editCourse(token, id, title, content, startTime, endTime, images);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Fetches one page of courses.
	 */
	public TCourse queryCourseList(Activity activity, Integer page) {
		TCourse course = new TCourse();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			course = TCourse.queryCourseList(token, page);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Fetches one course by id.
	 */
	public TCourse queryCourse(Activity activity, String id) {
		TCourse course = new TCourse();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			course = TCourse.queryCourse(token, id);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Takes no page, so the server decides how many unread items to return.
	 */
	public TCommunication queryUnreadCommunicationList(Activity activity) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.queryUnreadCommunicationList(token);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Fetches only the unread total, in the same TCommunication type as the list.
	 */
	public TCommunication queryUnreadCommunicationTotal(Activity activity) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.queryUnreadCommunicationTotal(token);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Fetches one page of child works.
	 */
	public TChildWorks queryChildWorksList(Activity activity, Integer page) {
		TChildWorks work = new TChildWorks();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			work = TChildWorks.queryChildWorksList(token, page);
			isLogin(activity, work.getLogin());
		}
		return work;
	}
	
	/**
	 * Fetches one child work by id.
	 */
	public TChildWorks queryChildWorks(Activity activity, String id) {
		TChildWorks work = new TChildWorks();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			work = TChildWorks.queryChildWorks(token, id);
			isLogin(activity, work.getLogin());
		}
		return work;
	}
	
	/**
	 * Fetches one communication by id.
	 */
	public TCommunication queryCommunication(Activity activity, String id) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.queryCommunication(token, id);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Removes an image from a course; both the owner id and the image id come from the caller.
	 */
	public TImage removeCourseImage(Activity activity, String courseId, String imageId) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.removeCourseImage(token, courseId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes an image from a teacher record.
	 */
	public TImage removeTeacherImage(Activity activity, String teacherId, String imageId) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.removeTeacherImage(token, teacherId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * The only remove-image wrapper that takes its owner id from the session rather than from a
	 * parameter.
	 */
	public TImage removeSchoolImage(Activity activity, String imageId) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			String schoolId = this.querySchoolId();
			image = TImage.removeSchoolImage(token, schoolId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes an image from a news item.
	 */
	public TImage removeNewsImage(Activity activity, String newsId, String imageId) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.removeNewsImage(token, newsId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes an image from a notice.
	 */
	public TImage removeNoticeImage(Activity activity, String noticeId, String imageId) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.removeNoticeImage(token, noticeId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes an image from a teacher notice.
	 */
	public TImage removeTeacherNoticeImage(Activity activity, String noticeId, String imageId) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.removeTeacherNoticeImage(token, noticeId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes an image from a recipes entry.
	 */
	public TImage removeRecipesImage(Activity activity, String recipesId, String imageId) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.removeRecipesImage(token, recipesId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes an image from a class.
	 */
	public TImage removeClassImage(Activity activity, String classId, String imageId) {
		TImage image = new TImage();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			image = TImage.removeClassImage(token, classId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Here managerId comes before name in both the parameters and the server call, the reverse of
	 * the order addClass uses.
	 */
	public TClass editClass(Activity activity, String id, String managerId, String name, String description, String images) {
		TClass tClass = new TClass();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			tClass = TClass.editClass(token, id, managerId, name, description, images);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * Uses the classId parameter rather than the class id stored in the session.
	 */
	public TPatriarch queryPatriarchList(Activity activity, String classId, Integer page) {
		TPatriarch patriarch = new TPatriarch();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			patriarch = TPatriarch.queryPatriarchList(token, classId, page);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
	
	/**
	 * Creates a patriarch record with the given name, password and true name.
	 */
	public TPatriarch addPatriarch(Activity activity, String name, String password, String trueName) {
		TPatriarch patriarch = new TPatriarch();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			patriarch = TPatriarch.addPatriarch(token, name, password, trueName);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
	
	/**
	 * Edits a patriarch record by id.
	 */
	public TPatriarch editPatriarch(Activity activity, String id, String name, String password, String trueName) {
		TPatriarch patriarch = new TPatriarch();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			patriarch = TPatriarch.editPatriarch(token, id, name, password, trueName);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
	
	/**
	 * Sends a single File rather than a list, along with title and content.
	 */
	public TChildWorks addChildWorks(Activity activity, String title, String content, File file) {
		TChildWorks work = new TChildWorks();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			work = TChildWorks.addChildWorks(token, title, content, file);
			isLogin(activity, work.getLogin());
		}
		return work;
	}
	
	/**
	 * Adds the session school id, so only the logged-in school is edited.
	 */
	public TSchool editSchool(Activity activity, String name, String owner, String manager, String managerPhone,
			String address, String description, String images) {
		TSchool school = new TSchool();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			String schoolId = this.querySchoolId();
			school = TSchool.editSchool(token, schoolId, name, owner, manager, managerPhone, address, description, images);
			isLogin(activity, school.getLogin());
		}
		return school;
	}
	
	/**
	 * Fetches one page of mailbox entries.
	 */
	public TMailBox queryMailBoxList(Activity activity, Integer page) {
		TMailBox mailBox = new TMailBox();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			mailBox = TMailBox.queryMailBoxList(token, page);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}
	
	/**
	 * Fetches one page of teacher mailbox entries.
	 */
	public TMailBox queryTeacherMailBoxList(Activity activity, Integer page) {
		TMailBox mailBox = new TMailBox();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			mailBox = TMailBox.queryTeacherMailBoxList(token, page);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}
	
	/**
	 * Removes a class by id; the returned object carries the server reply.
	 */
	public TClass removeClass(Activity activity, String id) {
		TClass tClass = new TClass();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			tClass = TClass.removeClass(token, id);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * Removes a news item by id.
	 */
	public TNews removeNews(Activity activity, String id) {
		TNews news = new TNews();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			news = TNews.removeNews(token, id);
			isLogin(activity, news.getLogin());
		}
		return news;
	}
	
	/**
	 * Removes a teacher by id.
	 */
	public TTeacher removeTeacher(Activity activity, String id) {
		TTeacher teacher = new TTeacher();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			teacher = TTeacher.removeTeacher(token, id);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * Removes a patriarch by id.
	 */
	public TPatriarch removePatriarch(Activity activity, String id) {
		TPatriarch patriarch = new TPatriarch();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			patriarch = TPatriarch.removePatriarch(token, id);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
	
	/**
	 * Removes a notice by id.
	 */
	public TNotice removeNotice(Activity activity, String id) {
		TNotice notice = new TNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TNotice.removeNotice(token, id);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Removes a teacher notice by id.
	 */
	public TTeacherNotice removeTeacherNotice(Activity activity, String id) {
		TTeacherNotice notice = new TTeacherNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TTeacherNotice.removeTeacherNotice(token, id);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Removes a child work by id.
	 */
	public TChildWorks removeChildWorks(Activity activity, String id) {
		TChildWorks childWorks = new TChildWorks();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			childWorks = TChildWorks.removeChildWorks(token, id);
			isLogin(activity, childWorks.getLogin());
		}
		return childWorks;
	}
	
	/**
	 * Removes a recipes entry by id.
	 */
	public TRecipes removeRecipes(Activity activity, String id) {
		TRecipes recipes = new TRecipes();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			recipes = TRecipes.removeRecipes(token, id);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * Removes a course by id.
	 */
	public TCourse removeCourse(Activity activity, String id) {
		TCourse course = new TCourse();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			course = TCourse.removeCourse(token, id);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Removes a mailbox entry by id.
	 */
	public TMailBox removeMailBox(Activity activity, String id) {
		TMailBox mailBox = new TMailBox();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			mailBox = TMailBox.removeMailBox(token, id);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}
	
	/**
	 * Removes a communication by id. Its comments have their own remove wrapper below.
	 */
	public TCommunication removeCommunication(Activity activity, String id) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.removeCommunication(token, id);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Removes one comment by its own id; no circle id is passed.
	 */
	public TCommunication removeCommunicationEval(Activity activity, String id) {
		TCommunication communication = new TCommunication();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			communication = TCommunication.removeCommunicationEval(token, id);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Fetches the conversation list with the token only.
	 */
	public TTalk queryTalkList(Activity activity) {
		TTalk tTalk = new TTalk();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			tTalk = TTalk.queryTalkList(token);
			isLogin(activity, tTalk.getLogin());
		}
		return tTalk;
	}
	
	/**
	 * Fetches conversations with unread messages.
	 */
	public TTalk queryUnreadTalkList(Activity activity) {
		TTalk tTalk = new TTalk();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			tTalk = TTalk.queryUnreadTalkList(token);
			isLogin(activity, tTalk.getLogin());
		}
		return tTalk;
	}
	
	/**
	 * The id and type are forwarded with the page number to select one conversation's messages.
	 */
	public TTalk queryTalkDetailList(Activity activity, String id, String type, Integer page) {
		TTalk tTalk = new TTalk();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			tTalk = TTalk.queryTalkDetailList(token, id, type, page);
			isLogin(activity, tTalk.getLogin());
		}
		return tTalk;
	}
	
	/**
	 * Sends a message to the conversation given by id and type. The chat detail fields of this
	 * class are not read here.
	 */
	public TTalk addTalk(Activity activity, String id, String type, String message) {
		TTalk tTalk = new TTalk();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			tTalk = TTalk.addTalk(token, id, type, message);
			isLogin(activity, tTalk.getLogin());
		}
		return tTalk;
	}
	
	/**
	 * Adds a teacher notice with the token only.
	 */
	public TTeacherNotice addTeacherNotice(Activity activity, String title, String content, String images) {
		TTeacherNotice notice = new TTeacherNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TTeacherNotice.addTeacherNotice(token, title, content, images);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Edits a teacher notice by id.
	 */
	public TTeacherNotice editTeacherNotice(Activity activity, String id, String title, String content, String images) {
		TTeacherNotice notice = new TTeacherNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TTeacherNotice.editTeacherNotice(token, id, title, content, images);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Fetches one page of unread teacher notices.
	 */
	public TTeacherNotice queryUnreadTeacherNoticeList(Activity activity, Integer page) {
		TTeacherNotice notice = new TTeacherNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TTeacherNotice.queryUnreadTeacherNoticeList(token, page);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Sends the notice id to the server through TTeacherNotice.readNotice.
	 */
	public TTeacherNotice readNotice(Activity activity, String id) {
		TTeacherNotice notice = new TTeacherNotice();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			notice = TTeacherNotice.readNotice(token, id);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Fetches one patriarch by id and, like the other wrappers, returns an empty object when
	 * offline.
	 */
	public TPatriarch queryPatriarch(Activity activity, String id) {
		TPatriarch patriarch = new TPatriarch();
		if (this.isNetworkConnected(activity)) {
			String token = this.queryToken();
			patriarch = TPatriarch.queryPatriarch(token, id);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
	
}
