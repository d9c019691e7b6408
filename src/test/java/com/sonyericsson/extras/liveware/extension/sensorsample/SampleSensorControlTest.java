/*
 * Drives SampleSensorControl through SampleExtensionService the way the host would, over images
 * from testHost.makeImages copied onto the two storages. Time and background work are stepped with
 * idleFor and settle. Results are read from private fields by reflection and from the pixels of
 * control.screen. Image colours encode their index, so imageShown can tell which image fills the
 * screen. Every interaction helper ends with settle, so assertions see the finished result.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renvenex.liveViewGallery.imageGallery;
import com.renvenex.liveViewGallery.testHost;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * The SmartWatch extension as the SmartConnect host creates and drives it, over a phone with the
 * folders Camera (14 images), Holiday and Trips (3 each) on the internal storage and Screens (2) on
 * the external one.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleSensorControlTest {
    /**
     * A control created for this host string reports a 220x176 screen.
     */
    private static final String SMARTWATCH2 = "com.sonymobile.smartconnect.smartwatch2";
    private SampleSensorControl control;

    /**
     * onResume comes before settle, so the loading it starts has run to completion before any test
     * looks.
     */
    private void start(String host, boolean withExternal) throws Exception {
        File internal = new File(RuntimeEnvironment.getApplication().getCacheDir(), "given/internal");
        File external = new File(RuntimeEnvironment.getApplication().getCacheDir(), "given/external");
        testHost.makeImages(new File(internal, "Camera"), 14, 60, 40);
        testHost.makeImages(new File(internal, "Holiday"), 3, 60, 40);
        testHost.makeImages(new File(internal, "Trips"), 3, 60, 40);
        testHost.makeImages(new File(external, "Screens"), 2, 40, 60);
        testHost.setUp(internal, withExternal ? external : null);
        SampleExtensionService service = Robolectric.buildService(SampleExtensionService.class).create().get();
        control = (SampleSensorControl) service.createControlExtension(host);
        control.onResume();
        testHost.settle();
    }

    /** Starts on the SmartWatch 2 past the trial screen, on the storage selector. */
    private void startOnSelector() throws Exception {
        start(SMARTWATCH2, true);
        // A new install shows the trial screen for 5000 ms, so this lands on the selector.
        waitFor(5000);
    }

    /**
     * idleFor advances the main looper's clock and runs the delayed posts that fall due; settle
     * then runs the background work they queue.
     */
    private void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        testHost.settle();
    }

    /**
     * Sends actions 0 then 2 at the same point, the pair these tests use as a tap.
     */
    private void tap(int x, int y) {
        control.onTouch(new ControlTouchEvent(0, x, y));
        control.onTouch(new ControlTouchEvent(2, x, y));
        testHost.settle();
    }

    private void tapCell(int cell) {
        // borderList on imageGallery.html2Java holds the cell rectangles of the current page, so
        // tapping a centre hits only that cell.
        List<Rect> cells = ReflectionHelpers.getField(imageGallery.html2Java, "borderList");
        tap(cells.get(cell).centerX(), cells.get(cell).centerY());
    }

    private void swipe(int direction) {
        control.onSwipe(direction);
        testHost.settle();
    }

    private void back() {
        // The key event back() relies on: on the image list it returns to the folders, and on the
        // selector it stops the extension.
        control.onKey(1, 7, 0);
        testHost.settle();
    }

    private Object field(String name) {
        return ReflectionHelpers.getField(control, name);
    }

    /**
     * Counts every pixel within near's tolerance; tests tell screens apart by how much of a colour
     * they show.
     */
    private int countNear(int rgb) {
        int count = 0;
        for (int x = 0; x < control.screen.getWidth(); x++) {
            for (int y = 0; y < control.screen.getHeight(); y++) {
                count += testHost.near(control.screen.getPixel(x, y), rgb) ? 1 : 0;
            }
        }
        return count;
    }

    /** The number of the image filling the middle of the screen, from its red. */
    private int imageShown() {
        // Inverts makeImages' red = 40 + 15n at the centre of the 220x176 screen; for example, red
        // 235 gives (235 - 40) / 15 = 13. This holds for indexes 0 to 13, which covers the 14
        // Camera images.
        return Math.round((Color.red(control.screen.getPixel(110, 88)) - 40) / 15f);
    }

    private void setInstallDate(long daysAgo) {
        // The date is written under the same prefix-plus-"InstallDate" pattern that timeFuncs
        // uses.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("smartWatchGalleryInstallDate", date).commit();
    }

    @Test
    public void newInstallShowsTheTrialScreenForFiveSecondsThenTheSelector() throws Exception {
        start(SMARTWATCH2, true);
        assertEquals(220, SampleSensorControl.WIDTH);
        assertEquals(176, SampleSensorControl.HEIGHT);
        // A fresh install sets useDays to 3.
        assertEquals(3L, (long) (Long) field("useDays"));
        assertTrue(countNear(0xb3261e) > 1000);
        // At 4900 ms the trial screen is still up; the next 100 ms reach 5000 ms and the selector.
        waitFor(4900);
        assertTrue(countNear(0xb3261e) > 1000);
        waitFor(100);
        assertEquals("selector", field("currentPage"));
        assertEquals(0, countNear(0xb3261e));
        assertTrue(countNear(0x550000) > 1000);
    }

    @Test
    public void firstWatchWithOneStorageOpensItsFolders() throws Exception {
        // With only the internal storage, the selector is skipped and its 3 folders open directly.
        start("com.sonyericsson.extras.smartwatch", false);
        assertEquals(128, SampleSensorControl.WIDTH);
        waitFor(5000);
        assertEquals("imageFolders", field("currentPage"));
        assertEquals(3, gallery().getImageKeyList("internal").size());
    }

    private imageGallery gallery() {
        return ReflectionHelpers.getField(control, "gallery");
    }

    @Test
    public void expiredTrialKeepsThePurchaseScreenWhoseButtonOpensTheSettings() throws Exception {
        setInstallDate(5);
        start(SMARTWATCH2, true);
        // Even after 10 s, an expired trial keeps an empty page and loads no images.
        waitFor(10000);
        assertTrue((Boolean) field("trialExpired"));
        assertEquals("", field("currentPage"));
        assertFalse(gallery().hasInternalImages());
        assertTrue(countNear(0xb3261e) > 1000);

        // This point lies on the purchase screen's button, which starts SamplePreferenceActivity.
        tap(120, 100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SamplePreferenceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(6, Robolectric.buildActivity(SamplePreferenceActivity.class, started).setup().get()
                .getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void trialOfThreeDaysIsStillRunning() throws Exception {
        // Three days into a 3-day trial is not yet expired, unlike the 5 days above.
        setInstallDate(3);
        start(SMARTWATCH2, true);
        assertFalse((Boolean) field("trialExpired"));
        assertEquals(0L, (long) (Long) field("useDays"));
    }

    @Test
    public void selectorTapsOpenEitherStorage() throws Exception {
        startOnSelector();
        tapCell(1);
        assertEquals("external", field("currentSelectedLocation"));
        assertEquals("imageFolders", field("currentPage"));
        swipe(3);
        tapCell(0);
        assertEquals("internal", field("currentSelectedLocation"));
    }

    @Test
    public void folderListSwipesByThreeOpensThumbnailsAndReturns() throws Exception {
        startOnSelector();
        tapCell(0);
        // With the 3 folders, swipe 0 at the start keeps index 0, and swipe 1 then selects index
        // 2.
        swipe(0);
        assertEquals(0, (int) (Integer) field("currentSelectedFolderInt"));
        swipe(1);
        assertEquals(2, (int) (Integer) field("currentSelectedFolderInt"));
        tapCell(0);
        assertEquals("imageList", field("currentPage"));
        // The opened list is Camera's, with all 14 images.
        assertEquals(14, gallery().getImageList("internal", 0).size());
        back();
        assertEquals("imageFolders", field("currentPage"));
        back();
        assertEquals("selector", field("currentPage"));
    }

    @Test
    public void thumbnailGridPagesByTwelveWrapsAndOpensAnImage() throws Exception {
        startOnSelector();
        tapCell(0);
        tapCell(0);
        // With 14 images and 12 cells a page, pages start at 0 and 12. Swipe 3 from the first page
        // wraps to the end (13), where cell 1 is image 13. Swipe 2 moves forward, wrapping to 0
        // and then to 12.
        swipe(3);
        assertEquals(13, (int) (Integer) field("currentSelectedImage"));
        tapCell(1);
        assertEquals("showImage", field("currentPage"));
        assertEquals(13, imageShown());
        back();
        swipe(2);
        assertEquals(0, (int) (Integer) field("currentSelectedImage"));
        swipe(2);
        assertEquals(12, (int) (Integer) field("currentSelectedImage"));
        // Swipe 0 on the grid goes back to the folder list.
        swipe(0);
        assertEquals("imageFolders", field("currentPage"));
    }

    @Test
    public void fullImageStepsShowsTheClockAndRunsTheSlideShow() throws Exception {
        startOnSelector();
        tapCell(0);
        tapCell(0);
        tapCell(0);
        assertEquals(0, imageShown());
        // In the full view, swipe 3 wraps from image 0 to the last image, 13, and swipe 2 wraps
        // forward to 0.
        swipe(3);
        assertEquals(13, imageShown());
        swipe(2);
        assertEquals(0, imageShown());
        // The clock is detected as extra white: the first swipe 0 adds over 500 white pixels and
        // the second removes them again.
        int white = countNear(Color.WHITE);
        swipe(0);
        assertTrue(countNear(Color.WHITE) > white + 500);
        swipe(0);
        assertTrue(countNear(Color.WHITE) < white + 100);

        int vibrations = control.vibrations;
        // Action 1 starts the slide show with one vibration: the next image comes after 100 ms and
        // the one after it 5000 ms later.
        control.onTouch(new ControlTouchEvent(1, 0, 0));
        testHost.settle();
        assertEquals(vibrations + 1, control.vibrations);
        waitFor(100);
        assertEquals(1, imageShown());
        waitFor(5000);
        assertEquals(2, imageShown());
        // This pair of events halts the advance, so image 2 stays on screen through 10 s.
        control.onTouch(new ControlTouchEvent(0, 0, 0));
        control.onTouch(new ControlTouchEvent(1, 0, 0));
        waitFor(10000);
        assertEquals(2, imageShown());

        // The same pair again, then swipe 1 returns to the grid, and the slide show must no longer
        // be running.
        control.onTouch(new ControlTouchEvent(0, 0, 0));
        control.onTouch(new ControlTouchEvent(1, 0, 0));
        waitFor(100);
        swipe(1);
        assertEquals("imageList", field("currentPage"));
        assertFalse((Boolean) field("slideShowRunning"));
    }

    @Test
    public void displayRefreshPushesTheScreenTwiceThenClearsThePreference() throws Exception {
        startOnSelector();
        tapCell(0);
        tapCell(0);
        // With the flag set, each 60 s step pushes the screen once; after two pushes the flag is
        // cleared, so a third minute pushes nothing.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("updateDisplay", true).commit();
        int pushes = control.pushes;
        waitFor(60000);
        waitFor(60000);
        assertEquals(pushes + 2, control.pushes);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("updateDisplay", true));
        waitFor(60000);
        assertEquals(pushes + 2, control.pushes);
    }

    @Test
    public void backOnTheSelectorStopsTheExtensionOnce() throws Exception {
        startOnSelector();
        // released is a static counter, so the test compares against its value before back.
        int released = AccessorySensor.released;
        back();
        assertTrue(control.stopped);
        assertEquals(released + 1, AccessorySensor.released);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("com.renvenex.updateScreen")).isEmpty());
        // Pausing and destroying after back must not release the sensor again, and the receiver
        // field is left null.
        control.onPause();
        control.onDestroy();
        assertEquals(released + 1, AccessorySensor.released);
        assertNull(field("mReceiver"));
    }

    @Test
    public void pauseStopsTheExtension() throws Exception {
        startOnSelector();
        control.onPause();
        assertTrue(control.stopped);
        // appRunning is static, so it reflects the pause across instances.
        assertFalse(SampleSensorControl.appRunning);
        // resumed, it takes the gallery's display updates again
        control.onResume();
        int pushes = control.pushes;
        // The broadcast is aimed at the gallery package and carries command "updateDisplay"; after
        // resume it must cause exactly one push.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.renvenex.updateScreen")
                .setPackage("com.renvenex.liveViewGallery").putExtra("command", "updateDisplay"));
        testHost.settle();
        assertEquals(pushes + 1, control.pushes);
    }
}
