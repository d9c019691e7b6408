/*
 * Runs a picture gallery on a small watch display. Touches, swipes and the back key all go to
 * showRoute, which moves between a loading page, a storage selector, a folder grid, a 12-image
 * pane and a full-size image view, draws each through the shared imageGallery and pushes the
 * bitmap to the accessory. Fields shared across calls hold the route state: currentPage and
 * lastPage, the selected location, folder and image indices, and the slide-show, clock and
 * purchase-screen flags. init picks the display size from the host package and runs at
 * construction and again on each resume, while a broadcast receiver switches to the selector when
 * loading finishes and pushes redrawn bitmaps. Two handler loops, a 60-second display refresh and
 * a slide show, keep reposting themselves until stopWork clears appRunning.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvenex.imaging.canvasItems;
import com.renvenex.liveViewGallery.R;
import com.renvenex.liveViewGallery.imageGallery;
import com.renvenex.liveViewGallery.liveViewFuncs;
import com.renvenex.util.fileSystem;
import com.renvenex.util.logging;
import com.renvenex.util.timeFuncs;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensor;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensorEvent;
import com.sonyericsson.extras.liveware.extension.util.sensor.AccessorySensorManager;

import java.util.List;

/**
 * This is the control part of the extension. All
 * communication with the accessory extension APIs are handled by this class.
 */
public class SampleSensorControl extends ControlExtension {
    /**
     * Looked up by name in the constructor; stopWork unregisters its listener and sets it to null,
     * so a second stopWork skips it.
     */
    private AccessorySensor mSensor = null;
    
    private Handler h = new Handler();
    
    private canvasItems canvFuncs =new canvasItems();
    private timeFuncs timeFunc = new timeFuncs();
    /**
     * Holds the trial days used, then the days left once init has checked them: 1 day used gives
     * |3 - 1| = 2, which the purchase screen shows.
     */
    private long useDays = 0;
    
    private Boolean Upgraded = false;
    private String packageName = "";
    private Boolean mLongPressed = false;
    /**
     * Set to false only when the trial has expired, and init then returns before any gallery
     * setup.
     */
    private Boolean runApp = true;
    /**
     * Keeps refreshDisplay from being posted twice; the image list sets it, and the loop clears it
     * when it stops reposting.
     */
    private Boolean displayRefreshRunning = false;

    /**
     * Static and loaded from the default shared preferences in init; it is read for vibration,
     * slide-show timing and screen-state choices.
     */
    public static SharedPreferences preferences;

    private Handler runHandler = new Handler();
    
    private canvasItems canvasItems = new canvasItems();
    private liveViewFuncs myGlobal = new liveViewFuncs();
    private fileSystem fileSystem = new fileSystem();

    private imageGallery gallery = new imageGallery();
    
    private Bitmap playButton = null;
    private Bitmap refreshIcon = null;

    /**
     * Milliseconds between slide-show steps, replaced in init with the "slideShow" preference.
     */
    private Integer slideShowInterval = 5000;
    private Integer slideShowTrack = 0;
    
    /**
     * Page name that showRoute dispatches on: refresh, selector, imageFolders, imageList or
     * showImage.
     */
    private String currentPage = "";
    /**
     * Name of the page last drawn; the image list compares it with currentPage to tell a fresh
     * arrival from paging.
     */
    private String lastPage = "";
    
    private Boolean trialExpired = false;
    
