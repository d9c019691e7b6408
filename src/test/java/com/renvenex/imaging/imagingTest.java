/*
 * Checks the drawing helpers in imageConversions, canvasItems and DUTextField on Robolectric
 * bitmaps, mostly through single pixels or the box that ink finds. Untouched pixels stay
 * transparent (0), so any non-zero pixel counts as drawn.
 */
package com.renvenex.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class imagingTest {
	private final imageConversions conversions = new imageConversions();
	private final canvasItems items = new canvasItems();

	@Test
	public void aspectRatioFollowsTheLongerSide() {
		// The longer side takes the target. A 200x100 image asked for width 50 gets a height of
		// 100 x 50 / 200 = 25, and the portrait case mirrors it. A 0x0 image yields NaN.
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
		// 25 by 50 percent of 400x200 is 100x100. Centred, the left edge is (400 - 100) / 2 = 150
		// and the top is (200 - 100) / 2 = 50.
		assertEquals(new Rect(150, 50, 250, 150), conversions.getDisplayRect(container, 25, 50, 0, 0, new String("center"), new String("middle")));
		// The x offset is a percentage too: 10 percent of 400 = 40. The bottom-aligned box ends at
		// the container's bottom, 200.
		assertEquals(new Rect(40, 100, 140, 200), conversions.getDisplayRect(container, 25, 50, 10, 10, "left", new String("bottom")));
	}

	@Test
	public void aspectFitScalesDownAndCentres() {
		Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		Bitmap page = Bitmap.createBitmap(220, 130, Bitmap.Config.ARGB_8888);
		// A 400x400 image fitted into the 200x100 box at (10, 20) becomes 100x100. Centred, it
		// spans x 60 to 160 and y 20 to 120, so columns 59 and 160 stay empty.
		items.addImage(new Canvas(page), image, new Rect(10, 20, 210, 120), 0, "Aspect Fit", "center", "middle");
		assertEquals(Color.RED, page.getPixel(60, 20));
		assertEquals(Color.RED, page.getPixel(159, 119));
		assertEquals(0, page.getPixel(59, 70));
		assertEquals(0, page.getPixel(160, 70));
		Bitmap left = Bitmap.createBitmap(220, 130, Bitmap.Config.ARGB_8888);
		items.addImage(new Canvas(left), image, new Rect(10, 20, 210, 120), 0, new String("Aspect Fit"), "left", "middle");
		assertEquals(0, left.getPixel(5, 70));
		assertEquals(Color.RED, left.getPixel(10, 70));
		assertEquals(0, left.getPixel(110, 70));
	}

	@Test
	public void appIconsThatAreNoBitmapAreDrawn() {
		GradientDrawable icon = new GradientDrawable();
		icon.setColor(Color.GREEN);
		icon.setSize(16, 16);
		// A GradientDrawable is not a BitmapDrawable, so the icon has to be drawn into the 8x8
		// bitmap.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.icon", icon);
		Bitmap bmp = items.getBMPFromPackageName("com.example.icon", RuntimeEnvironment.getApplication(), 8, 8);
		assertEquals(Color.GREEN, bmp.getPixel(4, 4));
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

		Bitmap topRight = blank.copy(Bitmap.Config.ARGB_8888, true);
		Rect digits = items.customCanvasClock(new Canvas(topRight), 10, 100, 40, Color.WHITE, false, 255, "E", "topRight");
		// The rows above 100 minus the digits' height minus 3 hold only the smaller text that
		// topRight places. That text must end no further right than the digits' right edge plus
		// one.
		Rect amPm = ink(topRight, 100 - digits.height() - 3);
		assertTrue(amPm.width() > 0);
		assertTrue(amPm.right <= 10 + digits.width() + 1);
	}

	@Test
	public void textFieldsKeepTheirSizePaddingAndPlace() {
		Bitmap page = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		new DUTextField(new Rect(0, 40, 200, 100), "Hi").setTextColor(Color.WHITE).setAlign("left").setValign("top")
				.setTextPadding(100, 5, 0, 0).setFontSize(12).drawTextField(new Canvas(page));
		// The ink must start at x 100 or later and at y 45 or later (the top, 40, plus 5). A
		// height under 14 shows that size 12 was kept.
		Rect text = ink(page, 100);
		assertTrue(text.height() < 14);
		assertTrue(text.left >= 100);
		assertTrue(text.top >= 45);
	}

	@Test
	public void dropShadowsTakeTheirStrokeAndComeOff() {
		// With a transparent shadow, changing the second argument from 8 to 1 must leave the
		// pixels unchanged. removeDropShadow must give the same pixels as a field that never had a
		// shadow.
		assertTrue(field(new DUTextField(new Rect(0, 0, 100, 40), "Hi").setDropShadow(1, 8, 0, 0, Color.TRANSPARENT))
				.sameAs(field(new DUTextField(new Rect(0, 0, 100, 40), "Hi").setDropShadow(1, 1, 0, 0, Color.TRANSPARENT))));
		assertTrue(field(new DUTextField(new Rect(0, 0, 100, 40), "Hi").setDropShadow(1, 4, 4, 4, Color.RED).removeDropShadow())
				.sameAs(field(new DUTextField(new Rect(0, 0, 100, 40), "Hi"))));
	}

	private static Bitmap field(DUTextField text) {
		Bitmap page = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
		text.setTextColor(Color.WHITE).setFontSize(20).drawTextField(new Canvas(page));
		return page;
	}

	/** The box around the drawn pixels in the rows above the given one. */
	private static Rect ink(Bitmap page, int rows) {
		// The box starts inverted, so the first drawn pixel sets it: a pixel at (5, 3) gives (5,
		// 3, 6, 4). A blank area leaves a negative width.
		Rect box = new Rect(page.getWidth(), rows, -1, -1);
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				if (page.getPixel(x, y) != 0) {
					box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x + 1), Math.max(box.bottom, y + 1));
				}
			}
		}
		return box;
	}
}
