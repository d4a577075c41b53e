package android.frame.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes the file subsampled so its shorter side comes out near size pixels (the decoder
	 * rounds the sample size down to a power of two); smaller images are decoded at full size.
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled, and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, opts);

		int shortSide = Math.min(opts.outWidth, opts.outHeight);
		int sampleSize = 1;
		if (shortSide > size) {
			// Example: shortSide 3000 and size 800 give 3; the decoder uses 2, so the short side
			// comes out 1500.
			sampleSize = shortSide / size;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Returns a copy no wider than the screen, keeping the aspect ratio; a bitmap that already fits
	 * is returned as it is.
	 */
	public Bitmap compressSize(Bitmap bitmap) {
		int maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		int width = bitmap.getWidth();
		if (width <= maxWidth) {
			return bitmap;
		}
		// Multiply before dividing to keep integer precision: 2000x1000 on a 1080 px screen gives
		// 540.
		int height = bitmap.getHeight() * maxWidth / width;
		return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
	}
}
