/*
 * Acts as the watch host: it points testHost at the storage folders, gets the sample sensor
 * control for the host package from the extension service, resumes it and saves its screen. Each
 * comma-separated event is then sent to the control, pending work is settled and the screen is
 * saved again, so the images follow the event order. An unknown event name sends nothing but still
 * yields an image.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.renvenex.liveViewGallery.testHost;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * Does the SmartConnect host's part: asks the extension service for the control of the given host,
 * resumes it, plays the events and writes the watch screen after each to
 * target/screens/smartwatch-N.png. Events: wait:MS, tap:X:Y, swipe:up|down|left|right, long, back.
 * mvn -B -q test -Dtest=SmartWatchExample -Dhost=PACKAGE -Dinternal=DIR -Dexternal=DIR -Devents=wait:6000,tap:100:60
 */
@RunWith(RobolectricTestRunner.class)
public class SmartWatchExample {
    private static final String[] SWIPES = { "up", "down", "left", "right" };

    @Test
    public void run() throws Exception {
        testHost.setUp(folder("internal"), folder("external"));
        SampleExtensionService service = Robolectric.buildService(SampleExtensionService.class).create().get();
        // The cast throws if the service returns a control of another class for this host.
        SampleSensorControl control = (SampleSensorControl) service.createControlExtension(
                System.getProperty("host", "com.sonyericsson.extras.smartwatch"));
        control.onResume();
        testHost.settle();
        testHost.saveScreen(control.screen, "smartwatch-0-start");
        String events = System.getProperty("events", "");
        int step = 1;
        for (String event : events.isEmpty() ? new String[0] : events.split(",")) {
            String[] parts = event.split(":");
            if (parts[0].equals("wait")) {
                // For example, wait:6000 moves the main looper's clock 6 s ahead and runs whatever
                // comes due. A missing or non-numeric value throws.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
            } else if (parts[0].equals("tap")) {
                // A tap is a press (0) and then a release (2) at one point, so tap:100:60 sends
                // both at x 100, y 60.
                control.onTouch(new ControlTouchEvent(0, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                control.onTouch(new ControlTouchEvent(2, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
            } else if (parts[0].equals("swipe")) {
                // The direction is the word's index in SWIPES, from 0 for up to 3 for right. An
                // unknown word gives -1.
                control.onSwipe(java.util.Arrays.asList(SWIPES).indexOf(parts[1]));
            } else if (parts[0].equals("long")) {
                control.onTouch(new ControlTouchEvent(1, 0, 0));
            } else if (parts[0].equals("back")) {
                control.onKey(1, 7, SystemClock.uptimeMillis());
            }
            testHost.settle();
            // Colons become underscores, so a first event of tap:100:60 is saved as
            // smartwatch-1-tap_100_60.
            testHost.saveScreen(control.screen, "smartwatch-" + step++ + "-" + event.replace(':', '_'));
        }
    }

    private static File folder(String name) {
        String path = System.getProperty(name, "");
        // An unset or empty property gives null, and that null is passed on to testHost.setUp.
        return path.isEmpty() ? null : new File(path);
    }
}
