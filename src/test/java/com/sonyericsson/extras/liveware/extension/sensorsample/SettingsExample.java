/*
 * Builds the preference activity under Robolectric and saves its window. Then, for each key in the
 * clicks property, it clicks the matching top-level entry, runs the main looper and saves
 * whichever is on top: a showing dialog or the window. Every image passes through draw at 720
 * wide, the full 1280 high for the window and only as high as needed for a dialog.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.View;

import com.renvenex.liveViewGallery.testHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the launcher's part: opens the settings screen, clicks the entries of the given keys as a
 * user would and writes the window, or the dialog that shows, after each step to
 * target/screens/settings-N.png.
 * mvn -B -q test -Dtest=SettingsExample -Dclicks=slideShow,upgrade
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsExample {

    @Test
    public void run() throws Exception {
        // setup() runs create, start and resume and makes the activity visible, so the decor view
        // already holds the preference list when it is first drawn.
        SamplePreferenceActivity settings = Robolectric.buildActivity(SamplePreferenceActivity.class).setup().get();
        View window = settings.getWindow().getDecorView();
        testHost.saveScreen(draw(window, View.MeasureSpec.EXACTLY), "settings-0-open");
        String clicks = System.getProperty("clicks", "");
        int step = 1;
        // An empty property must give no steps, because "".split(",") would give one empty key and
        // an extra image.
        for (String key : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            PreferenceScreen screen = settings.getPreferenceScreen();
            for (int x = 0; x < screen.getPreferenceCount(); x++) {
                // Only top-level entries are searched, so a nested or unknown key clicks nothing
                // and still saves an image for that step.
                if (key.equals(screen.getPreference(x).getKey())) {
                    screen.onItemClick(null, null, x, 0);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The latest dialog stays set after it closes, so isShowing decides. With none
            // showing, the window is drawn again.
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean showing = dialog != null && dialog.isShowing();
            testHost.saveScreen(showing ? draw(dialog.getWindow().getDecorView(), View.MeasureSpec.AT_MOST)
                    : draw(window, View.MeasureSpec.EXACTLY), "settings-" + step++ + "-" + key);
        }
    }

    /** Lays the view out 720 wide and up to, or exactly, a phone's 1280 high and draws it. */
    private static Bitmap draw(View view, int heightMode) {
        // With AT_MOST, a dialog that needs 400 pixels measures 400 high, so its image is 720x400.
        // With EXACTLY, the window always measures the full 1280.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, heightMode));
        view.layout(0, 0, 720, view.getMeasuredHeight());
        // shows the check boxes as they end, not at the start of their animation
        view.jumpDrawablesToCurrentState();
        Bitmap screen = Bitmap.createBitmap(720, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }
}
