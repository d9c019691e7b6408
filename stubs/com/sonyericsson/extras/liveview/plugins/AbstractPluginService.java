/*
 * Stand-in for the LiveView SDK's plugin service base. The LiveView phone app that registers and
 * drives a plugin can't be had here: its side is the public calls below, which the example and
 * the tests make as the host would.
 */
package com.sonyericsson.extras.liveview.plugins;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

public abstract class AbstractPluginService extends Service {
	public static boolean notificationShown = false;
	protected SharedPreferences mSharedPreferences;
	protected LiveViewAdapter mLiveViewAdapter;
	protected int mPluginId;

	@Override
	public void onCreate() {
		super.onCreate();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// the host hands these over when the plugin registers
		if (mLiveViewAdapter == null) {
			mLiveViewAdapter = new LiveViewAdapter();
			mPluginId = startId;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startNotification() {
		notificationShown = true;
	}

	public static void endNotification() {
		notificationShown = false;
	}

	public LiveViewAdapter getAdapter() {
		return mLiveViewAdapter;
	}

	public void openPlugin() {
		startPlugin();
	}

	public void pressButton(String buttonType, boolean doublepress, boolean longpress) {
		button(buttonType, doublepress, longpress);
	}

	public void setScreenMode(int mode) {
		screenMode(mode);
	}

	public void closePlugin() {
		stopPlugin();
	}

	public void unregister() throws RemoteException {
		onUnregistered();
	}

	protected abstract void startWork();

	protected abstract void stopWork();

	protected abstract void startPlugin();

	protected abstract void stopPlugin();

	protected abstract void button(String buttonType, boolean doublepress, boolean longpress);

	protected abstract void screenMode(int mode);

	protected abstract void displayCaps(int displayWidthPx, int displayHeigthPx);

	protected abstract void onUnregistered() throws RemoteException;

	protected abstract void openInPhone(String openInPhoneAction);

	protected abstract boolean isSandboxPlugin();

	protected abstract void onServiceConnectedExtended(ComponentName className, IBinder service);

	protected abstract void onServiceDisconnectedExtended(ComponentName className);

	protected abstract void onSharedPreferenceChangedExtended(SharedPreferences prefs, String key);
}
