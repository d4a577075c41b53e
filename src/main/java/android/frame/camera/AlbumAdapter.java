/*
 * Builds a grid for picking images from an album. Position 0 is a "拍照" cell that dismisses the
 * dialog and calls cameraUtil.doTakePhoto, so the list item at position 0 is never drawn as an
 * image. Every other cell gets a ViewHolder whose bindData shows the thumbnail, or starts an
 * AlbumLoaderTask that decodes it off the UI thread into bitmapMap. Taps toggle the image's path
 * in selectMap up to selectedTotal, update okBtn's count and redraw the grid. Until the first tap,
 * bindData clears the checked flag of every image it binds.
 */
package android.frame.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.frame.view.DrawHookView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter
{
	public List<AlbumImage> list = new ArrayList<AlbumImage>();
	/**
	 * Key and value are both the image path; its size is the selected count.
	 */
	public Map<String, String> selectMap = new HashMap<String, String>();
	/**
	 * Filled by AlbumLoaderTask.doInBackground and read by bindData, keyed by path; nothing here
	 * removes entries.
	 */
	public Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	/**
	 * Set to each newly created cell; the ViewHolder constructor adds its views to this field, not
	 * to the view it receives.
	 */
	private RelativeLayout layout;
	private Context context;
	private RelativeLayout.LayoutParams imageParams;
	private RelativeLayout.LayoutParams checkedParams;
	private RelativeLayout.LayoutParams doTakePhotoParams;
	private TextView okBtn;
	private CameraUtil cameraUtil;
	private Integer cellWidth;
	private AlertDialog alertDialog;
	/**
	 * Cleared by the first tap on an image cell.
	 */
	private boolean beforeFirstTap = true;
	private int selectedTotal = 6;
	private static final int TYPE_CAMERA = 0;
	private static final int TYPE_NORMAL = 1;
	public AlbumAdapter(Context context, List<AlbumImage> list, TextView okBtn, AlertDialog alertDialog, CameraUtil cameraUtil, int selectedTotal)
	{
		this.context = context;
		this.list = list;
		this.alertDialog = alertDialog;
		this.cameraUtil = cameraUtil;
		this.selectedTotal = selectedTotal;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Three cells across after 40 px are taken off the width: a 1080 px screen gives 1040 / 3
		// = 346 px, and a check mark of 346 / 3 = 115 px.
		this.cellWidth = ((width - 20 * 2) / 3);
		this.okBtn = okBtn;
		imageParams = new RelativeLayout.LayoutParams(cellWidth, cellWidth);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
		checkedParams = new RelativeLayout.LayoutParams(cellWidth / 3, cellWidth / 3);
		checkedParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		doTakePhotoParams = new RelativeLayout.LayoutParams(cellWidth, cellWidth);
		doTakePhotoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		System.out.println("-----xxxxxxxxx------------------------");
	}
	@Override
	public int getCount()
	{
		return list.size();
	}
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	// The first cell is the "take photo" button, the rest are album images.
	@Override
	public int getItemViewType(int position)
	{
		if (position == 0)
		{
			return TYPE_CAMERA;
		}
		else
		{
			return TYPE_NORMAL;
		}
	}
	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		// The camera cell is built fresh on each call and tagged null, so it is never taken for a
		// holder.
		if (type == TYPE_CAMERA)
		{
			layout = new RelativeLayout(context);

			TextView doTakePhotoView = new TextView(context);
			doTakePhotoView.setText("拍照");
			doTakePhotoView.setBackgroundColor(Color.BLACK);
			doTakePhotoView.setTextColor(Color.WHITE);
			doTakePhotoView.setTextSize(18);
			doTakePhotoView.setGravity(Gravity.CENTER);
			layout.addView(doTakePhotoView, doTakePhotoParams);

			convertView = layout;
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					alertDialog.dismiss();
					cameraUtil.doTakePhoto((Activity) context);
				}
			});
			convertView.setTag(null);
		}
		else if (type == TYPE_NORMAL)
		{
			ViewHolder holde = null;
			if (convertView == null)
			{
				layout = new RelativeLayout(context);
				convertView = layout;
				holde = new ViewHolder(convertView);
			}
			else
			{
				// A recycled view without a ViewHolder tag is replaced by a new cell rather than
				// reused.
				ViewHolder vh = (ViewHolder) convertView.getTag();
				if (vh == null)
				{
					convertView = new RelativeLayout(context);
					holde = new ViewHolder(convertView);
				}
				else
				{
					holde = (ViewHolder) convertView.getTag();
				}
			}

			if (holde != null)
			{
				holde.bindData(convertView, (AlbumImage) getItem(position), position);
			}
		}
		return convertView;
	}

	public class ViewHolder
	{
		public ImageView image;
		public DrawHookView checkView;
		public TextView doTakePhotoBtn;

		ViewHolder(View view)
		{

			ImageView imageView = new ImageView(context);
			this.image = imageView;
			this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(imageView, imageParams);

			DrawHookView checkBtn = new DrawHookView(context);
			this.checkView = checkBtn;
			layout.addView(checkBtn, checkedParams);

			view.setTag(this);
		}
		@SuppressLint("NewApi")
		public void bindData(View convertView, final AlbumImage albumImage, int position)
		{
			try
			{
				String path = albumImage.path;
				Bitmap bm = bitmapMap.get(path);
				// The path tags the image, so a load that finishes after the cell was reused for
				// another image leaves it alone.
				image.setTag(path);
				// The image is cleared first so a reused cell doesn't show the previous thumbnail
				// while loading.
				if (bm == null)
				{
					image.setImageBitmap(null);
					new AlbumLoaderTask(image).execute(path);
				}
				else
				{
					image.setImageBitmap(bm);
				}

				if (beforeFirstTap)
				{
					albumImage.setChecked(false);
				}
				if (albumImage.isChecked)
				{
					image.setAlpha(.5f);
					checkView.setVisibility(View.VISIBLE);
				}
				else
				{
					image.setAlpha(1f);
					checkView.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
			}
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					beforeFirstTap = false;
					String path = albumImage.path;
					boolean isChecked = true;

					// With selectedTotal 6 and six paths chosen, tapping a seventh only shows the
					// toast; tapping a chosen one removes it, and the button reads "确定(5/6)".
					if (selectMap.get(path) == null)
					{
						if (selectMap.size() >= selectedTotal)
						{
							Toast.makeText(context, "最多选择" + selectedTotal + "张图片", Toast.LENGTH_SHORT).show();
							return;
						}
						selectMap.put(path, path);
						isChecked = true;
					}
					else
					{
						// The stored value equals the key, so this removes the tapped path.
						selectMap.remove(selectMap.get(path));
						isChecked = false;
					}
					albumImage.setChecked(isChecked);

					int len = selectMap.size();

					if (len > 0)
					{
						okBtn.setText("确定(" + len + "/" + selectedTotal + ")");
					}
					else
					{
						okBtn.setText("确定");
					}
					// The redraw re-binds every visible cell so alpha and check marks follow
					// isChecked.
					AlbumAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}
	class AlbumLoaderTask extends AsyncTask<String, Void, Bitmap>
	{
		private ImageView imageView;
		private String path;
		public AlbumLoaderTask(ImageView imageView)
		{
			this.imageView = imageView;
			// Reads the path that bindData tagged on the view just before creating this task.
			this.path = (String) imageView.getTag();
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			Bitmap bm = null;
			try
			{
				// A failed decode is swallowed and leaves bm null.
				bm = CameraUtil.decodeBitmap(params[0]);
				bitmapMap.put(params[0], bm);
			}
			catch (Exception e)
			{
			}
			return bm;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// On failure the view stays empty.
			if (bitmap != null && path.equals(imageView.getTag()))
			{
				imageView.setImageBitmap(bitmap);
			}
			super.onPostExecute(bitmap);
		}
	}
}
