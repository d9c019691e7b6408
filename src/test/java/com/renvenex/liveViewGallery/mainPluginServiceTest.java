/*
 * Starts the plugin service as the LiveView host would, presses buttons and checks the screen
 * bitmap and private state after each step. Every press is followed by testHost.settle. The
 * helpers read the screen: the highlighted row by its red marker, the chosen cell by its light
 * border, the full image by its red level and the play control by colour counts.
 */
package com.renvenex.liveViewGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveview.plugins.AbstractPluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The LiveView plugin as its host starts and drives it, over a phone with the folders Camera (14
 * images, the newest) and Holiday (3) on the internal storage and Screens (2) on the external one.
 */
@RunWith(RobolectricTestRunner.class)
public class mainPluginServiceTest {
	private mainPluginService plugin;

	private void start(boolean withExternal) throws Exception {
		// The folders are made again under the cache folder on every start. withExternal false
		// gives the host no external storage.
		File internal = new File(RuntimeEnvironment.getApplication().getCacheDir(), "given/internal");
		File external = new File(RuntimeEnvironment.getApplication().getCacheDir(), "given/external");
		testHost.makeImages(new File(internal, "Camera"), 14, 60, 40);
		testHost.makeImages(new File(internal, "Holiday"), 3, 60, 40);
		testHost.makeImages(new File(external, "Screens"), 2, 40, 60);
		testHost.setUp(internal, withExternal ? external : null);
		plugin = Robolectric.buildService(mainPluginService.class).create().startCommand(0, 1).get();
		plugin.openPlugin();
	}

	/** Starts with both storages and opens the first image of Camera, the first internal folder. */
	private void openFirstImage() throws Exception {
		start(true);
		testHost.settle();
		// Down moves from the external row to the internal one. Then the three selects open
		// internal, Camera and its first image.
		press("down", false);
		press("select", false);
		press("select", false);
		press("select", false);
	}

	private void press(String button, boolean longPress) {
		plugin.pressButton(button, false, longPress);
		testHost.settle();
	}

	private Bitmap screen() {
		return plugin.getAdapter().screen;
	}

	private int field(String name) {
		return ReflectionHelpers.<Integer>getField(plugin, name);
	}

	/** The top of the highlighted list row, or -1. */
	private int highlightedRow() {
		for (int y = 0; y < 128; y++) {
			int pixel = screen().getPixel(2, y);
			// Scans column 2 from the top for the reddish marker (red above 70, green under 10).
			if (Color.red(pixel) > 70 && Color.green(pixel) < 10) {
				return y;
			}
		}
		return -1;
	}

	/** The cell of the grid whose border is drawn white (it shows light grey), or null. */
	private Integer selectedCell() {
		List<Rect> cells = ReflectionHelpers.getField(imageGallery.html2Java, "borderList");
		for (int x = 0; x < cells.size(); x++) {
			// Samples each cell's left edge at mid-height and looks for near-equal red, green and
			// blue, with red above 0x60.
			int pixel = screen().getPixel(cells.get(x).left, cells.get(x).centerY());
			if (Color.red(pixel) > 0x60 && testHost.near(pixel, Color.rgb(Color.red(pixel), Color.red(pixel), Color.red(pixel)))) {
				return x;
			}
		}
		return null;
	}

	/** The number of the image filling the middle of the screen, from its red. */
	private int imageShown() {
		// Test images carry red 40 + 15 per image, so red 160 gives (160 - 40) / 15 = 8.
		return Math.round((Color.red(screen().getPixel(64, 64)) - 40) / 15f);
	}

