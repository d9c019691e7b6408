/*
 * Tests the settings activity together with the purchase flow it starts, and how its saved values
 * reach mainPluginService and the watch control. The activity writes shared preferences and a
 * service or control started afterwards reads them, so every test opens the activity first and
 * starts the reader later. IabHelper's owned state is reset after each test.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.renvenex.liveViewGallery.mainPluginService;
import com.renvenex.liveViewGallery.testHost;
import com.renvenex.vending.v3.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen with the purchase flow it starts; the billing stand-in is the only
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SamplePreferenceActivityTest {

    @After
    public void emptyTheStore() {
        IabHelper.setOwned(mainPluginService.SKU_PREMIUM, false);
    }

    /**
     * A missing "Upgraded" value reads as not upgraded.
     */
    private static boolean upgraded() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("Upgraded", false);
    }

    /**
     * Starts from two empty storages and a fresh background executor, then creates the control for
     * that host string.
     */
    private static SampleSensorControl startWatch() throws Exception {
        testHost.setUp(null, null);
        SampleExtensionService service = Robolectric.buildService(SampleExtensionService.class).create().get();
        return (SampleSensorControl) service.createControlExtension("com.sonymobile.smartconnect.smartwatch2");
    }

    @Test
    public void settingsListTheirEntriesAndANewIntervalIsUsedOnTheNextStart() throws Exception {
        SamplePreferenceActivity settings = Robolectric.buildActivity(SamplePreferenceActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // In the tests below, position 5 of this list is the entry that starts the purchase.
        assertEquals(6, screen.getPreferenceCount());
        for (String key : new String[] { "slideShow", "autoDimScreen", "dimScreenDuringSlideShow", "vibrateCommands", "updateDisplay", "upgrade" }) {
            assertTrue(key, screen.findPreference(key) != null);
        }
        ((ListPreference) screen.findPreference("slideShow")).setValue("10000");

        // The service is created and started only after the change, so it reads the new interval.
        mainPluginService plugin = Robolectric.buildService(mainPluginService.class).create().startCommand(0, 1).get();
        assertEquals(10000, (int) ReflectionHelpers.<Integer>getField(plugin, "slideShowInterval"));
        assertEquals(10000, (int) ReflectionHelpers.<Integer>getField(startWatch(), "slideShowInterval"));
    }

    @Test
    public void unpaidOpeningKeepsTheTrial() throws Exception {
        Robolectric.buildActivity(SamplePreferenceActivity.class).setup();
        assertFalse(upgraded());
        // With no purchase, the control opens on the purchase screen.
        assertTrue((Boolean) ReflectionHelpers.getField(startWatch(), "onPurchaseScreen"));
    }

    @Test
    public void anOwnedUpgradeFoundOnOpeningSkipsTheTrial() throws Exception {
        // The upgrade is owned before the activity opens, so its opening check finds it, disables
        // "upgrade" and sets the flag.
        IabHelper.setOwned(mainPluginService.SKU_PREMIUM, true);
        SamplePreferenceActivity settings = Robolectric.buildActivity(SamplePreferenceActivity.class).setup().get();
        assertTrue(upgraded());
        assertFalse(settings.findPreference("upgrade").isEnabled());
        SampleSensorControl control = startWatch();
        assertFalse((Boolean) ReflectionHelpers.getField(control, "onPurchaseScreen"));
        // Once upgraded, useDays stays 0.
        assertEquals(0L, (long) (Long) ReflectionHelpers.getField(control, "useDays"));
    }

    @Test
    public void unpaidPurchaseAlertsAndUpgradesNothing() {
        SamplePreferenceActivity settings = Robolectric.buildActivity(SamplePreferenceActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Clicks position 5 directly on the screen's list; a null parent and view suffice to fire
        // the click. With nothing owned, the purchase fails.
        screen.onItemClick(null, null, 5, 0);
        // Idling delivers the purchase answer so the alert is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Purchase failed: error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(upgraded());
    }

    @Test
    public void anAlreadyOwnedUpgradeCountsAsBought() {
        SamplePreferenceActivity settings = Robolectric.buildActivity(SamplePreferenceActivity.class).setup().get();
        // Ownership is set only after opening, so it is the click's purchase, not the opening
        // check, that must set the flag.
        IabHelper.setOwned(mainPluginService.SKU_PREMIUM, true);
        settings.getPreferenceScreen().onItemClick(null, null, 5, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(upgraded());
    }
}
