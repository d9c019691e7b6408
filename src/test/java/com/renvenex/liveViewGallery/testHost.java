/*
 * Builds the shared Robolectric host the tests run on. setUp replaces the executor behind paused
 * AsyncTasks with a PausedExecutorService, so queued background work runs only when settle or
 * runNextInBackground drives it. It also registers MediaStoreProvider over copies of two folder
 * trees. makeImages writes solid-colour PNGs whose colour encodes their index, near compares
 * rendered pixels against such colours, and saveScreen keeps rendered screens. setUp must run
 * before settle or runNextInBackground, because both use the executor it creates.
 */
package com.renvenex.liveViewGallery;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.renvenex.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * What the examples and tests share of the host's part: the phone's two storages behind the media
 * store stand-in, waiting for the background work, and the screens written out.
 */
public class testHost {
	/**
	 * Each setUp replaces this executor, so settle never runs tasks still queued on an earlier
	 * one.
	 */
	private static PausedExecutorService background;
	/**
	 * makeImages lowers this by one second for every file it writes, across calls and folders, so
	 * each new file is older than every file written before it.
	 */
	private static long clock = 1700000000000L;

	/** Copies each given folder's sub-folders onto a storage and registers the media store over both. */
	public static void setUp(File internal, File external) throws IOException {
		background = new PausedExecutorService();
		// From here on, paused AsyncTasks queue on this executor instead of running at once, which
		// is what lets tests step them.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The provider is registered under the authority "media"; the internal copy is added to
		// its folder list before the external one.
		MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		media.folders.add(copyTree(internal, new File(RuntimeEnvironment.getApplication().getFilesDir(), "internal/DCIM")));
		media.folders.add(copyTree(external, new File(Environment.getExternalStorageDirectory(), "DCIM")));
	}

	/**
	 * Mirrors from into to recursively and returns to. A null or unlistable source still leaves an
	 * empty created folder, which is how setUp(null, null) yields two empty storages.
	 */
	private static File copyTree(File from, File to) throws IOException {
		to.mkdirs();
		File[] items = from == null ? null : from.listFiles();
		for (int x = 0; items != null && x < items.length; x++) {
			File target = new File(to, items[x].getName());
			if (items[x].isDirectory()) {
				copyTree(items[x], target);
			} else {
				// COPY_ATTRIBUTES keeps last-modified times, so the age order set by makeImages
				// survives the copy.
				Files.copy(items[x].toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		return to;
	}

	/** Runs the background tasks and the main looper until neither has work left. */
	public static void settle() {
		// Idles the looper first and loops while any background task ran, since a finished task
		// may post to the main looper and a callback there may queue more background work.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	public static void runNextInBackground() {
		background.runNext();
	}

	/**
	 * Writes a folder of solid images whose red grows with their number, each a little older than
	 * the one written before.
	 */
	public static void makeImages(File folder, int count, int width, int height) throws IOException {
		folder.mkdirs();
		for (int x = 0; x < count; x++) {
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Precedence makes red 40 + (15x mod 200): image 0 gets 40, image 13 gets 235, and
			// image 14 would wrap back to 50.
			new Canvas(bmp).drawColor(Color.rgb(40 + x * 15 % 200, 80, 160));
			File file = new File(folder, "img" + x + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The pre-decrement means the first file gets clock minus 1000 ms.
			file.setLastModified(clock -= 1000);
		}
	}

	/** Whether the pixel is within a few steps of the colour on each channel. */
	public static boolean near(int pixel, int rgb) {
		// Each channel may differ by at most 8; alpha is not compared.
		return Math.abs(Color.red(pixel) - Color.red(rgb)) < 9 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 9
				&& Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 9;
	}

	public static void saveScreen(Bitmap screen, String name) throws IOException {
		// This relative path resolves against the working directory of the test run.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