	/** How many pixels of the area are near the colour. */
	private int countNear(int rgb, int left, int top, int right, int bottom) {
		int count = 0;
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				count += testHost.near(screen().getPixel(x, y), rgb) ? 1 : 0;
			}
		}
		return count;
	}

	/** Whether the play or pause control in the top right corner shows in that colour. */
	private boolean controlShows(int rgb) {
		// The 13x13 corner holds 169 pixels; more than 40 near the colour counts as shown.
		return countNear(rgb, 115, 0, 128, 13) > 40;
	}

	private boolean sameHeader(Bitmap before) {
		return Bitmap.createBitmap(before, 0, 0, 128, 18).sameAs(Bitmap.createBitmap(screen(), 0, 0, 128, 18));
	}

	@Test
	public void startShowsTheRefreshPageThenLoadingPagesThenTheSelector() throws Exception {
		start(true);
		assertTrue(testHost.near(screen().getPixel(64, 50), 0x2f7fd8));
		Bitmap refresh = screen().copy(Bitmap.Config.RGB_565, false);
		// the loader task, then the first loading page's icon
		testHost.runNextInBackground();
		testHost.runNextInBackground();
		assertFalse(refresh.sameAs(screen()));
		testHost.settle();
		// Once loaded, the header's dark grey is at the top and row 46, the external storage, is
		// highlighted.
		assertTrue(testHost.near(screen().getPixel(64, 5), 0x343434));
		assertEquals(46, highlightedRow());
	}

	@Test
	public void selectorMovesBetweenStoragesAndOpensTheChosenOne() throws Exception {
		start(true);
		testHost.settle();
		press("down", false);
		assertTrue(highlightedRow() < 46);
		press("up", false);
		assertEquals(46, highlightedRow());
		press("select", false);
		assertEquals("external", ReflectionHelpers.getField(plugin, "currentSelectedLocation"));
		assertTrue(highlightedRow() < 46);
	}

	@Test
	public void oneStorageSkipsTheSelector() throws Exception {
		start(false);
		testHost.settle();
		assertEquals("imageFolders", ReflectionHelpers.getField(plugin, "currentPage"));
		assertEquals("internal", ReflectionHelpers.getField(plugin, "currentSelectedLocation"));
	}

	@Test
	public void folderListWrapsOpensThumbnailsAndGoesBackToTheSelector() throws Exception {
		start(true);
		testHost.settle();
		press("down", false);
		press("select", false);
		assertEquals(0, field("currentSelectedFolderInt"));
		// Up from folder 0 wraps to folder 1, the last of the two internal folders.
		press("up", false);
		assertEquals(1, field("currentSelectedFolderInt"));
		// nothing stays below the row of the last folder
		int below = highlightedRow() + 22;
		// Rows are 22 pixels high, so all 128 x (128 - below) pixels under the last row must be
		// black.
		assertEquals(128 * (128 - below), countNear(Color.BLACK, 0, below, 128, 128));
		press("down", false);
		assertEquals(0, field("currentSelectedFolderInt"));
		press("up", false);
		press("select", false);
		// Holiday, folder 1, has three images, hence three cells.
		assertEquals("imageList", ReflectionHelpers.getField(plugin, "currentPage"));
		assertEquals(3, ReflectionHelpers.<List>getField(imageGallery.html2Java, "borderList").size());
		press("up", true);
		press("up", true);
		assertEquals("selector", ReflectionHelpers.getField(plugin, "currentPage"));
		assertTrue(highlightedRow() < 46);
		// Up moves to external. Opening it starts at folder 0, and the border list now holds one
		// entry instead of Holiday's three.
		press("up", false);
		press("select", false);
		assertEquals(0, field("currentSelectedFolderInt"));
		assertEquals(1, ReflectionHelpers.<List>getField(imageGallery.html2Java, "borderList").size());
	}

	@Test
	public void thumbnailGridStepsJumpsAndPages() throws Exception {
		start(true);
		testHost.settle();
		press("down", false);
		press("select", false);
		press("select", false);
		Bitmap first = screen().copy(Bitmap.Config.RGB_565, false);
		// Left from image 0 wraps to 13, the last image, which sits in cell 1 of the second pane.
		press("left", false);
		assertEquals(13, field("currentSelectedImage"));
		assertEquals(Integer.valueOf(1), selectedCell());
		press("right", false);
		assertEquals(0, field("currentSelectedImage"));
		// A long right jumps from 0 to 10 and changes the header. A second one stays at 10, since
		// there is no image 20 among 14.
		press("right", true);
		assertEquals(10, field("currentSelectedImage"));
		assertFalse(sameHeader(first));
		press("right", true);
		assertEquals(10, field("currentSelectedImage"));
		press("left", true);
		press("left", true);
		assertEquals(0, field("currentSelectedImage"));
		press("down", false);
		press("down", false);
		// Each down moves one row of four, so two downs reach cell 8.
		assertEquals(Integer.valueOf(8), selectedCell());
		press("down", false);
		press("down", false);
		// Pane 0 holds images 0 to 11, so image 12 is cell 0 of pane 1.
		assertEquals(12, field("currentSelectedImage"));
		assertEquals(Integer.valueOf(0), selectedCell());
		assertEquals(1, ReflectionHelpers.<Integer>getField(ReflectionHelpers.getField(plugin, "gallery"), "currentImagePane").intValue());
		press("up", false);
		assertEquals(Integer.valueOf(8), selectedCell());
		press("select", false);
		assertEquals(8, imageShown());
		press("down", false);
		// Down leaves the full image for the grid, and the long up goes on to the folder list.
		press("up", true);
		assertEquals("imageFolders", ReflectionHelpers.getField(plugin, "currentPage"));
	}

	@Test
	public void fullImageStepsWrapsAndReturnsToTheGrid() throws Exception {
		openFirstImage();
		assertEquals(0, imageShown());
		// the counter under the picture
		assertTrue(countNear(Color.BLACK, 0, 118, 128, 128) < 128 * 10 - 10);
		press("left", false);
		// Left wraps from 0 to 13, and the two rights go from 13 to 0 to 1.
		assertEquals(13, imageShown());
		press("right", false);
		press("right", false);
		assertEquals(1, imageShown());
		press("down", false);
		assertEquals("imageList", ReflectionHelpers.getField(plugin, "currentPage"));
		assertEquals(Integer.valueOf(1), selectedCell());
	}

	@Test
	public void slideShowRunsBehindThePremiumPreference() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("slideShowEnabled", true).putString("slideShow", "3000").commit();
		openFirstImage();
		assertTrue(controlShows(0x2e9e44));
		press("select", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		testHost.settle();
		assertEquals(1, imageShown());
		assertTrue(controlShows(0xd9822b));
		// 4000 ms is more than one 3000 ms step and less than two, so exactly one more image
		// appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		testHost.settle();
		assertEquals(2, imageShown());
		press("select", false);
		assertTrue(controlShows(0x2e9e44));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		testHost.settle();
		assertEquals(2, imageShown());
	}

	@Test
	public void slideShowNeedsThePremiumPreference() throws Exception {
		openFirstImage();
		// Without the preference, select starts nothing, and image 0 is still shown 10 s later.
		press("select", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		testHost.settle();
		assertEquals(0, imageShown());
	}

	@Test
	public void closeAndUnregisterEndTheNotificationAndUnregisterOnce() throws Exception {
		start(true);
		testHost.settle();
		press("select", false);
		assertTrue(AbstractPluginService.notificationShown);
		plugin.closePlugin();
		assertFalse(AbstractPluginService.notificationShown);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new android.content.Intent("com.renvenex.updateScreen")).isEmpty());
		// unregister after closePlugin must run without failing and keep the notification off.
		plugin.unregister();
		assertFalse(AbstractPluginService.notificationShown);
	}
}
