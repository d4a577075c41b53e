/*
 * Serves image rows to MediaStore queries in tests. onDevice copies seed PNGs into the device's
 * camera folder, records them in a static list and registers this provider under MediaStore's
 * authority, and query then builds its rows from that same list. The list is static, so each
 * onDevice call replaces the photos of an earlier call, and every provider instance sees them.
 * Writes do nothing: insert returns null, and delete and update report zero rows.
 */
package com.landenia.teacher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Stand-in for the device's MediaStore in tests: the photos it lists are real PNG files on the device's storage. */
public class Photos extends ContentProvider {

	/**
	 * Files in copy order; query walks this list backwards, so the last file copied is listed
	 * first.
	 */
	private static final List<File> files = new ArrayList<File>();

	/** Puts the given number of photos in the device's camera folder and serves them as MediaStore's images. */
	public static List<File> onDevice(int count) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		files.clear();
		for (int i = 0; i < count; i++) {
			File file = new File(dir, "photo_" + i + ".png");
			// Cycles through seed images 1, 2, 3: index 4 gives 4 % 3 + 1 = 2. The source path is
			// relative, so it is resolved against the working directory.
			Files.copy(new File("stubs/upload/seed/" + (i % 3 + 1) + ".png").toPath(), file.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			files.add(file);
		}
		// Registers a provider instance under the MediaStore authority, so content resolver
		// queries for images reach query below.
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		return files;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Walks from the highest index down: with three photos the rows come out as photo_2,
		// photo_1, photo_0.
		for (int i = files.size() - 1; i >= 0; i--) {
			File file = files.get(i);
			// The selection is not parsed. A file is kept when the selection text contains its
			// folder's path, and a null selection keeps every file.
			if (selection != null && !selection.contains(file.getParentFile().getAbsolutePath())) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				String column = projection[c];
				// DATA gets the absolute path and DISPLAY_NAME the file name. DATE_ADDED gets a
				// fixed base plus the index, so later files look newer. Any other requested column
				// gets the index.
				row[c] = MediaStore.Images.Media.DATA.equals(column) ? file.getAbsolutePath()
						: MediaStore.Images.Media.DISPLAY_NAME.equals(column) ? file.getName()
						: MediaStore.Images.ImageColumns.DATE_ADDED.equals(column) ? (Object) (1447372800L + i)
						: (Object) i;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
