/*
 * Presents a full-screen dialog that lets the user pick images stored on the device, grouped by
 * parent folder, and passes the chosen paths to a callback. It can also launch the camera and the
 * crop screen, and it decodes downsampled bitmaps. doPickPhotoAction stores the context, the limit
 * and the callback, then restarts the all-images loader. onLoadFinished turns the cursor rows into
 * folder groups and builds the dialog once. Inside the dialog, the confirm button sends the
 * adapter's selected paths to doCall, and the folder chooser swaps the grid's list in place.
 */
package android.frame.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.frame.config.FrameConfig;
import android.frame.drawable.ShapeDrawable;
import android.frame.widget.UIHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class  CameraUtil implements LoaderManager.LoaderCallbacks<Cursor> {
	LoaderManager manager=null;
	/**
	 * Set by getInstance and handed to the adapter, so the adapter works with the most recently
	 * created instance.
	 */
	private static CameraUtil cameraUtil=null;
	private Context context;
	/** 如果打开相机选择相片,设置打开相机的回调路径 */
	public static String DO_TAKE_PHOTO_FILE_PATH = "";
	/** 打开照相选择相片时的tag */
	public static final int CAMERA_REQUEST_TAKEPHOTO = 1;
	/** 打开裁剪时的tag */
	public static final int CAMERA_REQUEST_CUT = 3;
	/**
	 * Built on the first finished load. While it is non-null, alertDialogBuilder does nothing, so
	 * later loads on the same instance neither rebuild nor refresh the grid.
	 */
	AlertDialog alertDialog=null;
	
	/**
	 * Shared by the confirm listener, which reads its selectMap, and the folder chooser, which
	 * refreshes it.
	 */
	AlbumAdapter adapter;
	
	/** 查询本地所有图片 */
	private static final int LOADER_ALL = 0;
	/** 按相册路径查询图片 */
	private static final int LOADER_CATEGORY = 2;
	/**
	 * Set once a non-empty cursor has been grouped. Later loads skip grouping, so mResultFolder
	 * keeps the folders from that first load.
	 */
	private boolean hasFolderGened = false;
	/**
	 * Folders appear in the order their first image shows up in the newest-first cursor. Lookup
	 * uses contains and indexOf, so grouping depends on how AlbumFolder compares.
	 */
	private ArrayList<AlbumFolder> mResultFolder=new ArrayList<AlbumFolder>();
	/**
	 * The backing list given to the adapter. The folder chooser clears and refills this same
	 * object, so the adapter sees the change after notifyDataSetChanged.
	 */
	private List<AlbumImage> imageList=new ArrayList<AlbumImage>();
	/**
	 * Other code reads these by index: 0 is the path, 1 the name, 2 the date added. Reordering
	 * them changes the sort column and the LIKE filter column.
	 */
	private final String[] IMAGE_PROJECTION={
			MediaStore.Images.Media.DATA,//图片路径
			MediaStore.Images.Media.DISPLAY_NAME,//图片文件名
			MediaStore.Images.ImageColumns.DATE_ADDED,//图片时间
			MediaStore.Images.ImageColumns._ID//图片ID
	};
	
	private CameraCallBack cameraCallBack=null;
	/**
	 * Defaults to 6, is overwritten by doPickPhotoAction, and is passed through to the adapter.
	 */
	private int selectedTotal=6;
	
	/**
	 * Each call creates a fresh object and overwrites the static field, so folder state, the
	 * dialog and the callback are not carried between calls.
	 */
	public static CameraUtil getInstance(){
		cameraUtil=new CameraUtil();
		return cameraUtil;
	}
	

	/**选择照片方法**/
	public void doPickPhotoAction(Context context,int selectedTotal,CameraCallBack cameraCallBack) {
		// The context must be an Activity, because it is cast to one here and again when the
		// dialog measures the screen.
		this.context=context;
		this.selectedTotal=selectedTotal;
		this.cameraCallBack=cameraCallBack;
		((Activity) context).getLoaderManager().restartLoader(LOADER_ALL, null, this);
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// 创建一个数据加载器
		CursorLoader cursorLoaderall=null;
		CursorLoader cursorLoadercategory=null;
		// LOADER_ALL queries every external image, newest first. LOADER_CATEGORY needs args
		// containing "path": for "/sdcard/DCIM" it selects rows whose DATA contains that text. Any
		// other id returns null.
		if(id==LOADER_ALL){
			cursorLoaderall=new CursorLoader(context,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_PROJECTION,//查询的列
					null,//查询的条件
					null,//查询的参数
					IMAGE_PROJECTION[2] + " DESC");//排序方式
			return cursorLoaderall;
		}else if(id==LOADER_CATEGORY){
			cursorLoadercategory=new CursorLoader(context,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_PROJECTION,//查询的列
					IMAGE_PROJECTION[0] + " like '%" + args.getString("path") + "%'", //查询的条件
					null,//查询的参数
					IMAGE_PROJECTION[2] + " DESC");//排序方式
			return cursorLoadercategory;
		}
		return null;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Starts with an entry whose path and name are empty, then adds one entry per cursor row.
		List<AlbumImage> result=new ArrayList<AlbumImage>();
		/**----------------------------开始写自定义的逻辑逻辑------------------------------------**/

        // 增加一个作为拍照
		String imgpath = "";
        String imgname = "";
        long time=System.currentTimeMillis();
        // An entry with an empty path and name stands for the take-photo cell rather than a stored
        // image.
        AlbumImage albumImage=new AlbumImage(imgpath, imgname, time);
        result.add(albumImage);

		if (data != null) {
			int count = data.getCount();
			if (count > 0) {
				// The count check guards moveToFirst, so an empty cursor adds nothing and leaves
				// hasFolderGened false, letting a later load do the grouping.
				data.moveToFirst();
				do {
					//获取图片路径
					String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
					//获取图片名称
					String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
					//获取图片时间
					long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

					AlbumImage image=new AlbumImage(path, name, dateTime);
					result.add(image);
					if(!hasFolderGened){
						//获取相册文件夹
						File folderFile = new File(path).getParentFile();
						AlbumFolder folder=new AlbumFolder();
						folder.name = folderFile.getName();
						folder.path = folderFile.getAbsolutePath();
						// The cursor is newest first, so the image that creates a folder, which
						// becomes its cover, is that folder's newest image.
						folder.cover = image;
						if(!mResultFolder.contains(folder)){
							List<AlbumImage> imageList = new ArrayList<AlbumImage>();
							imageList.add(image);
							folder.images = imageList;
							mResultFolder.add(folder);
						}else{
							// An existing folder gets the image appended, which keeps each
							// folder's list newest first.
							AlbumFolder f=mResultFolder.get(mResultFolder.indexOf(folder));
							f.images.add(image);
						}
					}
				} while (data.moveToNext());
				hasFolderGened = true;
			}
		}

		/**----------------------------获取数据结束------------------------------------**/
		
		alertDialogBuilder();
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
	
	
	
	/**
	 * The dialog is shown first; its window is then set to full size at the top and filled with a
	 * vertical layout: header, a 1px divider, then the grid.
	 */
	private void alertDialogBuilder(){
		if(alertDialog==null){
			Integer dialogAnimation=FrameConfig.getInstance().getDialogAnimation();
			alertDialog=new AlertDialog.Builder(context).create();
			alertDialog.show();
			//点击边框以外可关闭弹框
			alertDialog.setCanceledOnTouchOutside(true);
			final Window window=alertDialog.getWindow();
			if(dialogAnimation!=null){
				window.setWindowAnimations(dialogAnimation);
			}
			// 顶部显示
			window.setGravity(Gravity.TOP);
			// 设置宽高
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			//获取屏幕很宽高
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The header row is one eleventh of the screen height; for example, a 2200px-tall
			// screen gives a 220px header.
			int itemHeight=dm.heightPixels/11;
			
			//自定义boder的对象
			ShapeDrawable shapeDrawable=new ShapeDrawable(true);
			android.widget.LinearLayout.LayoutParams mainlayoutparams=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout mainlayout=new LinearLayout(context);
			mainlayout.setOrientation(LinearLayout.VERTICAL);
			mainlayout.setBackgroundColor(Color.WHITE);
			//将子布局添加到父布局上
			window.addContentView(mainlayout,mainlayoutparams);
			
			android.widget.LinearLayout.LayoutParams headerparams=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
			//标题的头
			RelativeLayout headerlayout=new RelativeLayout(context);
			headerlayout.setLayoutParams(headerparams);
			mainlayout.addView(headerlayout, headerparams);
			
			RelativeLayout.LayoutParams cancelparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			//左边布局
			cancelparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			RelativeLayout.LayoutParams okparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			//右边布局
			okparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			// The title view spans the header with its text centred. The cancel and confirm views
			// are added after it, so they sit above it at the left and right.
			RelativeLayout.LayoutParams allparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			//居中
			allparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP);
			allparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			final TextView albumBtn=new TextView(context);
			albumBtn.setTextSize(18);
			albumBtn.setText("全部");
			albumBtn.setTextColor(Color.GRAY);
			albumBtn.setGravity(Gravity.CENTER);
			albumBtn.setPadding(20, 0, 20,0);
			headerlayout.addView(albumBtn,allparams);
			
			final TextView cancelBtn=new TextView(context);
			cancelBtn.setTextSize(18);
			cancelBtn.setText("取消");
			cancelBtn.setTextColor(Color.GRAY);
			cancelBtn.setGravity(Gravity.CENTER);
			cancelBtn.setPadding(20, 0, 20,0);
			cancelBtn.setBackgroundColor(Color.WHITE);
			headerlayout.addView(cancelBtn,cancelparams);
			
			TextView okBtn=new TextView(context);
			okBtn.setTextSize(18);
			okBtn.setText("确定");
			okBtn.setTextColor(Color.WHITE);
			okBtn.setGravity(Gravity.CENTER);
			okBtn.setPadding(20, 10, 20,10);
			okBtn.setBackgroundColor(Color.WHITE);
			okBtn.setBackgroundDrawable(shapeDrawable);
			
			RelativeLayout.LayoutParams paramsnop=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsnop.addRule(RelativeLayout.CENTER_VERTICAL);
			
			// The wrapper centres okBtn vertically and is the view that receives confirm clicks.
			final RelativeLayout okLayout=new RelativeLayout(context);
			okLayout.addView(okBtn,paramsnop);
			
			okparams.setMargins(0, 0, 20, 0);
			headerlayout.addView(okLayout,okparams);
			
			android.widget.LinearLayout.LayoutParams linelayoutparams=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			LinearLayout linelayout=new LinearLayout(context);
			linelayout.setBackgroundColor(0xffebebeb);
			mainlayout.addView(linelayout, linelayoutparams);
			
			android.widget.LinearLayout.LayoutParams viewparams=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			viewparams.setMargins(10, 10, 10, 10);
			
			GridView gridView=new GridView(context);
			gridView.setNumColumns(3);
			gridView.setHorizontalSpacing(10);//GridView图片水平间距
			gridView.setVerticalSpacing(10);//GridView图片垂直间距
			gridView.setClipToPadding(false);
			mainlayout.addView(gridView, viewparams);
			
			// The grid begins with an empty-path entry, matching the one onLoadFinished puts
			// first, and is followed by every folder's images in folder order.
			AlbumImage albumImage=new AlbumImage("", "", System.currentTimeMillis());
	        imageList.add(albumImage);
			for(AlbumFolder floderItem:mResultFolder){
				imageList.addAll(floderItem.images);
			}
			
			adapter=new AlbumAdapter(context,imageList,okBtn,alertDialog,cameraUtil,selectedTotal);
			
			
			
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			
			
			//确定按钮
			okLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the map's values are used, taken as the selected paths; their order
					// follows the map's iteration order.
					Map<String,String> selectMap = adapter.selectMap;
					List<String> data=new ArrayList<String>();
					for(String key:selectMap.keySet()){
						data.add(selectMap.get(key));
					}
					System.out.println(data.size());
					// With nothing selected, the dialog stays open and a toast asks for at least
					// one image.
					if(data.size()>0){
						alertDialog.dismiss();
						doCall(data);
					}else{
						UIHelper.getInstance().showToast(context, "请至少选择一张图片");
					}
					
				}
			});
			
			
			albumBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
					builder.setTitle("选择一个相册");
					// Labels follow mResultFolder order, such as "Camera (12)", so the clicked
					// index maps straight back to its folder.
					String[] list=new String[mResultFolder.size()];
					int i=0;
					for(AlbumFolder f:mResultFolder){
						list[i]=f.name+" ("+f.images.size()+")";
						i++;
					}
					builder.setItems(list, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list is rebuilt in place, with the empty entry first and then
							// only the chosen folder's images. The header then shows that folder's
							// name.
							imageList.clear();
							AlbumImage albumImage=new AlbumImage("", "", System.currentTimeMillis());
							imageList.add(albumImage);
							AlbumFolder floderItem=mResultFolder.get(which);
							imageList.addAll(floderItem.images);
							adapter.notifyDataSetChanged();
							albumBtn.setText(floderItem.name);
						}
					});
					builder.show();
				}
			});
		}
		
	}
	
	/**
	 * 剪裁图片 　
	 */
	public static void doCropPhoto(Activity context, String path) {
		File file = new File(path);
		if(file==null){
			Toast.makeText(context, "图片读取失败,无法裁剪", Toast.LENGTH_LONG).show();
		}else{
			Uri inputUri = Uri.fromFile(file);
			// Requests a 1:1 crop scaled to 300 by 300, with the bitmap returned in the result
			// extras. The calling Activity receives it under CAMERA_REQUEST_CUT and can pass the
			// Intent to returnCropPhoto.
			Intent camerintent = new Intent("com.android.camera.action.CROP");
			camerintent.setDataAndType(inputUri, "image/*");
			camerintent.putExtra("crop", "true");
			camerintent.putExtra("aspectX", 1);
			camerintent.putExtra("aspectY", 1);
			camerintent.putExtra("outputX", 300);
			camerintent.putExtra("outputY", 300);
			camerintent.putExtra("return-data", true);
			camerintent.putExtra("noFaceDetection", true);
			// Some devices have no activity for this non-public action.
			try {
				context.startActivityForResult(camerintent, CAMERA_REQUEST_CUT);
			} catch (Exception e) {
				Toast.makeText(context, "找不到裁剪程序", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 回收裁剪好的图片信息
	 */
	public static Drawable returnCropPhoto(Intent data) {
		Drawable photo = null;
		// Returns null when the result has no extras. Otherwise it wraps the "data" bitmap set by
		// the crop request.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photoBitmap = extras.getParcelable("data");
			photo = new BitmapDrawable(photoBitmap);
		}
		return photo;
	}

	/**
	 * 打开照相页
	 */
	public void doTakePhoto(Activity context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The camera writes to the EXTRA_OUTPUT file, so the path is kept in the static field
			// for the caller to read when the CAMERA_REQUEST_TAKEPHOTO result arrives.
			DO_TAKE_PHOTO_FILE_PATH = getPhotoFileName();
			try {
				Intent camerintent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(new File(DO_TAKE_PHOTO_FILE_PATH));
				camerintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				context.startActivityForResult(camerintent,
						CAMERA_REQUEST_TAKEPHOTO);
			} catch (Exception e) {
				Toast.makeText(context, "找不到照相设备", Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(context, "没有找到SD卡或者正在使用请关闭usb连接模式",
					Toast.LENGTH_LONG).show();
		}

	}

	
	/** 提供一个静态方式，可以统一调用该段代码生成bitmap，免去OOM **/
	public static Bitmap decodeBitmap(String path) {
		// The first decode reads only the image bounds. The second decodes with a sample size
		// equal to the shorter side divided by 100, truncated. For 4000x3000 that is 30, which
		// BitmapFactory rounds down to a power of two, 16.
		int newWidth = 100;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);

		try {
			opts.inJustDecodeBounds = false;
			final float realWidth = opts.outWidth;
			final float realHeight = opts.outHeight;
			int size = 1;
			// 按较短边计算缩放比例
			if (realWidth > newWidth || realHeight > newWidth) {
				if (realHeight < realWidth)
					size = (int) (realHeight / newWidth);
				else
					size = (int) (realWidth / newWidth);
			}
			// A thin image such as 150x50 gives 50/100 = 0, so the size is raised to 1 to keep
			// full resolution.
			if (size <= 0)
				size = 1;
			opts.inSampleSize = size;
			bmp = BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			return bmp;
		}
		return bmp;
	}

	/** 生成相片名称，加上以当前时间命名生成建文件夹和拍照回来的相片都使用该命名规则 **/
	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name is IMG_ followed by the date and time to the second, in the default locale and
		// time zone, so two shots in the same second get the same path.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return Environment.getExternalStorageDirectory()+"/"+dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * Uses the callback stored by doPickPhotoAction, so that method must have run on this instance
	 * first.
	 */
	public void doCall(List<String> data){
		cameraCallBack.method(data);
	}

}
