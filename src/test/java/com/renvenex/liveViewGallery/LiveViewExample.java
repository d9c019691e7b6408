/*
 * Plays the host by hand and leaves the judging to the saved pictures, with no assertion. An unset
 * storage property becomes null, which testHost.setUp gets for that storage.
 */
package com.renvenex.liveViewGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Does the LiveView host's part: starts the plugin over the given storages, presses the watch
 * buttons and writes the watch screen after each step to target/screens/liveview-N.png.
 * mvn -B -q test -Dtest=LiveViewExample -Dinternal=DIR -Dexternal=DIR -Dpresses=select,right,long-right
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewExample {

	@Test
	public void run() throws Exception {
		testHost.setUp(folder("internal"), folder("external"));
		mainPluginService plugin = Robolectric.buildService(mainPluginService.class).create().startCommand(0, 1).get();
		plugin.openPlugin();
		testHost.saveScreen(plugin.getAdapter().screen, "liveview-0-start");
		testHost.settle();
		testHost.saveScreen(plugin.getAdapter().screen, "liveview-1-loaded");
		String presses = System.getProperty("presses", "");
		int step = 2;
		// Presses come from one comma-separated property, and an empty value gives none. A long-
		// prefix is stripped and sent as a long press. Screens are numbered from 2, because 0 and
		// 1 are the start pictures.
		for (String press : presses.isEmpty() ? new String[0] : presses.split(",")) {
			boolean longPress = press.startsWith("long-");
			plugin.pressButton(press.replace("long-", ""), false, longPress);
			testHost.settle();
			testHost.saveScreen(plugin.getAdapter().screen, "liveview-" + step++ + "-" + press);
		}
	}

	private static File folder(String name) {
		String path = System.getProperty(name, "");
		return path.isEmpty() ? null : new File(path);
	}
}
