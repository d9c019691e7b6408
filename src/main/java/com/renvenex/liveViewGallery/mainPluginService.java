/*
 * Runs a phone-side plugin service that browses photo folders on internal and external storage and
 * shows them on a 128 by 128 pixel accessory display through the plugin framework's adapter.
 * Button events enter through button(), which forwards to showRoute. showRoute is a page state
 * machine that moves through the refresh, selector, imageFolders, imageList and showImage pages,
 * keeping the current page, the last page and the selected folder and image indexes in fields.
 * Drawing is delegated to an imageGallery instance that shares the static globalBitMap and
 * globalCanvas created by refreshCanvas. A broadcast receiver moves the display from the loading
 * screen to the selector, and a runnable posted to a Handler advances a slide show about once per
 * second while one is running.
 */
package com.renvenex.liveViewGallery;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvenex.imaging.canvasItems;
import com.renvenex.util.fileSystem;
import com.sonyericsson.extras.liveview.plugins.AbstractPluginService;
import com.sonyericsson.extras.liveview.plugins.PluginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mainPluginService extends AbstractPluginService {
	public static final String SKU_PREMIUM = "liveviewgallerypremium";
	/**
	 * Message codes for mHandler's queue: stopUpdates removes both, and saveState checks which of
	 * them is still pending.
	 */
	private int MSG_TYPE_TIMER = 1;
	private int MSG_TYPE_ROTATOR = 2;
	private Handler mHandler = null;
	private int mRotationDegrees = 2;
	private Bitmap backGroundImage = null;
	private Bitmap selectorImage = null;
	private Bitmap refreshIcon = null;
	private Bitmap folderImage = null;
	private Bitmap allArrows = null;
	private Bitmap leftRightUp = null;
	private Bitmap playButton = null;
	private Bitmap pauseButton = null;
	private int mDegrees = 0;
	private Camera myCamera = null;
	private Camera.Parameters myCameraParameters = null;
	private String stringFlashMode = null;
	private Boolean cameraInit = false;
	private int mTimeout = 0;
	private int minuteTrack = 0;
	private int myAlpha = 70;
	private boolean buttonPressed = false;
	private boolean buttonsActive = false;
	private boolean screenOn = false;
	private boolean liveLightOn = false;
	private boolean isPhoneTorchOn = false;
	/**
	 * Target thumbnail size for outputPane. Its two scale steps multiply to IMAGE_HEIGHT divided
	 * by the source height, so IMAGE_WIDTH cancels out of the final size.
	 */
	private Integer IMAGE_WIDTH = 30;
	private Integer IMAGE_HEIGHT = 30;
	private Integer buttonDown = 0;
	private List<String> externalKeysArray = new ArrayList<String>();
	private List<String> internalKeysArray = new ArrayList<String>();
	private String currentSelectedFolder = "";
	private String currentFolder = "";
	private Integer currentSelectedFolderInt = 0;
	/**
	 * Holds "internal" or "external". It is compared by reference against those literals
	 * elsewhere, so only assign those literals.
	 */
	private String currentSelectedLocation = "internal";
	private Integer currentSelectedImage = 0;
	private Integer currentImagePane = 0;
	private List<Integer> panesCreated = new ArrayList<Integer>();
	/**
	 * Number of thumbnails per pane in outputPane, laid out as three rows of four.
	 */
	private Integer numPerPane = 12;
	private String currentSelectedImagePath = "";
	private HashMap<String, Bitmap> cachedImages = new HashMap<String, Bitmap>();
	private String internalPath = Environment.getRootDirectory() + "/DCIM";
	private String externalPath = Environment.getExternalStorageDirectory()
			+ "/DCIM";
	private Boolean appRunning = true;
	private List<Integer> activePanes = new ArrayList<Integer>();
	private Bitmap imageListBitMap = null;
	private Canvas imageListCanvas = null;
	/**
	 * Rendered pane bitmaps keyed by pane index. outputPane draws a pane once and afterwards only
	 * resends the cached bitmap with a new selection box.
	 */
	private HashMap<Integer, Bitmap> savedPaneBitMap = new HashMap<Integer, Bitmap>();
	/**
	 * Maps an image index to the [x, y] position of its thumbnail. outputPane fills it and reads
	 * it back to place the selection box.
	 */
	private HashMap<Integer, List<Integer>> activePositions = new HashMap<Integer, List<Integer>>();
	private Integer thumbWidth = 27;
	private Integer thumbHeight = 27;
	private int mCurrentWorker = 0;
	private Boolean premiumEnabled = true;
	private Boolean mIsPremium = false;
	private Handler runHandler = new Handler();
	Map<String, List> externalFilesList;
	Map<String, List> internalFilesList;
	private HashMap<String, List> localFilesList;
	private List<String> localKeysArray;
	private Boolean initialRun = false;
	private Context ctxt;
	private List<File> internalFiles;
	private List<File> externalFiles;
	private String noListImage = "No Images to show!";
	private mainPluginService act;
	private Bitmap paginationBitMap;
	private Canvas paginationCanvas;

	/**
	 * Static, so every instance of this service shares one canvas, and each call to refreshCanvas
	 * replaces it.
	 */
	public static Canvas globalCanvas;
	public static Bitmap globalBitMap = null;
	private canvasItems canvasItems = new canvasItems();
	private liveViewFuncs myGlobal = new liveViewFuncs();
	private fileSystem fileSystem = new fileSystem();
	private imageGallery gallery = new imageGallery();
	/**
	 * Choice on the selector page when both storages hold images: 1 picks internal and 0 picks
	 * external. An up or down press toggles it.
	 */
	private Integer currentTopLevelFolderInt = 0;

	/**
	 * currentPage names the active route, and lastPage names the page that last finished handling
	 * a press. When they differ, the page has just been entered and must rebuild its canvas.
	 */
	private String currentPage = "";
	private String lastPage = "";
	/**
	 * Slide show period in milliseconds, loaded in onStart. slideShowTrack counts the milliseconds
	 * since the last advance, in steps of 1000.
	 */
	private Integer slideShowInterval = 5000;
	private Integer slideShowTrack = 0;
	/**
	 * Static, so the running flag is shared across instances of the service and survives a new
	 * instance being created.
	 */
	private static Boolean slideShowRunning = false;

	/**
	 * Listens for the "com.renvenex.updateScreen" action. Only the "doneLoading" command causes a
	 * redraw, and it switches the page to the selector.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			output("GOT THE ACTION!!!" + action);
			if (cmd.equals("doneLoading")) {
				output("UPDATING THE LIVEVIEW SCREEN");
				showRoute("selector", null, false, false);
			}
			Log.d("mIntentReceiver.onReceive ", action + " / " + cmd);
		}
	};

	/**
	 * Slide show tick, reposted every 1000 ms while a slide show runs and the service is alive.
	 * Otherwise it stops the service and drops any pending post.
	 */
	private Runnable myRunnable = new Runnable() {
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
			if (slideShowRunning && appRunning) {
				// With the default interval of 5000, the track starts at 5000, so the first tick
				// reaches 6000 and advances at once. After the reset to 0, the count must exceed
				// 5000, so each later advance takes six ticks.
				slideShowTrack += 1000;
				if (slideShowTrack > slideShowInterval) {
					// Passing back=true and the "right" press moves to the next image with
					// wrap-around, the same as a user press on the showImage page.
					showRoute("showImage", "right", false, true);
					slideShowTrack = 0;
				}
				// Asks the accessory to keep its screen on during the show.
				mLiveViewAdapter.screenOn(mPluginId);
				runHandler.postDelayed(myRunnable, 1000);
			} else {
				stopSelf();
				runHandler.removeCallbacks(myRunnable);
			}
		}
	};

	/**
	 * Decodes the overlay icons from raw resources and configures the gallery for a 128 by 128
	 * drawing area before startWork draws anything.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (mHandler == null) {
			mHandler = new Handler();
		}

		refreshIcon = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.refresh_icon));
		folderImage = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.folder_image));
		allArrows = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.all_arrows));
		leftRightUp = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.left_right_up));
		playButton = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.playbutton));
		pauseButton = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.pausebutton));
		// Reads the same preference key that slideShowEnabled() reads on each call.
		mIsPremium = mSharedPreferences
				.getBoolean("slideShowEnabled", false);

		gallery.init(128, 128, folderImage, mLiveViewAdapter, mPluginId);
		slideShowInterval = getSlideShowTime();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// appRunning is read by myRunnable, so clearing it in onDestroy ends the slide show loop.
		appRunning = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appRunning = false;
		stopWork();
	}

	@Override
	protected boolean isSandboxPlugin() {
		return true;
	}

	@Override
	protected void startWork() {
		// ctxt must be set first, because refreshCanvas hands it to the gallery and
		// registerBroadcastReceiver registers through it.
		ctxt = this;
		act = this;
		// Creates globalCanvas, which the "refresh" route below draws on.
		refreshCanvas();
		// Drops any cached panes so thumbnails are redrawn for this session.
		savedPaneBitMap = new HashMap<Integer, Bitmap>();
		int w = 20, h = 10;
		Config conf = Bitmap.Config.ARGB_8888;
		paginationBitMap = Bitmap.createBitmap(w, h, conf);
		paginationCanvas = new Canvas(paginationBitMap);

		Intent i = new Intent(this, mainPluginService.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String currentVersion = prefs.getString("externalFiles", "");
		// Shows the loading screen, which stays up until a "doneLoading" broadcast switches the
		// page to the selector.
		showRoute("refresh", null, false, false);
		// Registered before gallery.setupDirectories so that any updateScreen broadcast sent from
		// then on reaches mReceiver.
		registerBroadcastReceiver();
		gallery.setupDirectories(ctxt);
		mLiveViewAdapter.screenOn(mPluginId);
	}

	/**
	 * Registers a Broadcast Receiver for the screen update action.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter iF = new IntentFilter();
		iF.addAction("com.renvenex.updateScreen");
		ctxt.registerReceiver(mReceiver, iF);
	}

	@Override
	protected void onServiceConnectedExtended(ComponentName className,
			IBinder service) {
	}

	@Override
	protected void onServiceDisconnectedExtended(ComponentName className) {
	}

	@Override
	protected void onSharedPreferenceChangedExtended(
			SharedPreferences prefs, String key) {
	}

	@Override
	protected void startPlugin() {
		startWork();

	}

	@Override
	protected void stopPlugin() {
		stopWork();

	}

	@Override
	protected void stopWork() {
		// Shared shutdown path for onDestroy, stopPlugin and onUnregistered.
		AbstractPluginService.endNotification();
		stopUpdates();
		if (mReceiver != null) {
			// Unregistering a receiver that is no longer registered throws, so the exception is
			// swallowed. Nulling mReceiver makes later calls skip this block.
			try {
				ctxt.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				// do nothing
			}
			mReceiver = null;
		}
		// Ends the whole process, so nothing after stopWork in any caller runs.
		Process.killProcess(Process.myPid());
	}

	protected void buildFolders() {
	}

	protected void clearCanvas() {
		output("CLEARING THE CANVAS");
		mLiveViewAdapter.clearDisplay(mPluginId);
	}

	/**
	 * Starts each redraw from a blank 128 by 128 bitmap and passes the new bitmap and canvas to
	 * the gallery. Any earlier canvas content is discarded.
	 */
	protected void refreshCanvas() {
		Config conf = Bitmap.Config.ARGB_8888;
		globalBitMap = Bitmap.createBitmap(128, 128, conf);
		globalCanvas = new Canvas(globalBitMap);
		gallery.setContext(ctxt);
		gallery.setGlobalBitMap(globalBitMap);
		gallery.setGlobalCanvas(globalCanvas);
		gallery.liveViewInit(mLiveViewAdapter, mPluginId);

	}

	protected void outputCanvas() {

		// Sends the shared bitmap through PluginUtils, which scales it for the display.
		PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, globalBitMap);
	}

	@Override
	protected void button(String buttonType, boolean doublepress,
			boolean longpress) {

		// Counts consecutive long presses. Any short press resets the count to 0.
		if (longpress == true) {
			buttonDown = buttonDown + 1;
		} else {
			buttonDown = 0;
		}
		myAlpha = 100;

		// Button types other than these five are ignored.
		if (buttonType.equalsIgnoreCase("up")) {
			showRoute("up", longpress);
		} else if (buttonType.equalsIgnoreCase("down")) {
			showRoute("down", longpress);
		} else if (buttonType.equalsIgnoreCase("right")) {
			showRoute("right", longpress);
		} else if (buttonType.equalsIgnoreCase("left")) {
			showRoute("left", longpress);
		} else if (buttonType.equalsIgnoreCase("select")) {
			showRoute("select", longpress);
		}
	}

	/**
	 * Re-enters the current page with the pressed button. back is always false on this path.
	 */
	protected void showRoute(String buttonPress, Boolean longPress) {
		showRoute(currentPage, buttonPress, longPress, false);
	}

	/**
	 * Dispatches a press to the page named by cPage, or to the current page when cPage is empty. A
	 * page that leads to another page calls this method again. back=true means the caller is
	 * returning from a deeper page, so the list keeps its selected image.
	 */
	protected void showRoute(String cPage, String buttonPress, Boolean longPress,
			Boolean back) {
		// Page and button names are compared by reference, so callers must pass the same string
		// literals used here.
		if (cPage != "") {
			currentPage = cPage;
		}

		output("currentpage = " + currentPage);
		if (currentPage == "refresh") {

			// Loading screen: the refresh icon plus a caption, drawn onto globalCanvas and sent
			// immediately.
			canvasItems.addImage(globalCanvas,
					getResources().openRawResource(R.drawable.refresh_icon), 15, 0, 0, 100, 100);
			canvasItems.addTextItem(globalCanvas, "Initial Image Load",
					12, 110, 12, false, -1, true, 255, false);
			lastPage = currentPage;
			outputCanvas();

		}
		// end of refresh

		// beginning of the image folder route
		else if (currentPage == "selector") {

			// A fresh canvas is made only when arriving from another page. Repeated presses on
			// this page draw over the existing one.
			if (currentPage != lastPage) {
				refreshCanvas();
			}

			if (buttonPress == "select") {
				// Maps the toggle value to a storage: 1 selects internal and 0 selects external.
				// The folder index restarts at the first folder.
				if (currentTopLevelFolderInt == 1) {
					currentSelectedLocation = "internal";
				} else {
					currentSelectedLocation = "external";
				}
				currentSelectedFolderInt = 0;
				showRoute("imageFolders", "", false, false);
			} else {

				output("BEGINNING THE SHOW OF IMAGE FOLDERS");
				if (gallery.hasexternalImages() && gallery.hasInternalImages()) {
					if (buttonPress == "up" || buttonPress == "down") {
						if (currentTopLevelFolderInt == 0) {
							currentTopLevelFolderInt = 1;
						} else {
							currentTopLevelFolderInt = 0;
						}
					}

					// Left and right have no meaning here and return before lastPage is updated.
					if (buttonPress == "left" || buttonPress == "right") {
						return;
					}

					gallery.drawStorageFolders("Gallery",
							currentTopLevelFolderInt);
					imageGallery.outputCanvas(0);

				} else if (gallery.hasInternalImages()) {
					currentSelectedFolderInt = 0;
					currentSelectedLocation = "internal";
					showRoute("imageFolders", "", false, false);
				} else if (gallery.hasexternalImages()) {
					currentSelectedFolderInt = 0;
					currentSelectedLocation = "external";
					showRoute("imageFolders", "", false, false);
				}
				lastPage = currentPage;

			}
		}
		// beginning of the imageFolders route

		else if (currentPage == "imageFolders") {
			// Starts the framework notification on every visit to this page. stopWork ends it.
			AbstractPluginService.startNotification();

			// Going back to the selector is only possible when both storages hold images, because
			// otherwise the selector would immediately forward here again.
			if (gallery.hasexternalImages() && gallery.hasInternalImages()
					&& buttonPress == "up" && longPress) {
				showRoute("selector", "", false, false);
				// Overwrites the "selector" value set inside the nested call, so the selector's
				// next press still sees a page change and rebuilds its canvas.
				lastPage = "imageFolders";
			} else if (buttonPress == "left" || buttonPress == "right") {
				return;
			} else if (buttonPress == "select") {
				showRoute("imageList", "", false, false);
			} else {
				List<String> keys = gallery
						.getImageKeyList(currentSelectedLocation);
				// Folder selection wraps around. With 3 folders, up from 0 gives 2, and down from
				// 2 gives 0.
				if (buttonPress == "up") {
					currentSelectedFolderInt -= 1;
					if (currentSelectedFolderInt < 0) {
						currentSelectedFolderInt = keys.size() - 1;
					}
				} else if (buttonPress == "down") {
					currentSelectedFolderInt += 1;
					if (currentSelectedFolderInt >= keys.size()) {
						currentSelectedFolderInt = 0;
					}
				}

				// The folder list is redrawn on a fresh canvas for every press.
				refreshCanvas();
				gallery.drawImageFolders(currentSelectedLocation,
						currentSelectedFolderInt);
				imageGallery.outputCanvas(0);
				lastPage = currentPage;
			}

		}
		// end of imageFolders Route

		// beginning of image list route
		else if (currentPage == "imageList") {

			// A long press on up returns to the folder list, with back=true.
			if (buttonPress == "up" && longPress == true) {
				showRoute("imageFolders", "", false, true);
			} else if (buttonPress == "select") {
				showRoute("showImage", "", false, false);
			} else {
				Boolean outputImages = false;
				// On entry the display is cleared. The selection resets to the first image unless
				// the list was reached by going back from showImage.
				if (currentPage != lastPage) {
					outputImages = true;
					clearCanvas();
					refreshCanvas();
					if (back == false) {
						currentSelectedImage = 0;
					}

				}
				List<String> images = gallery.getImageList(
						currentSelectedLocation, currentSelectedFolderInt);

				// A short press on right or left steps by one and wraps. A long press jumps by
				// ten, but undoes the jump if it would leave the list. For example, with 25
				// images, a long right from 18 gives 28, which is reverted to 18.
				if (buttonPress == "right") {
					if (longPress) {
						currentSelectedImage = currentSelectedImage + 10;
						if (currentSelectedImage >= images.size()) {
							currentSelectedImage = currentSelectedImage - 10;
						}
					} else {
						currentSelectedImage = currentSelectedImage + 1;
						if (currentSelectedImage >= images.size()) {
							currentSelectedImage = 0;
						}
					}

				} else if (buttonPress == "left") {
					if (longPress) {
						currentSelectedImage = currentSelectedImage - 10;
						if (currentSelectedImage < 0) {
							currentSelectedImage = currentSelectedImage + 10;
						}
					} else {
						currentSelectedImage = currentSelectedImage - 1;
						if (currentSelectedImage < 0) {
							currentSelectedImage = images.size() - 1;
						}
					}
				} else if (buttonPress == "down") {
					// The grid has four columns, so up and down move by four and are reverted when
					// that would leave the list.
					currentSelectedImage = currentSelectedImage + 4;
					if (currentSelectedImage >= images.size()) {
						currentSelectedImage = currentSelectedImage - 4;
					}
				} else if (buttonPress == "up") {
					currentSelectedImage = currentSelectedImage - 4;
					if (currentSelectedImage < 0) {
						currentSelectedImage = currentSelectedImage + 4;
					}
				}
				// outputImages is true only on entry, telling the gallery whether to redraw the
				// thumbnails.
				gallery.drawImagePane(currentSelectedLocation,
						currentSelectedFolderInt, currentSelectedImage,
						outputImages);
				imageGallery.outputCanvas(0);
				lastPage = currentPage;
			}
		}

		// begining of route to show image (full size)
		else if (currentPage == "showImage") {

			// Select toggles the slide show, but only when the preference enables it. Otherwise
			// the press does nothing.
			if (buttonPress == "select") {

				if (!slideShowEnabled()) {
					return;
				}

				// toggle the slide show
				slideShowRunning = !slideShowRunning;
				if (slideShowRunning) {
					// Presetting the track to the interval makes the first tick, 100 ms from now,
					// advance at once.
					slideShowTrack = slideShowInterval;
					runHandler.postDelayed(myRunnable, 100);
				} else {
					runHandler.removeCallbacks(myRunnable);
				}

			}

			// Select falls through to here, so the image is redrawn with the play or pause state
			// it now has.
			List<String> images = gallery.getImageList(
					currentSelectedLocation, currentSelectedFolderInt);

			if (buttonPress == "right") {
				currentSelectedImage = currentSelectedImage + 1;
				if (currentSelectedImage >= images.size()) {
					currentSelectedImage = 0;
				}
			} else if (buttonPress == "left") {
				currentSelectedImage = currentSelectedImage - 1;
				if (currentSelectedImage < 0) {
					currentSelectedImage = images.size() - 1;
				}
			} else if (buttonPress == "up" || buttonPress == "down") {
				if (slideShowRunning) {
					slideShowRunning = false;
					runHandler.removeCallbacks(myRunnable);
				}
				showRoute("imageList", "", false, true);
				return;
			}
			gallery.drawFullSizeImage(currentSelectedLocation,
					currentSelectedFolderInt, currentSelectedImage,
					slideShowRunning, slideShowEnabled(), 0, 0);
			lastPage = currentPage;
		}

	}

	private int getSlideShowTime() {
		// The preference holds milliseconds as a string, and "default" maps to 5000. Any other
		// non-numeric value makes Integer.valueOf throw a NumberFormatException.
		String slideShowTimeStr = mSharedPreferences.getString(
				"slideShow", "5000");
        if (slideShowTimeStr.equals("default")) {
            slideShowTimeStr = "5000";
        }
		int slideShowTime = Integer.valueOf(slideShowTimeStr);
		return slideShowTime;
	}

	/**
	 * Returns the file names of currentFolder from whichever storage map matches
	 * currentSelectedLocation.
	 */
	private List getImageList() {
		List images;
		if (currentSelectedLocation == "external") {
			images = externalFilesList.get(currentFolder);
		} else {
			images = internalFilesList.get(currentFolder);
		}
		return images;
	}

	/**
	 * Picks the folder key list for the storage named by currentSelectedLocation.
	 */
	private List getKeysList() {
		List<String> keys;
		if (currentSelectedLocation == "external") {
			keys = externalKeysArray;
		} else {
			keys = internalKeysArray;
		}

		return keys;
	}

	/**
	 * Draws one storage column: a header, then a folder icon and a name cut to 7 characters for
	 * each entry. For the currently selected storage, this also records the selected folder's path
	 * and name.
	 */
	protected void layoutImageSelector(Integer xPos, Integer yPos,
			List<String> keyList, Map<String, List> filesList, String type) {
		String header;
		String path;
		if (type == "external") {
			header = "External";
			path = "/sdcard/external_sd/DCIM";
		} else {
			header = "internal";
			path = "/sdcard/DCIM";
		}
		myGlobal.addTextItem(0, mLiveViewAdapter, mPluginId, header, xPos,
				yPos, 12, false, -1, true);
		Integer entryTop = yPos + 10;
		Boolean foundSelected = false;
		for (int x = 0; x < keyList.size(); x++) {
			String folder = keyList.get(x);
			// type must be the same literal instance as currentSelectedLocation for the highlight
			// to match.
			if (currentSelectedLocation == type && x == currentSelectedFolderInt) {
				currentSelectedFolder = path + "/" + folder;
				currentFolder = folder;
				myGlobal.drawRectangle(0, entryTop - 1, xPos - 2, entryTop + 32,
						xPos + 60, -1);
				foundSelected = true;
			}
			// In the selected storage's column, entries above the selected folder are skipped, so
			// the list scrolls to keep the selection at the top. The other column shows every
			// folder.
			if (currentSelectedLocation != type || foundSelected == true) {
				myGlobal.addImage(0, 20, 20, xPos, entryTop, folderImage, false);
				Integer textTop = entryTop + 30;
				myGlobal.addTextItem(0, mLiveViewAdapter, mPluginId,
						truncateText(folder, 7), xPos, textTop, 12, false, -1,
						true);
				// Each entry takes 50 pixels. With yPos 10, the first icon is at 20, its text at
				// 50 and the next icon at 70.
				entryTop = textTop + 20;
			}
		}
	}

	/**
	 * Lays out one column per non-empty storage, or two columns at x 2 and x 67 split by a line at
	 * x 64. An empty internal list also forces the selection to external.
	 */
	protected void showSelectorPage() {

		myGlobal.drawHR(0, 0, 17, 200);

		if (internalKeysArray.size() == 0) {
			currentSelectedLocation = "external";
			layoutImageSelector(2, 10, externalKeysArray, externalFilesList,
					"external");
		} else if (externalKeysArray.size() == 0) {
			layoutImageSelector(2, 10, internalKeysArray, internalFilesList,
					"internal");
		} else {
			// both internal and external files
			myGlobal.drawVerticalLine(0, 64, 0, 128);
			layoutImageSelector(2, 10, internalKeysArray, internalFilesList,
					"internal");
			layoutImageSelector(67, 10, externalKeysArray, externalFilesList,
					"external");
		}
		myGlobal.outputCanvas(mLiveViewAdapter, mPluginId);
	}

	private void initImageList() {

		mLiveViewAdapter.clearDisplay(mPluginId);

	}

	/**
	 * Renders white 11 px text into a 50 by 10 bitmap, with the baseline at the bitmap's bottom
	 * row, and sends it to position (x, y).
	 */
	private void drawPagination(String str, int x, int y) {
		Config conf = Bitmap.Config.ARGB_8888;
		Paint SelctorPaint = new Paint();
		SelctorPaint.setColor(Color.WHITE);
		SelctorPaint.setTextSize(11);
		SelctorPaint.setAntiAlias(true);
		Bitmap selector = Bitmap.createBitmap(50, 10, conf);
		Canvas selectorCanvas = new Canvas(selector);
		selectorCanvas.drawText(str, 0, 10, SelctorPaint);
		mLiveViewAdapter.sendImageAsBitmap(mPluginId, x, y, selector);

	}

	/**
	 * Draws the selection frame as four one-pixel bars sent as separate bitmaps. For a thumbnail
	 * at (8, 15), the side bars sit at x 7 and x 35 and the top and bottom bars at y 14 and y 42,
	 * each 29 pixels long.
	 */
	private void drawBox(int selectorx, int selectory) {

		Config conf = Bitmap.Config.ARGB_8888;
		Paint SelctorPaint = new Paint();
		SelctorPaint.setColor(Color.WHITE);
		SelctorPaint.setStrokeWidth(1);
		SelctorPaint.setStyle(Paint.Style.STROKE);
		Bitmap selector = Bitmap.createBitmap(1, thumbHeight + 2, conf);

		Canvas selectorCanvas = new Canvas(selector);

		selectorCanvas.drawLine(0, 0, 1, thumbHeight + 2, SelctorPaint);
		mLiveViewAdapter.sendImageAsBitmap(mPluginId, selectorx - 1,
				selectory - 1, selector);

		selector = Bitmap.createBitmap(1, thumbHeight + 2, conf);
		selectorCanvas = new Canvas(selector);
		selectorCanvas.drawLine(0, 0, 1, thumbHeight + 2, SelctorPaint);
		mLiveViewAdapter.sendImageAsBitmap(mPluginId, thumbHeight + selectorx,
				selectory - 1, selector);

		selector = Bitmap.createBitmap(thumbWidth + 2, 1, conf);
		selectorCanvas = new Canvas(selector);
		selectorCanvas.drawLine(0, 0, thumbWidth + 2, 1, SelctorPaint);
		mLiveViewAdapter.sendImageAsBitmap(mPluginId, selectorx - 1,
				selectory - 1, selector);

		selector = Bitmap.createBitmap(thumbWidth + 2, 1, conf);
		selectorCanvas = new Canvas(selector);
		selectorCanvas.drawLine(0, 0, thumbWidth + 2, 1, SelctorPaint);
		mLiveViewAdapter.sendImageAsBitmap(mPluginId, selectorx - 1, thumbWidth
				+ selectory, selector);

	}

	/**
	 * Shows one pane of up to numPerPane thumbnails. The first visit draws the pane and caches it;
	 * later visits resend the cached bitmap with the selection box and an "n/total" counter.
	 */
	private void outputPane(Integer pane, List images, Boolean mainPane) {
		int i = pane * numPerPane;

		Integer currentx = 8;
		Integer currenty = 15;
		int colCount = 0;

		Config conf = Bitmap.Config.ARGB_8888;

		// Create a bitmap with a known size.
		imageListBitMap = Bitmap.createBitmap(128, 128, conf);
		imageListCanvas = new Canvas(imageListBitMap);
		// With no list for the folder, only an error message is sent.
		if (images == null) {
			Bitmap bmp = Bitmap.createBitmap(100, 100, conf);
			Canvas canvas = new Canvas(bmp);
			myGlobal.addTextItem(canvas,
					"This image could not be displayed", 100, 50, 11, true, -1,
					false);
			PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, bmp);
		} else {

			int max = images.size();

			if (!savedPaneBitMap.containsKey(pane)) {

				Paint paint = new Paint();
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = 15;

				imageListCanvas.drawBitmap(allArrows, 0, 0, paint);

				int limit = numPerPane;

				// The limit uses currentImagePane. For example, with 30 images and pane 2, 2*12+12
				// = 36 exceeds 30, so only 6 thumbnails are drawn.
				if (numPerPane > images.size()) {
					limit = images.size();
				} else if (currentImagePane * numPerPane + numPerPane > images
						.size()) {
					limit = images.size() - currentImagePane * numPerPane;
				}
				output("limit = " + limit + ", pane = " + currentImagePane);

				for (int x = 0; x < limit; x++) {

					// Absolute index of the image within the folder list, used as its key in
					// activePositions.
					int currentItem = pane * numPerPane + x;

					String image = currentSelectedFolder + "/"
							+ images.get(currentItem);

					Bitmap bitmapOrg = BitmapFactory.decodeFile(image);
					int width = bitmapOrg.getWidth();
					int height = bitmapOrg.getHeight();
					int newWidth = IMAGE_WIDTH;
					int newHeight = IMAGE_HEIGHT;

					// calculate the scale
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight)
							/ (height * scaleWidth);

					Matrix matrix = new Matrix();
					// resize the bit map
					matrix.postScale(scaleWidth, scaleWidth);
					matrix.postScale(scaleHeight, scaleHeight);

					Bitmap bmp = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
							height, matrix, true);

					String thumbPath = fileSystem.getThumbNailPath(this, image);

					List<Integer> list = new ArrayList<Integer>();
					list.add(currentx);
					list.add(currenty);
					activePositions.put(currentItem, list);

					imageListCanvas.drawBitmap(bmp, currentx, currenty, paint);
					// The whole pane bitmap is resent after each thumbnail, so the display fills
					// in progressively as files decode.
					mLiveViewAdapter.sendImageAsBitmap(mPluginId, 0, 0,
							imageListBitMap);

					// Thumbnails are spaced 29 pixels apart horizontally. After four columns, the
					// row moves down 34 pixels and back to x 8.
					currentx = currentx + (thumbWidth + 2);
					colCount += 1;
					if (colCount >= 4) {
						colCount = 0;
						currentx = 8;
						currenty = currenty + (thumbHeight + 7);
					}

				} // end of for loop

				// The box is drawn only when some position has been recorded. The lookup assumes
				// the selected image has one.
				if (activePositions.size() > 0) {
					drawBox(activePositions.get(currentSelectedImage).get(0),
							activePositions.get(currentSelectedImage).get(1));
				}

				int visibleImage = currentSelectedImage + 1;
				drawPagination(visibleImage + "/" + max, 55, 111);
				// Caches the pane so that later selection moves skip decoding the files again.
				savedPaneBitMap.put(pane, imageListBitMap);
				if (mainPane) {
				}

			} // end of if pane doesnt exist
			else {
				// The cached path redraws only when the selected image's position is known.
				// Otherwise nothing is sent.
				if (activePositions.containsKey(currentSelectedImage)) {
					Integer selectorx = activePositions.get(currentSelectedImage).get(0);

					Paint paginationPaint = new Paint();
					paginationPaint.setColor(Color.WHITE);
					paginationPaint.setStrokeWidth(1);
					paginationPaint.setStyle(Paint.Style.STROKE);
					paginationPaint.setTextSize(11);
					Bitmap myPane = savedPaneBitMap.get(pane);
					Integer selectory = activePositions.get(currentSelectedImage).get(1);
					mLiveViewAdapter.sendImageAsBitmap(mPluginId, 0, 0, myPane);
					drawBox(selectorx, selectory);
					int visibleImage = currentSelectedImage + 1;
					drawPagination(visibleImage + "/" + max, 55, 111);

				}
			}
		}

	}

	/**
	 * Resolves the current folder's file list and shows the pane held in currentImagePane as the
	 * main pane.
	 */
	protected void showImageList() {

		List images;
		if (currentSelectedLocation == "external") {
			images = externalFilesList.get(currentFolder);
		} else {
			images = internalFilesList.get(currentFolder);
		}

		Integer pane = currentImagePane;

		outputPane(pane, images, true);

	}

	/**
	 * Shows one image fitted to the display, followed by the navigation overlay, an "n/total"
	 * counter and, when slide shows are enabled, a play or pause icon. It decodes the file at the
	 * thumbnail path that fileSystem reports for the image.
	 */
	protected void showCurrentImage(Integer currentImage) {

		System.gc();
		mLiveViewAdapter.clearDisplay(mPluginId);
		Paint paint = new Paint();

		List images;
		if (currentSelectedLocation == "external") {
			images = externalFilesList.get(currentFolder);
		} else {
			images = internalFilesList.get(currentFolder);
		}
		String image = currentSelectedFolder + "/"
				+ images.get(currentImage);
		String thumbPath = fileSystem.getThumbNailPath(this, image);

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Config.ARGB_8888;
		// A sample size of 2 makes the decoder return half the width and height, reducing memory
		// use before resizing.
		o.inSampleSize = 2;

		// The image may use 119 pixels while a slide show runs, and only 114 when the overlay
		// controls are shown.
		int max = 114;
		if (slideShowEnabled() && slideShowRunning) {
			max = 119;
		}

		int imageMax = images.size();
		Bitmap bmp = BitmapFactory.decodeFile(thumbPath, o);
		if (bmp != null) {

			int bWidth = bmp.getWidth();
			int bHeight = bmp.getHeight();

			// fit the longer side to max, keeping the aspect ratio
			if (bWidth >= bHeight) {
				bHeight = (bHeight * max) / bWidth;
				bWidth = max;
			} else {
				bWidth = (bWidth * max) / bHeight;
				bHeight = max;
			}

			bmp = myGlobal.getResizedBitmap(bmp, bWidth, bHeight);

			Config conf = Bitmap.Config.ARGB_8888;
			// A blank full-size bitmap is sent first, clearing the area before the image and
			// overlays are sent.
			Bitmap bg = Bitmap.createBitmap(128, 128, conf);
			PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, bg);

		} else {
			Config conf = Bitmap.Config.ARGB_8888;
			bmp = Bitmap.createBitmap(100, 100, conf);
			Canvas canvas = new Canvas(bmp);
			myGlobal.addTextItem(canvas,
					"This image could not be displayed", 100, 50, 11, true, -1,
					false);
			PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, bmp);

		}

		// The arrow overlay is shown unless a slide show is running.
		if (slideShowEnabled()) {

			if (!slideShowRunning) {
				mLiveViewAdapter.sendImageAsBitmap(mPluginId, 0, 0,
						leftRightUp);
			}

		} else {
			output("not premium!");

			mLiveViewAdapter.sendImageAsBitmap(mPluginId, 0, 0, leftRightUp);
		}
		PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, bmp);
		int tempImage = currentImage + 1;
		drawPagination(tempImage + "/" + (imageMax), 55, 111);

		if (slideShowEnabled()) {

			output("Premium enabled!!");
			if (slideShowRunning) {
				output("Output Pause!!");

				// The icon at x 117 shows pause while the show runs and play while it is stopped.
				mLiveViewAdapter.sendImageAsBitmap(mPluginId, 117, 0,
						pauseButton);
			} else {
				output("Output Play!!");
				mLiveViewAdapter
						.sendImageAsBitmap(mPluginId, 117, 0, playButton);
			}
		}

	}

	/**
	 * Read from preferences on every call, so a settings change takes effect without restarting
	 * the service.
	 */
	public Boolean slideShowEnabled() {
		return mSharedPreferences.getBoolean("slideShowEnabled", false);
	}

	/**
	 * Cuts to length characters plus "..." only when the text is longer. For example,
	 * ("Camera100", 7) gives "Camera1...".
	 */
	public String truncateText(String str, int length) {

		if (str.length() > length) {
			return str.substring(0, length) + "...";
		}
		return str;
	}

	public String ellipsis(String t, int length) {
		int charC = t.replaceAll("[^iIl]", "").length();
		float charCPercentage = (float) Math.ceil((float) charC / 2);
		int charAdjust = (int) (length + charCPercentage);
		if (t.length() > charAdjust + 20) {
			return t.substring(0, charAdjust - 3) + "...";
		}

		return t;
	}

	/**
	 * The display reports 1 when its screen is lit. Any other value clears the queued update
	 * messages.
	 */
	@Override
	protected void screenMode(int lightOnScreen) {
		if (lightOnScreen == 1) {
			startUpdates();
		} else {
			stopUpdates();
		}
	}

	/**
	 * Removes any pending rotator and timer messages from mHandler's queue.
	 */
	private void stopUpdates() {
		mHandler.removeMessages(MSG_TYPE_ROTATOR);
		mHandler.removeMessages(MSG_TYPE_TIMER);
	}

	private void startUpdates() {
		if (mCurrentWorker != MSG_TYPE_ROTATOR) {
		}
	}

	/**
	 * Records which kind of message is queued, preferring the rotator. It stores 0 when none are
	 * pending.
	 */
	private void saveState() {
		int state = 0;
		if (workerRunning()) {
			if (rotatorsOnQueue()) {
				state = MSG_TYPE_ROTATOR;
			} else {
				state = MSG_TYPE_TIMER;
			}
		}
		mCurrentWorker = state;
	}

	private boolean timersOnQueue() {
		return mHandler.hasMessages(MSG_TYPE_TIMER);
	}

	private boolean rotatorsOnQueue() {
		return mHandler.hasMessages(MSG_TYPE_ROTATOR);
	}

	private boolean workerRunning() {
		return rotatorsOnQueue() || timersOnQueue();
	}

	/**
	 * Every debug line in the service is logged under the tag "renvenex".
	 */
	protected void output(String str) {
		Log.d("renvenex", str);
	}

	@Override
	protected void displayCaps(int displayWidthPx, int displayHeigthPx) {
	}

	/**
	 * Unregistering from the display runs the same shutdown as stopPlugin, ending the process.
	 */
	@Override
	protected void onUnregistered() throws RemoteException {
		stopWork();
	}

	@Override
	protected void openInPhone(String openInPhoneAction) {
	}

}
