/*
 * Keeps one process-wide partial wake lock in static fields. wakePhone takes it and releasePhone
 * lets it go, so code holding any Context can keep the CPU running and later let it sleep.
 * sleepScreen works on a given window instead: it drops that window to zero brightness while
 * keeping the screen from timing out.
 */
package com.renvenex.device;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class powerFunctions extends Application {

  public static final String CMD_HAS_TORCH = "isCapable";
  public static final String CMD_IS_ON = "isOn";
  public static final String CMD_OFF = "turnOff";
  public static final String CMD_ON = "turnOn";
  public static final String CMD_TOGGLE = "toggle";

  public powerFunctions() {
    super();
    Log.d("Power functions", "Plugin created");
  }

  /**
   * Shared by every instance and by both static methods, and null until the first wakePhone call.
   */
  private static PowerManager.WakeLock wl;
  private static PowerManager pm;

  private boolean mbTorchEnabled = false;
  private PowerManager.WakeLock screenWakeLock;

  /**
   * Only valid after wakePhone has assigned wl. It releases the lock that wakePhone holds.
   */
  protected static void releasePhone() {
    wl.release();
    Log.d("POWER", "Releasing phone!!");
  }

  public void sleepScreen(Window win) {
    WindowManager.LayoutParams layoutParam = win.getAttributes();
    float curBrightnessValue = 0;
    try {
      curBrightnessValue = Settings.System.getInt(
          getContentResolver(),
          Settings.System.SCREEN_BRIGHTNESS);

      // The system setting runs from 0 to 255, so dividing by 255 scales it to the 0 to 1 range a
      // window brightness uses.
      curBrightnessValue = curBrightnessValue / 255;
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }
    // This is the window's own override and ignores the system value read above; together with
    // FLAG_KEEP_SCREEN_ON the window stays on at the lowest brightness.
    layoutParam.screenBrightness = 0;
    layoutParam.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    win.setAttributes(layoutParam);
  }

  /**
   * A call while the lock is held keeps that lock, so one releasePhone lets the CPU sleep again.
   */
  protected static void wakePhone(Context context) {
    // Without this check a second call would overwrite wl while the first lock is still held,
    // leaving that lock with no reference to release.
    if (wl != null && wl.isHeld()) return;
    pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
    wl.acquire();
    Log.d("POWER", "Waking phone!!");
  }

}
