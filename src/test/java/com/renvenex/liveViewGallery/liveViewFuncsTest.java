/*
 * Checks how liveViewFuncs draws bitmaps and image files onto its screen bitmap, which is read
 * back through reflection, and how it caches and samples files.
 */
package com.renvenex.liveViewGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class liveViewFuncsTest {
	private final liveViewFuncs funcs = new liveViewFuncs();

	@Test
	public void imagesKeepTheirWidthAndHeight() {
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		funcs.refreshCanvas(0);
		// The 10x10 red square is stretched to 40x20 at (0, 0): x 39 is still red, and (10, 30)
		// below it stays black.
		funcs.addImage(0, 40, 20, 0, 0, red, false);
		Bitmap screen = ReflectionHelpers.getField(funcs, "globalBitMap");
		assertTrue(testHost.near(screen.getPixel(39, 10), Color.RED));
		assertTrue(testHost.near(screen.getPixel(10, 30), Color.BLACK));
	}

	@Test
	public void filesAreDrawnCachedAndDecodedSmall() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "funcs");
		testHost.makeImages(folder, 1, 400, 300);
		String path = new File(folder, "img0.png").getPath();

		Bitmap cached = funcs.getCachedImage(path, 40, 20);
		assertEquals(40, cached.getWidth());
		assertEquals(20, cached.getHeight());
		assertTrue(funcs.decodeFile(path).getWidth() <= 100);

		funcs.refreshCanvas(1);
		funcs.addImage(RuntimeEnvironment.getApplication(), 1, 0, 0, 0, 0, path, true);
		Bitmap screen = ReflectionHelpers.getField(funcs, "globalBitMap");
		// img0 carries red 40, which imageShown in mainPluginServiceTest reads as image 0, and the
		// image must reach the corner pixel.
		assertTrue(testHost.near(screen.getPixel(127, 127), Color.rgb(40, 80, 160)));
	}
}