    /**
     * Either "internal" or "external"; it picks which image set the folder and image lists read.
     */
    private String currentSelectedLocation = "internal";
    /**
     * Passed to drawStorageFolders when both storages have images.
     */
    private Integer currentTopLevelFolderInt = 0;
    /**
     * Index into the current location's folder list; swipes move it by a row of 3, and it wraps.
     */
    private Integer currentSelectedFolderInt = 0;
    /**
     * Index into the current folder's image list, shared by the 12-image pane and the full-size
     * view.
     */
    private Integer currentSelectedImage = 0;
    private Boolean slideShowRunning = false;
    private Boolean updateDisplay = false;
    private Boolean onPurchaseScreen = false;
    /**
     * Counts the forced redraws refreshDisplay still does while the "updateDisplay" preference is
     * set; reset to 2 when it is not.
     */
    private Integer refreshCountDown = 2;
    /**
     * 1 shows a clock on the full-size image and 0 hides it; an up swipe on that page toggles it.
     */
    private Integer showClock = 0;
    /**
     * Press coordinates kept until the release event arrives, because the tap is handled on
     * release.
     */
    Integer lastXTouch = 0;
    Integer lastYTouch = 0;
    /**
     * Static; true while the extension runs. Both handler loops check it before reposting.
     */
    public static Boolean appRunning = false;
    /**
     * Countdown of refreshDisplay passes before the full-size image is redrawn for the clock;
     * reset to 1, so every pass redraws.
     */
    Integer clockRefresh = 1;
    
    static final int MSG_SAY_HELLO = 1;
    
    /**
     * Recreated by each refreshCanvas call and handed to the gallery, which draws the pages into
     * them.
     */
    public static Bitmap globalBitMap = null;
    public static Canvas globalCanvas = null;

    /** Handler of incoming messages. */
    class IncomingHandler extends Handler {
        /**
         * Ignores the message's content: any message pushes globalBitMap at offset 0,0.
         */
        @Override
        public void handleMessage(Message msg) {
            showBitmap(globalBitMap, 0, 0);
        }
    }
    
    private String currentWatch = "smw1";
    /**
     * Pixel sizes of the two supported watches. WIDTH and HEIGHT are static, so the choice made in
     * init applies to every bitmap created afterwards.
     */
    public static int smw1Width = 128;
    public static int smw1Height = 128;
    public static int smw2Width = 220;
    public static int smw2Height = 176;
    public static int WIDTH = smw1Width;
    public static int HEIGHT = smw1Height;
    /**
     * RGB_565 stores 16 bits per pixel with no alpha channel.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    /**
     * Scratch bitmap for the blank and purchase screens, kept apart from globalBitMap, which the
     * gallery pages use.
     */
    private Bitmap sharedBitmap;
    private Canvas sharedCanvas;
    
    /**
     * Tap area of the purchase button, set by showPurchaseButton; onTouch reads it only while
     * onPurchaseScreen is true.
     */
    Rect purchaseButtonRect;
    private Bitmap purchaseButton;

    private String appPackage = "";
    private Boolean initCalled = false;
    
    /**
     * Static context set in the constructor and used by init, the receiver calls, the gallery and
     * the purchase activity launch.
     */
    public static Context ctxt;

    /**
     * Create sample sensor control extension.
     *
     * @param hostAppPackageName Package name of the host application.
     * @param context The context.
     */
    SampleSensorControl(final String hostAppPackageName, Context context) {
        // ctxt and appPackage must be set before registerBroadcastReceiver and init, because both
        // read them.
        super(context, hostAppPackageName);
        appRunning = true;
        ctxt = context;
        appPackage = hostAppPackageName;
        registerBroadcastReceiver();
        
        mSensor = new AccessorySensorManager(context, hostAppPackageName)
        .getSensor("Accelerometer");
        
        init(); 
    }

