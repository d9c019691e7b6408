package com.renvenex.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class imagingTest {
	private final imageConversions conversions = new imageConversions();
	private final canvasItems items = new canvasItems();

	@Test
	public void aspectRatioFollowsTheLongerSide() {
		HashMap<String, Double> landscape = conversions.calcAspectRatio(200.0, 100.0, 50.0, 0.0);
		assertEquals(50.0, landscape.get("width"), 0);
		assertEquals(25.0, landscape.get("height"), 0);
		HashMap<String, Double> portrait = conversions.calcAspectRatio(100.0, 200.0, 0.0, 50.0);
		assertEquals(25.0, portrait.get("width"), 0);
		assertEquals(50.0, portrait.get("height"), 0);
		assertTrue(conversions.calcAspectRatio(0.0, 0.0, 50.0, 0.0).get("height").isNaN());
	}

	@Test
	public void displayRectsAreAlignedInTheirContainer() {
		Rect container = new Rect(0, 0, 400, 200);
		assertEquals(new Rect(150, 50, 250, 150), conversions.getDisplayRect(container, 25, 50, 0, 0, "center", "middle"));
		assertEquals(new Rect(40, 100, 140, 200), conversions.getDisplayRect(container, 25, 50, 10, 10, "left", "bottom"));
	}

	@Test
	public void aspectFitScalesDownAndCentres() {
		Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		Bitmap page = Bitmap.createBitmap(220, 130, Bitmap.Config.ARGB_8888);
		items.addImage(new Canvas(page), image, new Rect(10, 20, 210, 120), 0, "Aspect Fit", "center", "middle");
		assertEquals(Color.RED, page.getPixel(60, 20));
		assertEquals(Color.RED, page.getPixel(159, 119));
		assertEquals(0, page.getPixel(59, 70));
		assertEquals(0, page.getPixel(160, 70));
	}

	@Test
	public void clocksDrawOnTheCanvas() {
		Bitmap blank = Bitmap.createBitmap(220, 176, Bitmap.Config.ARGB_8888);
		Bitmap page = blank.copy(Bitmap.Config.ARGB_8888, true);
		Rect time = items.customCanvasClock(new Canvas(page), 50, 50, 20, Color.WHITE, true, 255, "MM/dd/yyyy", "right", 220, 176, "center", "middle", 30, true);
		assertTrue(time.width() > 0);
		assertFalse(page.sameAs(blank));
		Bitmap plain = blank.copy(Bitmap.Config.ARGB_8888, true);
		items.canvasClock(new Canvas(plain), 2, 30, 20, Color.WHITE, false, 255, 1);
		assertFalse(plain.sameAs(blank));
	}
}
