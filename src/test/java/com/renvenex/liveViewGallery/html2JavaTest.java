/*
 * Checks html2Java, which draws a small HTML and CSS dialect on a canvas. The parsing helpers are
 * judged by their return values, and run, touchEvent and updateSelection by pixels and touch
 * results. setContext comes before run in every case.
 */
package com.renvenex.liveViewGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class html2JavaTest {
	private final html2Java html = new html2Java();

	@Test
	public void cssAndPositionsAreParsed() throws Exception {
		// Each selector maps to a JSON object of its properties, with values kept as written,
		// spaces included.
		HashMap<String, JSONObject> css = html.parseCSS(".cell{width:40%;padding:2px 1px 2px 1px}td{font-size:9%}");
		assertEquals("40%", css.get(".cell").getString("width"));
		assertEquals("2px 1px 2px 1px", css.get(".cell").getString("padding"));
		assertEquals("9%", css.get("td").getString("font-size"));

		// A percent is taken of the given size (10 percent of 600 = 60). px is taken as is with
		// its sign dropped, and anything else, such as auto, gives 0.
		assertEquals(60, (int) html.extractPositionInfo("10%", 600));
		assertEquals(12, (int) html.extractPositionInfo("12px", 600));
		assertEquals(5, (int) html.extractPositionInfo("-5px", 600));
		assertEquals(0, (int) html.extractPositionInfo("auto", 600));
	}

	@Test
	public void attributesNeedSingleQuotedValues() {
		// Only single-quoted, non-empty values are kept; the double-quoted alt and the empty title
		// are dropped.
		HashMap<String, String> attrs = html.parseAttrString("src='file:/a.png' width='50%' alt=\"x\" title=''");
		assertEquals(2, attrs.size());
		assertEquals("file:/a.png", attrs.get("src"));
		assertEquals("50%", attrs.get("width"));
	}

	@Test
	public void textStringPacksTheLargestImage() {
		html.setContext(RuntimeEnvironment.getApplication());
		assertEquals("::::0::0::none::1", html.parseHTMLTextString(null, "Internal", 128, 128));
		// Widths of 12.8 and 32 and heights of 12.8 and 6.4 (percent of 128) give 32 and 13, the
		// larger of each. The last field is 0 because the second image sets showLoader to 0.
		assertEquals("folder_image::folder_image::32::13::res::0", html.parseHTMLTextString(null,
				"<img src='res:folder_image' width='10%' height='10%'><img src='res:folder_image' width='25%' height='5%' showLoader='0'>", 128, 128));
		// a missing side follows the drawable's aspect
		assertEquals("folder_image::folder_image::32::26::res::1", html.parseHTMLTextString(null, "<img src='res:folder_image' width='25%'>", 128, 128));
		// The drawable's aspect is about 40 to 32, so a width of 32 gives a height of 26 (25.6)
		// and a height of 32 gives a width of 40.
		assertEquals("folder_image::folder_image::40::32::res::1", html.parseHTMLTextString(null, "<img src='res:folder_image' height='25%'>", 128, 128));
	}

	@Test
	public void divTextTakesItsClassColourWithoutTheImageMarkup() {
		html.setContext(RuntimeEnvironment.getApplication());
		html.setCSS(".red{font-color:#FF0000;font-size:12px}");
		Bitmap bmp = Bitmap.createBitmap(128, 40, Bitmap.Config.ARGB_8888);
		html.run(new Canvas(bmp), "<body><div class='red' align='left' valign='top'>Hi<img src='res:refresh_icon' width='10%' height='10%'></div></body>",
				"", 128, 40, 0, 0, false, true, 0, 0);
		int red = 0;
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 128; x++) {
				int pixel = bmp.getPixel(x, y);
				// Every drawn pixel must lie left of x 30, so the img markup leaves no trace,
				// while the red class colour must show.
				assertTrue(pixel == 0 || x < 30);
				red += Color.red(pixel) > 200 && Color.green(pixel) < 60 ? 1 : 0;
			}
		}
		assertTrue(red > 0);
	}

	@Test
	public void anImageThatCanNotBeReadIsLeftOut() throws Exception {
		testHost.setUp(null, null);
		html.setContext(RuntimeEnvironment.getApplication());
		html.setCSS("");
		html.run(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)),
				"<body><table><tr><td><img src='file:/missing/a.png' width='20%' height='20%'></td></tr></table></body>", "", 100, 100, 0, 0, true, true, 0, 0);
		// The test passes as long as run and settle throw nothing for a missing file.
		testHost.settle();
	}

	@Test
	public void tableCellsAreFoundByTouchAndTheChosenOneIsFramedWhite() {
		html.setContext(RuntimeEnvironment.getApplication());
		html.setCSS(".cell{width:40%;height:20%;padding:2px 2px 2px 2px}");
		Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		html.run(canvas, "<body><table><tr><td class='cell select'>A</td><td class='cell select'>B</td></tr>"
				+ "<tr><td class='cell select'>C</td><td class='cell'>D</td></tr></table></body>", "", 100, 100, 0, 0, true, true, 0, 0);

		// Cells step 44 across (40 percent of 100 plus 2 + 2 padding) and 24 down. Only cells with
		// select are numbered, so D and the space right of the second column give null.
		assertEquals(Integer.valueOf(0), html.touchEvent(10, 10));
		assertEquals(Integer.valueOf(1), html.touchEvent(44, 10));
		assertEquals(Integer.valueOf(2), html.touchEvent(0, 24));
		assertNull(html.touchEvent(88, 10));
		assertNull(html.touchEvent(60, 30));
		assertNull(html.touchEvent(99, 99));

		html.updateSelection(canvas, 1);
		// the one-pixel stroke sits across the cell edge, so the white shows half covered
		assertTrue(Color.red(bmp.getPixel(44, 12)) > 0x80);
		// Cells 0 and 2 keep black RGB, so only the chosen cell is framed.
		assertEquals(0, bmp.getPixel(0, 12) & 0xFFFFFF);
		assertEquals(0, bmp.getPixel(22, 24) & 0xFFFFFF);
	}
}
