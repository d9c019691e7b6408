/*
 * Stand-in for the phone's media store (the "media" content provider), which Robolectric lacks.
 * It answers MediaStore.Images.Media.EXTERNAL_CONTENT_URI queries with _id, _data and
 * date_modified for the image files it finds in the storage folders it is given.
 */
package com.renvenex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvenex.util.fileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each query builds a fresh cursor from the files found in every folder in folders, numbering rows
 * from 1.
 */
public class MediaStoreProvider extends ContentProvider {
	public final List<File> folders = new ArrayList<File>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Unlike the real media provider, this query ignores projection, selection and selectionArgs,
	 * and honours only a date_modified sort order.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
			return null;
		}
		List<File> files = new ArrayList<File>();
		for (File folder : folders) {
			files.addAll(new fileSystem().getFilesOfDirectory(folder));
		}
		if (sortOrder != null && sortOrder.startsWith(MediaStore.Images.Media.DATE_MODIFIED)) {
			boolean descending = sortOrder.endsWith("DESC");
			files.sort((a, b) -> descending ? Long.compare(b.lastModified(), a.lastModified())
					: Long.compare(a.lastModified(), b.lastModified()));
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED });
		long id = 1;
		for (File file : files) {
			cursor.addRow(new Object[] { id++, file.getAbsolutePath(), file.lastModified() / 1000 });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
