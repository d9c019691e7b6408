/*
 * Checks the geometry of the layout parts (tables, rows, grids, button rows, images, headers and
 * progress bars) by comparing rectangles and pixels on small bitmaps. Private fields are read
 * through ReflectionHelpers. The traced numbers below show that sizes are percentages of the
 * parent.
 */
package com.renvenex.imaging.customLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.renvenex.imaging.customLayout.Template.buttonRow;
import com.renvenex.imaging.customLayout.Template.headerTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class layoutTest {

	@Test
	public void tableRowsStackOnePixelApart() {
		Table table = new Table("t", new Rect(0, 0, 200, 100));
		// 100 by 20 percent of 200x100 gives 200x20 at the top. The next row, 50 by 30, is 100x30
		// and starts at 21, one pixel below the previous bottom of 20.
		assertEquals(new Rect(0, 0, 200, 20), table.addRow("a", 100, 20, 0, 0).getRowRect());
		assertEquals(new Rect(0, 21, 100, 51), table.addRow("b", 50, 30, 0, 0).getRowRect());
		Table scrolled = new Table("s", new Rect(0, 0, 200, 100));
		// The last argument, 10, pushes only the first row down; the second row still starts one
		// pixel under the first, at 31.
		assertEquals(new Rect(0, 10, 200, 30), scrolled.addRow("a", 100, 20, 0, 10).getRowRect());
		assertEquals(new Rect(0, 31, 200, 51), scrolled.addRow("b", 100, 20, 0, 10).getRowRect());
	}

	@Test
	public void rowCellsWrapOnceTheCursorReachesTheRightEdge() {
		TableRow row = new TableRow("r", new Rect(0, 0, 400, 60));
		for (String key : new String[] { "a", "b", "c", "d" }) {
			// Each cell is 25 percent of 400 by 50 percent of 60, which is 100x30, and cells sit
			// edge to edge, so a to d fill 0 to 400.
			row.addCell(key, 25, 50);
		}
		assertEquals(new Rect(300, 0, 400, 30), row.getCell("d").getCellRect());
		// The cursor stands at 400, the right edge, so e wraps to y 30 and f follows at x 100.
		assertEquals(new Rect(0, 30, 100, 60), row.addCell("e", 25, 50).getCellRect());
		assertEquals(new Rect(100, 30, 200, 60), row.addCell("f", 25, 50).getCellRect());
	}

	@Test
	public void headersBuildAndUpdateTheirText() {
		TableRow row = new TableRow("h", new Rect(0, 0, 200, 30));
		headerTemplate header = new headerTemplate(RuntimeEnvironment.getApplication(), row);
		header.drawHeader(new Canvas(Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888)));
		Bitmap gallery = Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888);
		// The header is first drawn without text, so setLeftText must change an already built
		// header: the Gallery and Photos bitmaps have to differ.
		header.setLeftText("Gallery").drawHeader(new Canvas(gallery));
		assertNotNull(row.getCell("headercell"));
		Bitmap photos = Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888);
		header.setLeftText("Photos").drawHeader(new Canvas(photos));
		assertFalse(gallery.sameAs(photos));
	}

	@Test
	public void imagesDrawWithAResizeModeMadeAtRunTime() {
		Bitmap blank = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Bitmap page = blank.copy(Bitmap.Config.ARGB_8888, true);
		new Image(RuntimeEnvironment.getApplication(), "k", "drawable:playbutton", new Rect(0, 0, 40, 40), true)
				.setResize(new String("Aspect Fit")).drawImage(new Canvas(page));
		assertFalse(page.sameAs(blank));
	}

	@Test
	public void gridPaneImagesWrapIntoRowsThenANewPane() {
		gridPanes grid = new gridPanes(RuntimeEnvironment.getApplication(), "g", new Rect(0, 0, 100, 100), new Rect(0, 0, 250, 200));
		for (int x = 0; x < 5; x++) {
			// A 100x100 pane in a 250x200 area fits two columns (a third would end at 300) and two
			// rows, so a pane holds four images and the fifth opens pane 1.
			grid.addFSImage("fs:folder_image");
		}
		Map<Integer, List<Object>> panes = ReflectionHelpers.getField(grid, "panes");
		assertEquals(new Rect(100, 0, 200, 100), ReflectionHelpers.getField(panes.get(0).get(1), "imgRect"));
		assertEquals(new Rect(0, 100, 100, 200), ReflectionHelpers.getField(panes.get(0).get(2), "imgRect"));
		assertEquals(4, panes.get(0).size());
		assertEquals(new Rect(0, 0, 100, 100), ReflectionHelpers.getField(panes.get(1).get(0), "imgRect"));
	}

	@Test
	public void theLastOfThreeButtonsTakesTheLeftoverPercent() {
		buttonRow buttons = new buttonRow(RuntimeEnvironment.getApplication(), new Rect(0, 0, 300, 30));
		buttons.addButtonImage("a", "drawable:playbutton", 100, 100, Color.DKGRAY)
				.addButtonImage("b", "drawable:pausebutton", 100, 100, Color.DKGRAY)
				.addButtonImage("c", "drawable:purchase", 100, 100, Color.DKGRAY)
				.createButtons();
		// For three 100 percent buttons over 300 pixels, a and b are 99 wide and c runs from 198
		// to the row's right edge at 300, so nothing is left over.
		assertEquals(new Rect(99, 0, 198, 30), buttons.getCell("b").getCellRect());
		assertEquals(new Rect(198, 0, 300, 30), buttons.getCell("c").getCellRect());
	}

	@Test
	public void buttonRowTextFieldsAreFoundByTheirKey() {
		buttonRow buttons = new buttonRow(RuntimeEnvironment.getApplication(), new Rect(0, 0, 300, 30));
		buttons.addTextField("close", "Close", 90, 90, Color.BLUE, Color.WHITE, "center", "middle", false).createButtons();
		assertNotNull(buttons.getTextField("close"));
	}

	@Test
	public void progressBarWidthFollowsThePercent() {
		progressBar bar = new progressBar(RuntimeEnvironment.getApplication(), "p", new Rect(10, 0, 60, 20), "basic", 100, 100);
		Bitmap page = Bitmap.createBitmap(70, 20, Bitmap.Config.ARGB_8888);
		bar.drawProgressBar(new Canvas(page));
		assertEquals(Color.WHITE, page.getPixel(11, 10));
		assertEquals(Color.WHITE, page.getPixel(59, 10));
		// Redrawing at 0 on the same page must turn the bar's first pixel light grey, so the empty
		// track covers the old white.
		bar.setProgress(0).drawProgressBar(new Canvas(page));
		assertEquals(Color.LTGRAY, page.getPixel(11, 10));
	}
}