    /**
     * Sets the screen state and size for the host watch, then shows a blank image, checks the
     * trial and routes to the loading page.
     */
    private void init() {
        logging.output("INIT CALLED!!");

        preferences= PreferenceManager.getDefaultSharedPreferences( ctxt );
        
        // With the second watch's host package, the screen is forced on (state 2) only when
        // autoDimScreen is off, and the size becomes 220x176. Any other host always gets state 2
        // and 128x128.
        if(appPackage.equals("com.sonymobile.smartconnect.smartwatch2"))
        {
            if(!preferences.getBoolean("autoDimScreen",false)){
                output("LEAVING SCREEN ON!!");
                setScreenState(2);
            }
            
            currentWatch = "smw2";
            WIDTH = smw2Width;
            HEIGHT = smw2Height;
        }
        else{
            setScreenState(2);
            currentWatch = "smw1";
            WIDTH = smw1Width;
            HEIGHT = smw1Height;
        }
        
        // init also runs on every onResume, so the blank image, bitmaps, the trial check and the
        // first route happen only once; the screen state and size above are redone each time.
        if(!initCalled){

            initCalled = true;
            showBlankImage();
            // Decoding happens inside the once-only block, so the bitmaps are not decoded again on
            // resume.
            refreshIcon = BitmapFactory.decodeStream( ctxt.getResources().openRawResource(R.drawable.refresh_icon ));
            playButton = BitmapFactory.decodeStream( ctxt.getResources().openRawResource(R.drawable.playbutton ));
            purchaseButton = BitmapFactory.decodeStream( ctxt.getResources().openRawResource(R.drawable.purchase ));
            Upgraded = preferences.getBoolean("Upgraded", false);
            runApp = true;
            // Trial check: getTrialTime returning 4 is over 3, so the trial is marked expired, the
            // purchase screen is shown and init returns. Returning 1 leaves 2 days.
            if(!Upgraded)
            {
                useDays = timeFunc.getTrialTime(ctxt, "smartWatchGallery");
                output("useDays = " + useDays);
                if(useDays > 3){
                    trialExpired = true;
                    runApp = false;
                    showPurchaseButton();
                    return;
                }
                useDays = Math.abs(3 - useDays);
            }

            output("USE DAYS = " + useDays);
            if(runApp){
                preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);
                slideShowInterval = getSlideShowTime();
                // The bitmap and canvas are created and handed to the gallery before the gallery
                // is set up and the first page is drawn.
                refreshCanvas();
                gallery.init(WIDTH, HEIGHT, ctxt);
                // Shows the "Loading Images" page; the doneLoading broadcast later replaces it
                // with the selector.
                showRoute("refresh", null, null, "", false,false);
                gallery.setupDirectories(ctxt);
                
                // On a trial, the purchase screen covers the loading page and waterMarkRunnable
                // clears it after 5 s. When upgraded, onPurchaseScreen stays false, so the run
                // after 500 ms finds nothing to clear.
                if(!Upgraded){
                    showPurchaseButton();
                    runHandler.postDelayed(waterMarkRunnable, 5000);
                } else {
                    runHandler.postDelayed(waterMarkRunnable, 500);
                }
               
            } 
        
            }
    }
    
    /**
     * Registers mReceiver for the updateScreen action; onResume first puts mReceiver back, because
     * stopWork sets it to null.
     */
    private void registerBroadcastReceiver() {
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.renvenex.updateScreen");
        ctxt.registerReceiver(mReceiver, iF);
    }

    /**
     * Acts on the "command" extra. doneLoading opens the selector unless a trial's purchase screen
     * is showing, and updateDisplay pushes the gallery bitmap unless the purchase screen is up.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");

            if(cmd.equals("doneLoading"))
            {
                if(Upgraded || !onPurchaseScreen)
                {
                    showRoute("selector", null, null,"",false, false);
                }
            } 
            else if(cmd.equals("updateDisplay") && !onPurchaseScreen)
            {
                showBitmap(imageGallery.globalBitMap);
            }
            
            output("GOT THE ACTION!!!" + action);
            Log.d("mIntentReceiver.onReceive ", action + " / " +
                    cmd);
        }
    };
    /**
     * Second reference to the same receiver, so onResume can restore mReceiver after stopWork has
     * set it to null.
     */
    private final BroadcastReceiver screenReceiver = mReceiver;
    
    /**
     * Swipe entry point: redraws the current page with a direction and no coordinates.
     */
    protected void showRoute(String swipeDirection)
    {
        showRoute(currentPage, null, null, swipeDirection, false, false);
    }
    
    /**
     * Tap entry point: the current page with coordinates and no swipe direction.
     */
    protected void showRoute(Integer xPress, Integer yPress)
    {
        showRoute(currentPage, xPress, yPress,"", false, false);
    }

    /**
     * Vibrates only while the vibrateCommands preference is on, which it is by default; long-press
     * feedback calls startVibrator directly and ignores this setting.
     */
    protected void vibrateWatch(Integer start, Integer pause, Integer repeat)
    {
        if(preferences.getBoolean("vibrateCommands",true)){
            startVibrator(start,pause,repeat);
        }
    }
    
    /**
     * An empty cPage keeps the current page. A page hands off by calling showRoute again with a
     * new name and no input, and the nested call draws the target page from scratch.
     */
    protected void showRoute(String cPage,Integer xPos, Integer yPos, String swipeDirection, Boolean back, Boolean longPress)
    {
        if(cPage!=""){
            currentPage = cPage;
        }
        
        output("currentpage = " + currentPage);
       if(currentPage=="refresh"){
           output("REFRESH CALLED!!");
           refreshCanvas();
           gallery.drawRefreshPage("Loading Images");
           showBitmap(imageGallery.globalBitMap);
       }  
       
       else if(currentPage == "selector"){
            refreshCanvas();
            currentSelectedFolderInt = 0;
            
            // The gallery's touchEvent maps the point to an entry: 0 selects internal, 1 external,
            // and any other non-null hit keeps the location. Any hit opens the folder grid, and a
            // miss draws nothing.
            if(xPos!=null && yPos!=null)
            {
                Integer currentTopLevelFolderInt = gallery.html2Java.touchEvent(xPos,yPos);
                
                if(currentTopLevelFolderInt!=null)
                {
                    if(currentTopLevelFolderInt == 0)
                        {
                          currentSelectedLocation = "internal";
                        }
                        else if (currentTopLevelFolderInt == 1)
                        {
                           currentSelectedLocation = "external";
                        }
                        
                        showRoute("imageFolders",null,null,"",false,false);
                }

            } else {
                // Without a touch, the chooser is shown only when both storages have images; with
                // one, it goes straight to that storage's folders, and with none, nothing is
                // drawn.
                if(gallery.hasexternalImages() && gallery.hasInternalImages()){
                    gallery.drawStorageFolders("Gallery", currentTopLevelFolderInt);
                    showBitmap(imageGallery.globalBitMap);
                } else if(gallery.hasInternalImages()) {
                    currentSelectedFolderInt = 0;
                    currentSelectedLocation = "internal";
                    showRoute("imageFolders",null,null,"",false,false);
                } else if(gallery.hasexternalImages()) {
                    currentSelectedFolderInt = 0;
                    currentSelectedLocation = "external";
                    showRoute("imageFolders",null,null,"",false,false);
                }

                lastPage = currentPage;
            }
        } else if(currentPage == "imageFolders"){
            refreshCanvas();

            currentSelectedImage = 0;
            
            // Back or a right swipe returns to the selector only when both storages exist;
            // otherwise a right swipe falls through and just redraws the grid.
            if(gallery.hasexternalImages() && gallery.hasInternalImages() && (back || swipeDirection == "right")){
                showRoute("selector",null,null,"",false,false);
                lastPage = "imageFolders";
            } else if(xPos!=null && yPos!=null && swipeDirection==""){
                currentSelectedFolderInt = gallery.html2Java.touchEvent(xPos,yPos);

                if(currentSelectedFolderInt != null){
                    vibrateWatch(100,100,1);
                    showRoute("imageList",null,null,"",false,false);
                } else {
                    currentSelectedFolderInt = 0;
                }
            } else {
                List<String> keys = gallery.getImageKeyList(currentSelectedLocation);

                // Moves by a row of 3 and wraps. With 7 folders, index 1 down gives -2 and becomes
                // 6; index 6 up gives 9, which is at least 7, and becomes 0.
                if(swipeDirection == "down"){
                    currentSelectedFolderInt-=3; 
                    if(currentSelectedFolderInt < 0)
                        currentSelectedFolderInt = keys.size()-1;
                }
                else if(swipeDirection == "up")
                {
                    currentSelectedFolderInt+=3;
                    if(currentSelectedFolderInt >= keys.size())
                        currentSelectedFolderInt = 0;
                }
                
                gallery.drawImageFolders(currentSelectedLocation, currentSelectedFolderInt);
                showBitmap(imageGallery.globalBitMap);

                lastPage = currentPage;
            }
        } else if(currentPage == "imageList") {
            // The first image-list visit starts the refresh loop after 500 ms; later passes are 60
            // s apart.
            if(!displayRefreshRunning){
                runHandler.postDelayed(refreshDisplay, 500);
                displayRefreshRunning = true;
            }

            // Back or any vertical swipe returns to the folder grid with a vibration.
            if(back || swipeDirection == "up" || swipeDirection == "down"){
                vibrateWatch(100,100,1);
                showRoute("imageFolders",null,null,"",false,false);
            } else {
                Boolean outputImages = false;
                // true only when arriving from another page; paging left or right within the list
                // passes false to drawImagePane.
                if(currentPage != lastPage){
                    outputImages = true;
                }
                
                if(xPos!=null && yPos!=null){
                    // Panes hold 12 images and the division is integer division: image 27 gives
                    // pane 2, and a tap on slot 5 selects 2*12+5 = 29.
                    Integer currentPane = Math.round(currentSelectedImage/12);
                    Integer clickPosition = gallery.html2Java.touchEvent(xPos,yPos);
                    if(clickPosition!=null){
                        currentSelectedImage = (currentPane*12) + clickPosition;
                        vibrateWatch(100,100,1);
                        showRoute("showImage",null,null,"",false,false);
                    }
                } else {
                    List<String> images = gallery.getImageList(currentSelectedLocation, currentSelectedFolderInt);

                    // Pages by 12 and wraps. With 30 images, index 24 left gives 36 and becomes 0;
                    // index 0 right gives -12 and becomes 29, the last image.
                    if(swipeDirection == "left"){
                        currentSelectedImage+=12;
                        if(currentSelectedImage >= images.size()){
                            currentSelectedImage = 0;
                        }
                    } else if(swipeDirection == "right") {
                        currentSelectedImage-=12;
                        if(currentSelectedImage < 0){
                            currentSelectedImage = images.size()-1;
                        }
                    }
                    
                    vibrateWatch(100,100,1);
                    gallery.drawImagePane(currentSelectedLocation, currentSelectedFolderInt, currentSelectedImage, outputImages);
                    showBitmap(imageGallery.globalBitMap);

                    lastPage = currentPage;
                }
            }
        } else if (currentPage == "showImage"){
            // Passed to drawFullSizeImage: 2 normally and 0 while the slide show runs.
            Integer showLoader = 2;
            
            if(slideShowRunning)
                showLoader = 0;
            
            // An up swipe is caught here and only toggles the clock, so only back or a down swipe
            // leaves this page.
            if(swipeDirection=="up"){
                if(showClock==1){
                    showClock=0;
                } else {
                    showClock=1;
                }
            } else if(back || swipeDirection == "up" || swipeDirection == "down"){
                
                // Leaving during a slide show cancels pending steps and restores the screen state:
                // 3 with autoDimScreen, else 2.
                if(slideShowRunning){
                    slideShowRunning = false;
                    runHandler.removeCallbacks(slideShowRunnable);
                    
                    if(preferences.getBoolean("autoDimScreen",false)){
                        output("SHOW setting screen to auto");
                        setScreenState(3);
                    } else {
                        output("SHOW 2 screen state is on!!");
                        setScreenState(2);
                    }
                }
                
                showRoute("imageList",null,null,"",false,false);
                // Returns so the full-size image is not drawn over the image list just shown.
                return;
            } 

            // A long press toggles the slide show. Start vibrates once and posts the first step
            // after 100 ms; stop vibrates twice and cancels pending steps.
            if(longPress)
            {
                slideShowRunning = !slideShowRunning;
                output("Long pressed = " + slideShowRunning);
                
                if(slideShowRunning){
                    startVibrator(200,100,1);
                    slideShowTrack=slideShowInterval;
                    runHandler.postDelayed(slideShowRunnable, 100);
                    
                    // The screen dims during the slide show only when dimScreenDuringSlideShow is
                    // set.
                    if(preferences.getBoolean("dimScreenDuringSlideShow",false)){
                        output("LONGPRESS STATE ON1!");
                        setScreenState(3);
                    }
                } else {
                    startVibrator(200,100,2);
                    runHandler.removeCallbacks(slideShowRunnable);

                    if(!preferences.getBoolean("autoDimScreen",false)){
                        output("LONGPRESS STATE ON1!");
                        setScreenState(2);
                    }
                }
            }
            
            List<String> images = gallery.getImageList(currentSelectedLocation, currentSelectedFolderInt);

            // Steps one image and wraps at both ends; the slide show advances through this same
            // "left" path.
            if(swipeDirection == "left"){
                currentSelectedImage++;
                if(currentSelectedImage >= images.size()){
                    currentSelectedImage = 0;
                }
            } else if(swipeDirection == "right") {
                currentSelectedImage--;
                if(currentSelectedImage < 0){
                    currentSelectedImage = images.size()-1;
                }
            }
            
            // Redrawn on every call, including clock and slide-show toggles, so the view always
            // shows the current flags.
            gallery.drawFullSizeImage(currentSelectedLocation,currentSelectedFolderInt,currentSelectedImage, slideShowRunning,true, showClock, showLoader);
            showBitmap(imageGallery.globalBitMap);
            
            lastPage = currentPage;
        }
    }
    
    /**
     * Creates a new bitmap at the current WIDTH and HEIGHT on each call, so pages drawn after
     * init's size choice match the watch. The gallery gets the context, bitmap and canvas
     * together.
     */
    protected void refreshCanvas(){
        globalBitMap = Bitmap.createBitmap(
                WIDTH,
                HEIGHT, BITMAP_CONFIG);
        globalBitMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        globalCanvas = new Canvas(globalBitMap);
        gallery.setContext(ctxt);
        gallery.setGlobalBitMap(globalBitMap);
        gallery.setGlobalCanvas(globalCanvas);
    }
    
    /**
     * The preference holds milliseconds as text; a missing value or "default" gives 5000.
     * Non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    private int getSlideShowTime()
    {
        String slideShowTimeStr  = preferences.getString("slideShow", "5000");
        
        if(slideShowTimeStr.equals("default"))
            slideShowTimeStr = "5000";

        int slideShowTime = Integer.valueOf(slideShowTimeStr);

        return slideShowTime;
    }

    @Override
    public void onSwipe(int direction) {
        // Direction codes 0 to 3 map to up, down, left and right; any other code is ignored.
        switch(direction){
            case 0:
                showRoute("up");
                break;
            case 1: 
                showRoute("down");
                break;
            case 2:
                showRoute("left");
                break;
            case 3:
                showRoute("right");
                break;
            default:
                break;
        }
    }
    
    /**
     * Clears the purchase screen once, by resetting the flag and opening the selector; if the flag
     * is already off, it does nothing.
     */
    private Runnable waterMarkRunnable = new Runnable() {
        @Override
        public void run() 
        {
            if(onPurchaseScreen){
                onPurchaseScreen = false;
                showRoute("selector",null,null,"",false,false);
            }
        }
    };
    
    /**
     * While the "updateDisplay" preference is set, it pushes the gallery bitmap for at most two
     * passes: the count goes 2 to 1, then to 0, and the preference is cleared. The next pass
     * resets the count to 2.
     */
    private Runnable refreshDisplay = new Runnable(){
        
        @Override
        public void run(){
            updateDisplay = preferences.getBoolean("updateDisplay",false);
            if(updateDisplay && refreshCountDown > 0){
                clockRefresh = 1;
                showBitmap(imageGallery.globalBitMap);
                
                refreshCountDown--;
                if(refreshCountDown <=0){
                    preferences.edit().putBoolean("updateDisplay", false).commit();
                }
            } else {
                refreshCountDown = 2;
            }
            
            
            // With the clock shown on an image, the image is redrawn on every pass of this 60 s
            // loop.
            if(showClock > 0 && currentPage == "showImage"){
                clockRefresh--;
                if(clockRefresh <= 0)
                {
                    clockRefresh = 1;
                    output("CLOCK JUST TICKED!!!");
                    showRoute("showImage",null,null,"",false,false);
                }
            }
            displayRefreshRunning = true;
            // The loop posts itself again only while the extension is running; once it ends, the
            // next image list starts it again.
            if(appRunning)
                runHandler.postDelayed(refreshDisplay, 60000);
            else
                displayRefreshRunning = false;
        }
    };
    
    /**
     * Raises the handler thread's priority, then steps one image like a left swipe and reposts
     * after slideShowInterval. Once slideShowRunning or appRunning is false, it removes pending
     * posts and stops.
     */
    private Runnable slideShowRunnable = new Runnable(){
        
        @Override
        public void run() {
          Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
          if(slideShowRunning && appRunning){
              showRoute("left");
              slideShowTrack=0;
              runHandler.postDelayed(slideShowRunnable,slideShowInterval);
          } else {
              runHandler.removeCallbacks(slideShowRunnable);
          }
        }
    };

    @Override
    public void onTouch(ControlTouchEvent event) {
        int action = event.getAction(); 
        
       // Press: remember the touch point and handle the purchase button.
       if(action == 0){
           // Each press clears the long-press mark, so the release of this touch can count as a
           // tap again.
           mLongPressed = false;
           lastXTouch = event.getX();
           lastYTouch = event.getY();
           
           if(onPurchaseScreen){
               if(purchaseButtonRect.contains(event.getX(), event.getY())){
                         vibrateWatch(100,100,1);
                         // The context here is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                         // needed to start the preferences screen.
                         Intent intent = new Intent(ctxt,SamplePreferenceActivity.class);
                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         ctxt.startActivity(intent);
                     }
           }
           
       }
        
       // Release without a long press is a tap at the remembered point; action 1 is a long press.
       if(action == 2 && !mLongPressed){
    	   showRoute(lastXTouch,lastYTouch);
       }
       else if(action == 1)
       {
           // The long press runs once per touch; the mark also stops the release from counting as
           // a tap.
           if(!mLongPressed){
               showRoute(currentPage,null,null,"",false,true);
           }
           
           mLongPressed = true;
       }

    }
    

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        Log.v("SampleSensorExtension", "onKey");
        // Action 1 with key code 7 is handled as back. On the selector, it stops everything and
        // ends the process; on any other page, it routes back. super.onKey runs in either case
        // unless the process was ended.
        if ((action == 1)
                && (keyCode == 7)) {
            Log.d("SampleSensorExtension", "onKey() - back button intercepted.");
            if(currentPage == "selector")
            {
                stopWork();
                output("KILLING PROCESS");
                Process.killProcess(Process.myPid());
            }
            else{
                    showRoute(currentPage,null,null,"",true,false);
                }

            }  
            super.onKey(action, keyCode, timeStamp);
    }
    
    private void output(String str)
    {
        Log.d("renvenex", str);
    }

    @Override
    public void onResume() {
        // A pause unregisters the receiver, so it is registered again here.
        if(mReceiver == null){
            mReceiver = screenReceiver;
            registerBroadcastReceiver();
        }
        // Redoes the screen state and size; the once-only parts of init stay guarded. appRunning
        // is set again after init.
        init();
        appRunning = true;
    }

    @Override
    public void onPause() {
        output("pause called");
        // Pausing does the same full teardown as destroying, and onResume undoes it.
        stopWork();
    }

    @Override
    public void onDestroy() {
        output("destroy called");        
        stopWork();
    }
    
    /**
     * Ignores any exception from unregisterReceiver, such as the receiver being already
     * unregistered. Clearing appRunning stops both loops at their next pass.
     */
    public void stopWork()
    {
        output("STOP WORK CALLED");
        if(mReceiver!=null)
        {
            try 
            {
                ctxt.unregisterReceiver(mReceiver);
            } catch (Exception e){
                
            }
            mReceiver = null;
        }

        output("STop work called");
        if(mSensor != null){
            mSensor.unregisterListener();
            mSensor = null;
        }
        appRunning = false;
        stop();
    }
    
    /**
     * Ignores the event's values and pushes a new bitmap of the current size with nothing drawn on
     * it.
     */
    private void updateDisplay(final AccessorySensorEvent sensorEvent) {
              sharedBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, BITMAP_CONFIG);
              sharedBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
              sharedCanvas = new Canvas(sharedBitmap);

                if (!trialExpired || Upgraded) {
                }
                    
                showBitmap(sharedBitmap, 0, 0);
    }
    
    /**
     * Pushes a new, empty bitmap at the current size; init uses it to clear the watch before
     * anything is drawn.
     */
    public void showBlankImage()
    {
        sharedBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, BITMAP_CONFIG);
        sharedBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        sharedCanvas = new Canvas(sharedBitmap);
        
        showBitmap(sharedBitmap, 0, 0);
    }

    private void showPurchaseButton()
    {
        // onPurchaseScreen gates the button tap in onTouch, the move to the selector in
        // waterMarkRunnable and the gallery's display updates, which wait until it is gone.
        onPurchaseScreen = true;
        sharedBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, BITMAP_CONFIG);
        sharedBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        sharedCanvas = new Canvas(sharedBitmap);

        
        // Layout for the first watch: a button rectangle of (12,50)-(212,250). On the second watch
        // it shifts to (50,83)-(250,283), since 12+38 = 50 and 50+33 = 83.
        Integer purchaseButtonTop = 50;
        Integer purchaseButtonLeft = 12;
        Integer removeRight = 212;
        
        purchaseButtonRect = new Rect(purchaseButtonLeft,purchaseButtonTop,removeRight,250);
        
        Integer butWidth = 203;
        Integer butHeight = 65;

        Integer trialTop = 120;
        Integer trialLeft = 12;
        Integer trialFontSize = 13;
        Integer waitLeft = 45;
        
        if(currentWatch == "smw2")
        {
            purchaseButtonTop += 33;
            trialTop +=50;
            waitLeft +=5;
            trialLeft+= 30;
            purchaseButtonLeft+=38;
            butHeight = 0;
            butWidth = 0;
            trialFontSize+=3;
            purchaseButtonRect = new Rect(purchaseButtonLeft,purchaseButtonTop,250,283);
        }

        canvFuncs.addImage( sharedCanvas,
                ctxt.getResources().openRawResource(R.drawable.purchase),purchaseButtonLeft,purchaseButtonTop,
                (float) 0,butWidth, butHeight);
        
        // An expired trial shows only "Trial Expired!" above the button, at (27,30) on the first
        // watch. Otherwise the screen shows "Please Wait..." at x = WIDTH/2 - waitLeft, which is
        // 64-45 = 19 or 110-50 = 60, with the days left below it.
        if(trialExpired){
            
            canvFuncs.addTextItem(sharedCanvas, "Trial Expired!",purchaseButtonLeft+15, purchaseButtonTop-20,14,false,Color.WHITE,
                    true,255,false);
        } else {
            canvFuncs.addTextItem(sharedCanvas, "Please Wait...",WIDTH/2 - waitLeft,20,trialFontSize,false,Color.WHITE, true,255,false);
            canvFuncs.addTextItem(sharedCanvas, useDays + " days remaining",trialLeft,trialTop,trialFontSize,false,Color.WHITE, true,255,false);
        }
        
        showBitmap(sharedBitmap);
    }

}
