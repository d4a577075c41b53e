/*
 * Pages a ViewPager through a list of image URLs, one page per URL, each a RelativeLayout holding
 * a stretched ImageView and a centred ProgressBar. instantiateItem looks for a decoded bitmap in
 * bitmapMap under the MD5 of the URL. On a miss it starts an ImageLoaderTask, whose background
 * step calls getImageURI to find or download the file in the cache directory chosen by the
 * constructor. The task then decodes and compresses the file on the UI thread and stores the
 * result in bitmapMap, so a page rebuilt later shows at once. Taps on any page are passed with
 * their position to the OnImageClickListener, if one is set.
 */
package android.frame.adapter;

import android.content.Context;
import android.frame.config.FrameConfig;
import android.frame.util.BitmapUtil;
import android.frame.util.MD5;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SlideImageAdapter extends PagerAdapter
{
	/**
	 * May stay null; taps are then ignored.
	 */
	private OnImageClickListener mListener;
	private List<String> list = new ArrayList<String>();
	private Context context;
	private LayoutParams layoutParams, imageParams, progressParams;
	private File cache;
	/**
	 * Keyed by MD5 of the URL; nothing here removes entries, so it holds one bitmap per distinct
	 * URL shown.
	 */
	private Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	public SlideImageAdapter(Context context, List<String> list)
	{
		this.context = context;
		// The list is held as given and getCount reads its current size.
		this.list = list;
		// The three LayoutParams objects are shared by every page this adapter builds.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Any failure here is swallowed, and cache then stays null; the same holds when storage is
		// not mounted.
		try
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				String path = FrameConfig.getInstance().getPackageName();
				String cachePath = Environment.getExternalStorageDirectory().getPath();
				// With package name "a.b" the directory is "<external root>/a.b/cache/image/"; a
				// null or empty name leaves the external root itself as the cache.
				if (path != null && !"".equals(path))
				{
					cachePath += "/" + path + "/cache/image/";
				}
				this.cache = new File(cachePath);
				if (!cache.exists())
				{
					cache.mkdirs();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The object is the RelativeLayout that instantiateItem returned for this position.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container)
	{
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	public void setOnImageClickListener(OnImageClickListener listener)
	{
		mListener = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position)
	{
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(layoutParams);

		final ImageView currentImageView = new ImageView(context);
		currentImageView.setAdjustViewBounds(true);
		// FIT_XY fills the page without keeping the image's aspect ratio.
		currentImageView.setScaleType(ScaleType.FIT_XY);
		// Hidden until a bitmap is set, either just below from the map or by the task's
		// onPostExecute.
		currentImageView.setVisibility(View.GONE);

		layout.addView(currentImageView, imageParams);

		ProgressBar currentProgressBar = new ProgressBar(context);
		currentProgressBar.setVisibility(View.GONE);
		layout.addView(currentProgressBar, progressParams);

		String path = list.get(position);
		String keyName = MD5.getMD5(path);
		// A hit shows the bitmap immediately and never shows the progress bar.
		Bitmap bm = bitmapMap.get(keyName);
		System.out.println("keyName: " + keyName);
		if (bm == null)
		{
			new ImageLoaderTask(currentImageView, currentProgressBar, path).execute();
		}
		else
		{
			currentImageView.setImageBitmap(bm);
			currentImageView.setVisibility(View.VISIBLE);
		}

		((ViewPager) view).addView(layout, 0);
		// The whole page is clickable, and position is captured so the listener gets the page
		// index.
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.onClick(v, position);
				}
			}
		});
		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Pages are matched by equality with the layout returned from instantiateItem.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
	}

	@Override
	public Parcelable saveState()
	{
		// Returns no saved state, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View container)
	{
	}

	class ImageLoaderTask extends AsyncTask<Void, Void, File>
	{
		private ImageView imageView;
		private ProgressBar progressBar;
		/**
		 * The URL, hashed again in onPostExecute to form the bitmapMap key.
		 */
		private String path = "";
		public ImageLoaderTask(ImageView imageView, ProgressBar progressBar, String path)
		{
			this.imageView = imageView;
			this.progressBar = progressBar;
			this.path = path;
		}
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the spinner shows while downloading.
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected File doInBackground(Void... params)
		{
			File file = null;
			try
			{
				// A malformed URL, a network error or a file error all end up as a null result.
				file = getImageURI(path, cache);
			}
			catch (Exception e)
			{
			}
			return file;
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(File file)
		{
			// On a null or missing file the image stays hidden, but the progress bar is still
			// hidden below.
			if (imageView != null && file != null && file.exists())
			{
				try
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A full decode, not a bounds-only pass.
					opts.inJustDecodeBounds = false;
					String FilePath = file.getAbsolutePath();
					System.out.println("FilePath:" + FilePath);
					Bitmap bitmap = BitmapFactory.decodeFile(FilePath, opts);
					System.out.println(bitmap == null);
					// The compressed bitmap, not the decoded one, is both displayed and cached.
					Bitmap bm = new BitmapUtil().compressSize(bitmap);
					imageView.setImageBitmap(bm);
					// keyed by the image URL, as looked up in instantiateItem
					bitmapMap.put(MD5.getMD5(this.path), bm);
					imageView.setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					System.out.println("==Exception==============");
					e.printStackTrace();
				}
			}
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(file);
		}
	}

	public interface OnImageClickListener
	{
		public void onClick(View v, int position);
	}

	// Returns the cached copy of the image, downloading it first if needed; null on a non-200 reply.
	public File getImageURI(String path, File cache) throws Exception
	{
		// The extension is kept only when the last dot is in the URL's last segment.
		String name = MD5.getMD5(path) + (path.lastIndexOf(".") > path.lastIndexOf("/") ? path.substring(path.lastIndexOf(".")) : "");
		File file = new File(cache, name);
		// A download is written to a temporary name and renamed when complete, so an existing
		// file is a whole one.
		if (file != null && file.exists())
		{
			return file;
		}
		else
		{
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Five-second connect timeout; no read timeout is set, so a stalled transfer can block
			// the task.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Any status other than 200 yields null and writes nothing.
			if (conn.getResponseCode() == 200)
			{
				InputStream is = conn.getInputStream();
				File temp = new File(cache, name + ".tmp");
				FileOutputStream fos = new FileOutputStream(temp);
				// Copies in 1024-byte chunks until read reports end of stream.
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, len);
				}
				// Streams are closed only on the normal path; an IOException while copying leaves
				// both open and a partial temporary file behind.
				is.close();
				fos.close();
				temp.renameTo(file);
				return file;
			}
			return null;
		}
	}
}
