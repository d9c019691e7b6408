/*
 * Stand-in for the SmartExtension SDK's extension service: the SmartConnect host app that binds it
 * can't be had here, so the example and the tests ask it for a control as the host would.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

public abstract class ExtensionService extends Service {

	public abstract ControlExtension createControlExtension(String hostAppPackageName);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
