/*
 * Checks how imageGallery groups files into folders and draws a pane of thumbnails, setting its
 * private lists through ReflectionHelpers instead of running a full load.
 */
package com.renvenex.liveViewGallery;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.renvenex.util.fileSystem;
import com.sonyericsson.extras.liveview.plugins.LiveViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class imageGalleryTest {
	private final imageGallery gallery = new imageGallery();

	private void resetLocalLists() {
		ReflectionHelpers.setField(gallery, "localFilesList", new HashMap<String, List>());
		ReflectionHelpers.setField(gallery, "localKeysArray", new ArrayList<String>());
	}

	@Test
	public void filesAreGroupedByFolderInFirstSeenOrderWithoutHiddenFolders() {
		resetLocalLists();
		// Keys are parent folder names, in the order first seen. Both Camera folders merge under
		// one key, and .thumbs is left out because its name starts with a dot.
		gallery.getFilesArray(Arrays.asList(new File("/sd/DCIM/Camera/a.jpg"), new File("/sd/.thumbs/t.jpg"),
				new File("/sd/Pictures/Saved/b.jpg"), new File("/other/Camera/c.jpg")), "internal");

		List<String> keys = ReflectionHelpers.getField(gallery, "localKeysArray");
		Map<String, List> files = ReflectionHelpers.getField(gallery, "localFilesList");
		assertEquals(Arrays.asList("Camera", "Saved"), keys);
		assertEquals(Arrays.asList("/sd/DCIM/Camera/a.jpg", "/other/Camera/c.jpg"), files.get("Camera"));
	}

	@Test
	public void anImageOnTheSecondPaneShowsThatPaneAndSelectsItsCell() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Camera");
		testHost.makeImages(folder, 15, 20, 20);
		testHost.setUp(null, null);
		resetLocalLists();
		gallery.init(128, 128, null, null, 1);
		gallery.setContext(RuntimeEnvironment.getApplication());
		gallery.liveViewInit(new LiveViewAdapter(), 1);
		gallery.getFilesArray(new fileSystem().getFilesOfDirectory(folder), "internal");
		// The grouped lists are copied into the internal ones, so that drawImagePane finds them
		// under internal.
		ReflectionHelpers.setField(gallery, "internalFilesList", ReflectionHelpers.getField(gallery, "localFilesList"));
		ReflectionHelpers.setField(gallery, "internalKeysArray", ReflectionHelpers.getField(gallery, "localKeysArray"));

		// Image 13 of 15 falls on pane 1, which holds images 12 to 14: three cells, with the
		// second one selected.
		gallery.drawImagePane("internal", 0, 13, false);

		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(gallery, "currentImagePane"));
		List<?> cells = ReflectionHelpers.getField(imageGallery.html2Java, "borderList");
		assertEquals(3, cells.size());
		Rect selected = (Rect) cells.get(1);
		// OR with 0xFF7F7F7F gives all ones only when every colour channel is 0x80 or above, so
		// the border pixel must be light.
		assertEquals(0xFFFFFFFF, imageGallery.globalBitMap.getPixel(selected.centerX(), selected.top) | 0xFF7F7F7F);
	}
}
