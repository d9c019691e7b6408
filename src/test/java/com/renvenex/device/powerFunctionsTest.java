/*
 * Checks the screen and wake-lock helpers of powerFunctions under Robolectric. The test
 * application is itself a powerFunctions, which is why the field's cast holds.
 */
package com.renvenex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class powerFunctionsTest {
	private final powerFunctions app = (powerFunctions) RuntimeEnvironment.getApplication();

	@Test
	public void sleepScreenDimsTheWindowAndKeepsItOn() {
		Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
		app.sleepScreen(window);
		// Brightness 0 darkens the window, while FLAG_KEEP_SCREEN_ON keeps the system from
		// switching the screen off.
		assertEquals(0f, window.getAttributes().screenBrightness, 0);
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void wakePhoneHoldsAPartialWakeLockUntilReleased() {
		powerFunctions.wakePhone(app);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The lock level is held in the private mFlags field, read through reflection.
		assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.<Integer>getField(lock, "mFlags"));
		// A second wakePhone before the release must not leave any lock held after one
		// releasePhone; both the first lock and the newest are checked.
		powerFunctions.wakePhone(app);
		powerFunctions.releasePhone();
		assertFalse(lock.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
