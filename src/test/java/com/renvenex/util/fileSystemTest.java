/*
 * Checks fileSystem's image helpers against real PNGs written by testHost.makeImages. Thumbnails
 * must land in the cache dir and be reused on a second request. Undecodable files must give zero
 * sizes, a null bitmap and their own path as thumbnail. The folder walk must collect only image
 * files through nested folders. Each test writes its own files under the app's files dir.
 */
package com.renvenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvenex.liveViewGallery.testHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class fileSystemTest {
	private final Context ctxt = RuntimeEnvironment.getApplication();
	private final fileSystem fs = new fileSystem();

	@Test
	public void thumbnailIsMadeOnceInTheCacheAndReused() throws Exception {
		File folder = new File(ctxt.getFilesDir(), "pics");
		testHost.makeImages(folder, 1, 1000, 800);
		String image = new File(folder, "img0.png").getPath();

		String thumb = fs.getThumbNailPath(ctxt, image);
		assertTrue(thumb.startsWith(ctxt.getCacheDir().getPath()));
		HashMap<String, Integer> size = fs.getImgWidthHeight(thumb);
		assertEquals(256, (int) size.get("width"));
		// Source is 1000x800, so a width of 256 gives 800 * 256 / 1000 = 204.8, expected as 205.
		assertEquals(205, (int) size.get("height"));

		// Stamping an old time and finding it unchanged after the second request proves the
		// thumbnail was reused, not rewritten.
		new File(thumb).setLastModified(1000);
		assertEquals(thumb, fs.getThumbNailPath(ctxt, image));
		assertEquals(1000, new File(thumb).lastModified());

		// Asking for 200x200 from 1000x800 must give a quarter of each side, 250x200, so the
		// shorter side lands exactly on the request.
		Bitmap sampled = fs.decodeSampledBitmapFromFile(image, 200, 200);
		assertEquals(250, sampled.getWidth());
		assertEquals(200, sampled.getHeight());
	}

	@Test
	public void unreadableFileGivesZeroSizesNoBitmapAndItsOwnPath() throws Exception {
		File notAnImage = new File(ctxt.getFilesDir(), "broken.jpg");
		try (FileWriter out = new FileWriter(notAnImage)) {
			out.write("not an image");
		}
		HashMap<String, Integer> size = fs.getImgWidthHeight(notAnImage.getPath());
		assertEquals(0, (int) size.get("width"));
		assertEquals(0, (int) size.get("height"));
		assertNull(fs.decodeSampledBitmapFromFile(notAnImage.getPath(), 10, 10));
		// With no decodable image, the thumbnail path falls back to the file's own path.
		assertEquals(notAnImage.getPath(), fs.getThumbNailPath(ctxt, notAnImage.getPath()));
	}

	@Test
	public void imageFilesAreFoundThroughSubFolders() throws Exception {
		File root = new File(ctxt.getFilesDir(), "DCIM");
		testHost.makeImages(new File(root, "Camera/2024"), 2, 8, 8);
		testHost.makeImages(new File(root, "Screenshots"), 1, 8, 8);
		// The text file must not be counted, so the expected 3 are the PNGs from the two
		// sub-trees.
		new File(root, "notes.txt").createNewFile();

		List<File> files = fs.getFilesOfDirectory(root);
		assertEquals(3, files.size());
		assertNotEquals(-1, files.indexOf(new File(root, "Camera/2024/img1.png")));
		// A missing folder must give an empty list, not an exception.
		assertTrue(fs.getFilesOfDirectory(new File(root, "missing")).isEmpty());
	}
}
