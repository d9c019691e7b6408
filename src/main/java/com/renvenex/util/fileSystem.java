/*
 * Finds image files on the device's storages and reads or shrinks them for display.
 * getThumbNailPath builds on decodeSampledBitmapFromFile, which first reads the stored size
 * through getImgWidthHeight. A new thumbnail therefore costs one bounds-only read, one sampled
 * decode and one PNG write. The only state the class touches is the thumbs folder in the app
 * cache; it holds no fields apart from the fixed thumbnail size.
 */
package com.renvenex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class fileSystem {
	/**
	 * The longest side, in pixels, of a cached thumbnail, and the size the sampled decode keeps on
	 * both sides.
	 */
	private static final int THUMB_SIZE = 256;

	/**
	 * The image files under the folder and all its sub-folders; a missing folder gives an empty
	 * list.
	 */
	public List<File> getFilesOfDirectory(File dir) {
		List<File> files = new ArrayList<File>();
		File[] items = dir.listFiles();
		// listFiles gives null for a path that is not a folder or can't be read, which is how a
		// missing folder becomes an empty list.
		if (items == null) {
			return files;
		}
		for (File item : items) {
			// Sub-folders are walked depth first, in the order the file system lists them. The
			// extension test runs on the lower-cased name, so a.JPG counts, and jpe?g takes both
			// jpg and jpeg.
			if (item.isDirectory()) {
				files.addAll(getFilesOfDirectory(item));
			} else if (item.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)$")) {
				files.add(item);
			}
		}
		return files;
	}

	/**
	 * The mount point of a removable storage beside the primary external storage, or "" when
	 * there is none.
	 */
	public String getExternalMounts() {
		File[] mounts = new File("/storage").listFiles();
		if (mounts != null) {
			String primary = Environment.getExternalStorageDirectory().getPath();
			for (File mount : mounts) {
				String name = mount.getName();
				// emulated and self are skipped by name, and so is any folder whose path begins
				// the primary storage path; the first separate volume listed wins.
				if (mount.isDirectory() && mount.canRead() && !name.equals("emulated")
						&& !name.equals("self") && !primary.startsWith(mount.getPath())) {
					return mount.getPath();
				}
			}
		}
		return "";
	}

	/**
	 * A small copy of the image in the app's cache, made on first use; the image's own path when
	 * no thumbnail can be made.
	 */
	public String getThumbNailPath(Context ctxt, String imagePath) {
		File image = new File(imagePath);
		File thumbDir = new File(ctxt.getCacheDir(), "thumbs");
		// The name joins the path's hash in hex with the file's modified time, so a changed image
		// gets a new thumbnail file rather than the old one.
		File thumb = new File(thumbDir, Integer.toHexString(imagePath.hashCode()) + "_"
				+ image.lastModified() + ".png");
		if (thumb.exists()) {
			return thumb.getPath();
		}
		Bitmap bmp = decodeSampledBitmapFromFile(imagePath, THUMB_SIZE, THUMB_SIZE);
		if (bmp == null) {
			return imagePath;
		}
		// Worked case for a 1000x800 photo: the sampled decode gives 500x400, the scale is 256 /
		// 500 = 0.512, and the thumbnail is 256x205. A smaller image keeps its size, since the
		// scale is capped at 1.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
		// Math.max(1, ...) keeps a very thin image from rounding a side down to 0, which
		// createScaledBitmap rejects.
		bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
		// The thumbs folder is made before the write, because the stream fails when the folder
		// doesn't exist.
		thumbDir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// The partial file is deleted so the exists check can't return it later, and the
			// caller falls back to the full image.
			thumb.delete();
			return imagePath;
		}
		return thumb.getPath();
	}

	/**
	 * The stored width and height of an image, both 0 when the file can't be read.
	 */
	public HashMap<String, Integer> getImgWidthHeight(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without loading pixels; the bitmap it
		// returns is null and is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		HashMap<String, Integer> size = new HashMap<String, Integer>();
		// A failed read leaves -1 in the options, and Math.max turns that into 0, which
		// decodeSampledBitmapFromFile reads as "can't decode".
		size.put("width", Math.max(0, options.outWidth));
		size.put("height", Math.max(0, options.outHeight));
		return size;
	}

	/**
	 * Decodes with the largest power of two sample size that keeps the bitmap at least
	 * reqWidth x reqHeight; null when the file can't be decoded.
	 */
	public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		HashMap<String, Integer> size = getImgWidthHeight(path);
		int width = size.get("width");
		int height = size.get("height");
		if (width == 0 || height == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// The sample size doubles while one more step would still leave both sides at the
		// requested size or above. For a 4000x3000 file asked for 256x256 it goes 2, 4, 8 and
		// stops there, since 4000 / 16 = 250 is too small, so the decode is 500x375.
		while (width / (options.inSampleSize * 2) >= reqWidth
				&& height / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
