/*
 * Offers a bottom-anchored dialog for choosing a photo from the gallery or the camera, launches
 * those apps and a crop app with startActivityForResult, and helps read what they return.
 * doPickPhotoAction builds the dialog and hands each choice to doPickPhotoFromGallery or
 * doTakePhoto. Results come back to the activity's onActivityResult tagged with the request codes
 * below. A camera photo is written to the shared tmpFilePath, getPickPhotoPath turns a gallery
 * result into a file path, returnCropPhoto reads the bitmap from a crop result, and decodeBitmap
 * loads a downsampled bitmap from a path.
 */
package android.frame.tmp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.frame.drawable.ShapeDrawable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraTool {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult receives the same value,
	 * which tells it which launch has returned.
	 */
	public final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	public final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	public final static int PHOTO_REQUEST_CUT = 3;// 裁剪

	/**
	 * Built once when the class loads, so every doTakePhoto call in the same process asks the
	 * camera to write to this one file, named IMG_yyyyMMdd_HHmmss.jpg in the root of external
	 * storage.
	 */
	public static String tmpFilePath = Environment.getExternalStorageDirectory() + "/" + getPhotoFileName();

	public static void doPickPhotoAction(final Activity context) {
		// The dialog is shown before its window is moved to the bottom, stretched to full width
		// and given its layout, so these changes apply to the window it has already built.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.FILL_PARENT,    
				LayoutParams.WRAP_CONTENT);

		LinearLayout layout = new LinearLayout(context);  
  
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,    
		        LinearLayout.LayoutParams.WRAP_CONTENT);    
  
		layout.setPadding(10, 10, 10, 10);

		layout.setOrientation(LinearLayout.VERTICAL);  
  
		LinearLayout.LayoutParams mBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,    
		        LinearLayout.LayoutParams.WRAP_CONTENT);    
		mBtnParams.setMargins(10, 10, 10, 10);  
		
		// This one ShapeDrawable instance is later set as the background of all three buttons,
		// replacing the white colour each button is first given.
		ShapeDrawable shapeDrawable = new ShapeDrawable(true);
  
		    // 定义按钮一    
		Button mButtonPortrait = new Button(context);    
		mButtonPortrait.setBackgroundColor(Color.WHITE);    
		mButtonPortrait.setTextSize(16);    
		mButtonPortrait.setText("从相册中选择");  
		mButtonPortrait.setTextColor(Color.BLACK);   
		layout.addView(mButtonPortrait, mBtnParams);    
  
		    // 定义按钮二    
		Button mButtonCamera = new Button(context);    
		mButtonCamera.setBackgroundColor(Color.WHITE);    
		mButtonCamera.setTextSize(16);    
		mButtonCamera.setText("拍照");  
		mButtonCamera.setTextColor(Color.BLACK);   
		layout.addView(mButtonCamera, mBtnParams);    
  
		    // 定义按钮三    
		Button mButtoncancel = new Button(context);    
		mButtoncancel.setBackgroundColor(Color.WHITE);    
		mButtoncancel.setTextSize(16);    
		mButtoncancel.setText("取消");  
		mButtoncancel.setTextColor(Color.BLACK);  
		layout.addView(mButtoncancel, mBtnParams);    
		mButtonPortrait.setBackgroundDrawable(shapeDrawable);  
		mButtonCamera.setBackgroundDrawable(shapeDrawable);  
		mButtoncancel.setBackgroundDrawable(shapeDrawable);  
		window.addContentView(layout, layoutParams);  
		// Each choice dismisses the dialog before it launches anything, so the dialog is gone when
		// the other activity comes up; cancel only dismisses.
		mButtonPortrait.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doPickPhotoFromGallery(context);
			}
			
		});
		
		mButtonCamera.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doTakePhoto(context);
			}
			
		});
		
		mButtoncancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
			
		});
	}

	/*
	 * 从相机获取
	 */
	public static void doTakePhoto(Activity context) {

		// The camera is told to write into external storage, so it is not launched unless that
		// storage is mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera saves the full image at tmpFilePath, so the caller
			// reads the photo from that path rather than from the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpFilePath)));
			context.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} catch (Exception e) {
			Toast.makeText(context, "找不到照相设备", Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 从相册获取
	 */
	public static void doPickPhotoFromGallery(Activity context) {
		// Gallery picks are refused while external storage is not mounted, the same test
		// doTakePhoto makes.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			context.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		} catch (Exception e) {
			Toast.makeText(context, "找不到相册图片", Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 生成文件名字
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so a photo taken at 14:05:09 gets a name ending in
		// _140509.jpg; two calls in the same second produce the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 *            裁剪图片的Uri
	 */
	public static void doCropPhoto(Activity context, Uri uri) {
		// This is not a public platform action, so no activity may handle it on some devices; that
		// is caught below and shown as a toast.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a square 1:1 crop scaled to 300 by 300 pixels; with return-data true, the
		// bitmap comes back in the result extras under "data", which is where returnCropPhoto
		// reads it.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		// 关闭 face detection
		intent.putExtra("noFaceDetection", true); 
		// 启动裁剪程序
		try {
			context.startActivityForResult(intent, PHOTO_REQUEST_CUT);
		} catch (Exception e) {
			Toast.makeText(context, "找不到裁剪程序", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns "" when the result has no data Uri or the query gives no cursor, no DATA column or no
	 * row.
	 */
	public static String getPickPhotoPath(Activity activity, Intent data) {
		String path = "";
		Uri imageuri = data.getData();
		// URI 的 Scheme属性--java：判断给定的URL地址是什么类型的资源，是文件系统？网络资源？
		// 协议是file协议,访问的是本地文件系统
		if (imageuri != null && imageuri.getScheme().compareTo("file") == 0) {
			path = imageuri.toString().replace("file://", "");
		}

		else if (imageuri != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Any other scheme, such as a content Uri from the gallery, is resolved by reading the
			// MediaStore DATA column of the first row.
			Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	/**
	 * 获取裁剪后的图片
	 */
	public static Drawable returnCropPhoto(Intent data) {
		Bundle extras = data.getExtras();
		Drawable drawable = null;
		if (extras != null) {
			// The crop app puts its bitmap under "data" when asked through return-data; with no
			// extras at all, the method returns null.
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			drawable = new BitmapDrawable(photo);
		}
		return drawable;
	}

	/** 通过路径获取Bitmap对象 */
	public static Bitmap decodeBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 如果我们把inJustDecodeBounds设为true，那么BitmapFactory.decodeFile(String
		// path, Options opt)
		// 并不会真的返回一个Bitmap给你，它仅仅会把它的宽，高取回来给你
		options.inJustDecodeBounds = true;
		// 此时返回的bmp是null，这个bmp是Bitmap引用，不是本来意义上的bmp,p=null
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			System.out.println("bitmap为空");
		}

		// 计算缩放比
		float realWidth = options.outWidth;
		float realHeight = options.outHeight;
		System.out.println("真实图片高度：" + realHeight + "宽度:" + realWidth);
		// The sample size is the longer side divided by 100, so the result's longer side lands
		// near 100 pixels. A 4000 by 3000 image gives scale 40. A side under 100 gives 0, which is
		// raised to 1 below, meaning no downsampling.
		float maxSide = (realHeight > realWidth) ? realHeight : realWidth;
		int scale = (int) (maxSide / 100);
		// 为了防止邪恶的出现，做一下验证。
		if (scale <= 0)
			scale = 1;
		options.inSampleSize = scale;

		// 注意这次要把options.inJustDecodeBounds 设为 false,这次图片是要读取出来的。
		options.inJustDecodeBounds = false;

		// This second decode returns null for an unreadable file, and so does this method.
		bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		System.out.println("缩略图高度：" + h + "宽度:" + w);
		return bitmap;
	}

}
