/*
 * Builds an image gallery for a small wearable screen, in either a "liveView" or a "smartWatch"
 * mode. Image paths come from the media store and are grouped by parent folder into internal and
 * external sets. Each screen (storage choice, folder list, thumbnail pane, full-size image,
 * loading and days-remaining notices) is written as an HTML-like string that html2Java draws onto
 * a shared static bitmap and canvas, which outputCanvas then sends through the LiveViewAdapter or
 * announces by broadcast. An init method must run before any draw, and the folder lists stay empty
 * until the background load sends its doneLoading broadcast. currentPage and lastPage decide
 * whether a draw starts on a fresh canvas.
 */
package com.renvenex.liveViewGallery;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvenex.imaging.canvasItems;
import com.renvenex.util.fileSystem;
import com.renvenex.util.logging;
import com.renvenex.util.textFuncs;
import com.sonyericsson.extras.liveview.plugins.LiveViewAdapter;
import com.sonyericsson.extras.liveview.plugins.PluginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class imageGallery extends Application {
    /**
     * Screen size in pixels, static so the static outputCanvas and every instance share it; 180 by
     * 180 until an init method replaces it.
     */
    private static Integer SCREENWIDTH = 180;
    private static Integer SCREENHEIGHT = 180;
    /**
     * Static context used for the broadcasts and preferences; only the smartWatch init and
     * setContext assign it, so a liveView caller must call setContext before loading.
     */
    private static Context ctxt;
    /**
     * Empty until init or liveViewInit picks the mode, and every output and layout branch reads
     * it.
     */
    private static String appType = "";
    private static canvasItems canvasItems = new canvasItems();
    private static SharedPreferences preferences;
    /**
     * One shared renderer for all instances; its CSS and context are set once through setCSS and
     * setContext.
     */
    public static html2Java html2Java = new html2Java();

    /**
     * Filled by liveViewInit and read by outputCanvas and clearDisplay in liveView mode.
     */
    private static LiveViewAdapter mLiveViewAdapter = null;
    private static int mPluginId = 0;

    private String internalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    private String externalPath = Environment.getExternalStorageDirectory()+"/DCIM";
    /**
     * The cursor task appends found files here before they are grouped into the maps below.
     */
    private List<File> internalFiles = new ArrayList<File>();
    private List<File> externalFiles = new ArrayList<File>();
    /**
     * Folder name to list of full path strings, filled by getFilesArray; these stay null until a
     * load finishes.
     */
    private Map<String, List> internalFilesList;
    private Map<String, List> externalFilesList;
    /**
     * Folder names in the order first met while grouping; an index into this list is the folder
     * number that the draw methods take.
     */
    private List<String> internalKeysArray = new ArrayList<String>();
    private List<String> externalKeysArray = new ArrayList<String>();



    private String currentSelectedLocation = "internal";
    private String currentSelectedFolder = "";
    private String currentFolder = "";
    private Integer currentSelectedFolderInt = 0;

    public fileSystem fileSystem = new fileSystem();

    private textFuncs textFuncs = new textFuncs();
    /**
     * Start offsets handed to every html2Java.run call.
     */
    private Integer currentPointerTop=2;
    private Integer currentPointerLeft=0;
    private Integer textTopPad=8;
    /**
     * With numRows these give 4 times 3 = 12 thumbnails per pane in drawImagePane.
     */
    private Integer imagesPerRow=4;
    private Integer numRows=3;
    /**
     * Makes setCSS build the style sheet only once, so the mode set before the first call decides
     * which CSS is used.
     */
    private Boolean CSSSet = false;
    /**
     * Keys run from 0 upward and are read in that order by getBreadCrumb; each draw method builds
     * a new one.
     */
    private HashMap<Integer, String> breadCrumbArray = new HashMap<Integer, String>();

    /**
     * The pane shown by the last drawImagePane; a change forces a fresh canvas and a redraw of the
     * thumbnails.
     */
    private Integer currentImagePane = 0;
    private Integer lastImagePane = 0;
    /**
     * Name of the page being drawn and of the previous one; when they differ, the draw methods
     * start on a new bitmap.
     */
    private String currentPage = "";
    private String lastPage = "";
    ContentResolver cr;
    loadImageFilesCursorAsync  myAsyncTask;

    /**
     * Last frames of the three list pages, resent by outputCachedBitMap.
     */
    private Bitmap storageFolderSelectBMP;
    private Bitmap imageFolderSelectBMP;
    private Bitmap imageListSelectBMP;

    private Canvas storageFolderSelectCanvas;
    private Canvas imageFolderSelectCanvas;
    private Canvas imageListSelectCanvas;

    /**
     * Public static so the static outputCanvas and other classes reach the current frame.
     */
    public static Canvas globalCanvas;
    public static Bitmap globalBitMap;
    /**
     * Scratch map and key list that getFilesArray fills; a loader resets them before each call and
     * then moves them into the internal or external fields.
     */
    private HashMap<String, List> localFilesList;
    private List<String> localKeysArray;

    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * Sets the screen size and liveView mode, then builds the CSS and a first bitmap; output goes
     * through the adapter and plugin id stored by liveViewInit.
     */
    public void init(int screenWidth, int screenHeight, Bitmap folderImage, LiveViewAdapter liveViewAdapter, int pluginId) {
        SCREENWIDTH = screenWidth;
        SCREENHEIGHT = screenHeight;
        appType = "liveView";

        setCSS();
        refreshCanvas();
    }

    /**
     * appType is set before setCSS so the smartWatch style sheet is chosen, and the size is set
     * before refreshCanvas so the bitmap matches the screen.
     */
    public void init(int screenWidth, int screenHeight, Context context) {
        SCREENWIDTH = screenWidth;
        SCREENHEIGHT = screenHeight;
        appType = "smartWatch";
        ctxt = context;
        setCSS();
        html2Java.setContext(context);
        refreshCanvas();
    }


    public void setGlobalBitMap(Bitmap bmp) {
        globalBitMap = bmp;
    }

    public void setGlobalCanvas(Canvas canv) {
        globalCanvas = canv;
    }

    /**
     * Keeps the static context and the renderer's context in step.
     */
    public void setContext(Context ct) {
        ctxt = ct;
        html2Java.setContext(ct);
    }

    public void liveViewInit (LiveViewAdapter liveViewAdapter, int pluginId) {
        mLiveViewAdapter = liveViewAdapter;
        mPluginId = pluginId;
        appType = "liveView";
    }

    /**
     * True once a load has grouped at least one internal folder; it is false before loading.
     */
    public Boolean hasInternalImages () {
        if (internalKeysArray.size() == 0)
            return false;
        else
            return true;
    }

    /**
     * Same test for the external folder list.
     */
    public Boolean hasexternalImages () {
        if (externalKeysArray.size() == 0)
            return false;
        else
            return true;
    }

    /**
     * Queries every row of the media store image table, newest modified first, and hands the open
     * cursor to the background task, which reads and closes it. The parameter hides the static
     * ctxt, so the static context must already be set, because the task broadcasts through it when
     * done.
     */
    public void setupDirectories(Context ctxt) {
        output("beginning the search!!");

        cr = ctxt.getContentResolver();
        Cursor cursorInternal = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                "date_modified DESC");

        myAsyncTask = new loadImageFilesCursorAsync();
        myAsyncTask.execute(cursorInternal);
    }

    /**
     * Groups paths by the name of their parent folder into localFilesList and localKeysArray,
     * keeping the order in which folders first appear. Folders with the same name under different
     * parents share one key, so DCIM/Camera and Pictures/Camera merge. A key is made only when a
     * file is added, so every grouped folder holds at least one path. The caller must reset the
     * scratch fields first, or groups from an earlier call are mixed in.
     */
    protected void getFilesArray (List<File> files, String type) {
        Map<String, List> sortedList = new HashMap<>();
        List<String> items = new ArrayList<String>();
        List<String> filesList = new ArrayList<String>();

        for (int x=0; x<files.size(); x++) {
            String currentFile = String.valueOf(files.get(x));
            File f = files.get(x);
            // For "/storage/emulated/0/DCIM/Camera/a.jpg" the split ends in "Camera" and "a.jpg",
            // so folder is "Camera".
            String[] splitFile=currentFile.split("/");
            String folder = splitFile[splitFile.length-2];
            String firstChar = String.valueOf(folder.charAt(0));
            String cFile = f.getPath();

            // skip files in hidden folders (names starting with '.')
            if (!firstChar.equals(".")) {
                List<String> tempList;
                // A new folder is appended to the key list, so with the newest-first cursor the
                // folder of the newest image gets number 0.
                if (!localKeysArray.contains(folder)) {
                    tempList= new ArrayList<String>();
                    localFilesList.put(folder, tempList);
                    localKeysArray.add(folder);
                } else {
                    tempList = localFilesList.get(folder);
                }
                tempList.add(f.toString());
                localFilesList.put(folder, tempList);
            }
        }
    }

    /**
     * An empty header falls back to the breadcrumb, and the count is shown in parentheses in a
     * right-hand cell, so "Gallery" and "2" give a row reading Gallery and (2).
     */
    public String HTMLTableheader(String header, String count) {
        String returnText = "<table>";
        if (header == "") header = getBreadCrumb();
        returnText = returnText.concat("<tr><td class='header headerLeft'>"+header+"</td><td class='header headerRight'>("+count+")</td></tr>");
        returnText = returnText.concat("</table>");

        return returnText;
    }

    /**
     * Same header as divs, with a whole number count.
     */
    public String HTMLDivHeader(String header, Integer count) {
        String returnText = "";
        if (header == "") header = getBreadCrumb();
        returnText = "<div class='header headerLeft' align='left' valign='top'>"+header+"</div>";
        returnText = returnText.concat("<div class='header headerRight' align='right' valign='top'>("+count+")</div>");

        return returnText;
    }

    public String HTMLfooter() {

        return "</body>";
    }

    /**
     * The header div is appended after the body content inside the body tag.
     */
    public String buildHTMLString(String headerText, String body, Integer count) {
        String headerDiv = HTMLDivHeader(headerText, count);
        String returnText = "<body>";
        returnText = returnText.concat(body);
        returnText = returnText.concat(headerDiv);
        returnText = returnText.concat("</body>");

        return returnText;
    }

    /**
     * The smartWatch sheet uses percent padding and adds the clock1 and daysRemaining classes; the
     * other sheet uses pixel padding. Both define the header, folder, selection, gallery and
     * loading classes that the draw methods use.
     */
    public void setCSS() {
        if (!CSSSet) {
            String css = "";
            if (appType == "smartWatch") {
                css = ".header{background-color:#343434;border-bottom:1px solid #676767;font-color:#FFFFFF;height:10%;padding:4% 1% 1% 1%}" +
                        ".headerLeft{width:80%;font-size:9%;}" +
                        ".headerRight{width:20%;font-size:7%;}" +
                        ".folders{height:16%;padding:8% 1% 1% 1%;border-bottom:1px solid #878787;font-color:#FFFFFF;background-color:#000000}" +
                        ".folderLeft{width:80%;font-size:9%}" +
                        ".folderRight{width:20%;font-size:7%}" +
                        ".selectedFolder{background-color:#550000;font-color:#FFFFFF;}" +
                        ".slideShow{background-color:#efefef;width:100%;height:100%}" +
                        ".clock1{font-size:20%;}" +
                        ".selectedImage{border:1px solid #550000;}" +
                        ".galleryImage{padding:1px 1px 1px 1px;}" +
                        ".daysRemaining{font-size:12%;}" +
                        ".loadingScreen{font-size:7%}";
            } else {
                css = ".header{background-color:#343434;border-bottom:1px solid #676767;font-color:#FFFFFF;height:10%;padding:6px 2px 2px 2px}" +
                        ".headerLeft{width:80%;font-size:9%;}" +
                        ".headerRight{width:20%;font-size:7%;}" +
                        ".folders{height:10%;padding:6px 2px 2px 1px;border-bottom:1px solid #878787;font-color:#FFFFFF;background-color:#000000}" +
                        ".folderLeft{width:80%;font-size:9%}" +
                        ".folderRight{width:20%;font-size:7%}" +
                        ".selectedFolder{background-color:#550000;font-color:#FFFFFF;}" +
                        ".slideShow{background-color:#efefef;}" +
                        ".selectedImage{border:1px solid #550000;}" +
                        ".galleryImage{padding:1px 1px 1px 1px;}" +
                        ".loadingScreen{font-size:7%}";
            }
            html2Java.setCSS(css);
            CSSSet = true;
        }

    }

    /**
     * Always starts on a new canvas and returns the shared bitmap it drew on.
     */
    public Bitmap drawDaysRemaining(long useDays) {
        refreshCanvas();
        String body = "<body><div align='center' valign='middle' class='daysRemaining'>"+useDays+" days Remining</div></body>";
        html2Java.run(globalCanvas,body,"",SCREENWIDTH,SCREENHEIGHT,currentPointerLeft,currentPointerTop,true,true, 0, 0);

        return globalBitMap;
    }

    /**
     * Draws only while no page has been named; once a loader sets currentPage, later progress
     * messages return null without drawing. The loaders call it from their worker thread.
     */
    public Bitmap drawRefreshPage(String message) {
        if (currentPage != "") return null;
        refreshCanvas();
        output("message = "+message);
        String body = "<body><div align='center' valign='top' class='loadingScreen'>"+message+"</div><div align='center' valign='bottom'><img src='res:refresh_icon' width='75%' height='75%'></div></body>";
        html2Java.run(globalCanvas,body,"",SCREENWIDTH,SCREENWIDTH,currentPointerLeft,currentPointerTop,true,true, 0, 0);
        return globalBitMap;
    }

    /**
     * Shows the storage choice: one row when one side has no folders, otherwise two rows where
     * currentTopFolder 1 highlights Internal and any other value highlights External. With both
     * sides empty the internal test comes first, so a single External row with 0 is shown. The
     * header count is the number of rows, 1 or 2.
     */
    public void drawStorageFolders(String headerText, Integer currentTopFolder) {
        currentPage = "storageFolders";
        if (currentPage != lastPage) refreshCanvas();
        breadCrumbArray = new HashMap<Integer, String>();
        breadCrumbArray.put(0, "Gallery");
        String body = "";
        Integer folders = 0;

        body = "<table scrollCell='0'>";
        if (internalKeysArray.size() == 0) {
            body = body.concat("<tr><td class='folderLeft folders select'>External</td><td class='folderRight folders select'>"+externalKeysArray.size()+"</td></tr>");
            folders++;
        } else if (externalKeysArray.size() == 0) {
            body = body.concat("<tr><td class='folderLeft folders select'>Internal</td><td class='folderRight folders select'>"+internalKeysArray.size()+"</td></tr>");
            folders++;

        } else {
            if (currentTopFolder ==1) {
                body = body.concat("<tr><td class='folders folderLeft selectedFolder select'>Internal</td><td class='folderRight folders selectedFolder'>("+ internalKeysArray.size()+")</td></tr>");
                body = body.concat("<tr><td class='folders folderLeft select'>External</td><td class='folderRight folders'>("+externalKeysArray.size()+")</td></tr>");
            } else {
                body = body.concat("<tr><td class='folders folderLeft select'>Internal</td><td class='folderRight folders'>("+ internalKeysArray.size()+")</td></tr>");
                body = body.concat("<tr><td class='folders folderLeft selectedFolder select'>External</td><td class='folderRight folders selectedFolder'>("+externalKeysArray.size()+")</td></tr>");
            }
            folders = folders + 2;
        }

        body = body.concat("</table>");
        // The header row comes first here and reads the breadcrumb "Gallery" set above.
        body = "<body>" + HTMLTableheader("", folders+"") + body + "</body>";
        setCSS();
        html2Java.run(globalCanvas,body,"",SCREENWIDTH,SCREENHEIGHT,currentPointerLeft,currentPointerTop,true,true, 0, 0);
        outputCanvas(0);
        // refreshCanvas allocates a new bitmap instead of clearing the old one, so this reference
        // keeps the frame after another page is entered.
        storageFolderSelectBMP = globalBitMap;
        lastPage = currentPage;
    }

    /**
     * Joins the breadcrumb entries from key 0 upward with "->", each shortened by
     * textFuncs.truncateText to 8, so the entries for location and folder read as
     * location->folder.
     */
    protected String getBreadCrumb() {
        String breadCrumb = "";
        for (int x=0; x<breadCrumbArray.size(); x++) {
            if (x>0) {
                breadCrumb = breadCrumb.concat("->");
            }
            breadCrumb = breadCrumb.concat(textFuncs.truncateText(breadCrumbArray.get(x), 8));
        }
        return breadCrumb;
    }

    /**
     * Lists every folder of the location in key order with its image count, highlighting the row
     * whose index equals currentFolderInt. The folder number must be a valid index, because
     * getFolderNameFromInt calls List.get and throws IndexOutOfBoundsException otherwise.
     */
    public void drawImageFolders(String currentSelectedLocation, Integer currentFolderInt) {
        currentPage = "imageFolders";
        if (currentPage != lastPage) refreshCanvas();
        breadCrumbArray = new HashMap<Integer, String>();
        breadCrumbArray.put(0, currentSelectedLocation);
        // Stays 1 when no row matches, which leaves the list at its first row.
        Integer scrollCount = 1;
        String body = "";
        List<String> keys = getImageKeyList (currentSelectedLocation);
        output ("currentlocation = "+currentSelectedLocation+", folderInt = "+currentFolderInt);
        String folderName = getFolderNameFromInt(currentSelectedLocation, currentFolderInt);

        Boolean color = false;
        String selected = "";

        for (int x=0; x<keys.size(); x++) {
            String folder = keys.get(x);
            List<String> images = getImageList(currentSelectedLocation, folder);
            selected = "";
           // The scroll value is 1 minus the index, so folder 0 gives 1 and folder 3 gives -2,
           // moving the table up one row per step.
           if (x == currentFolderInt) {
               selected = " selectedFolder";
                color = true;
               // scroll so the selected folder row stays in view
               scrollCount = ((x)*-1)+1;
           }
            body = body.concat("<tr><td class='folderLeft folders"+selected+" select'>"+textFuncs.truncateText(folder, 15)+"</td><td class='folders folderRight"+selected+"'>("+ images.size()+")</td></tr>");
        }



        output ("SCROLL COUNT = "+scrollCount);
        String topShift = "";
        // The smartWatch table is drawn 10 higher to fit its taller header.
        if (appType == "smartWatch") topShift = " top='-10'";
        body = "<table scrollCell='"+scrollCount+"'"+topShift+">" + body + "</table>";
        setCSS();

        body = "<body>"+HTMLDivHeader("", keys.size())+body+"</body>";

        html2Java.run(globalCanvas, body,"",SCREENWIDTH,SCREENHEIGHT,currentPointerLeft,currentPointerTop,false, true, 0, 0);
        // The frame and canvas are kept for outputCachedBitMap.
        imageFolderSelectBMP = globalBitMap;
        imageFolderSelectCanvas = globalCanvas;
        outputCanvas(0);

        lastPage = currentPage;
    }

    /**
     * Draws one pane of thumbnails for a folder and marks the selected one. For 30 images with
     * image 13 selected: 12 per pane, pane 13/12 = 1, ceil(30/12) = 3 panes, images 12 to 23
     * shown, header "14/30" and footer "(2/3)".
     */
    public void drawImagePane(String currentSelectedLocation, Integer currentFolderInt, Integer currentSelectedImage, Boolean outputImages) {
        currentPage = "imagePane";
        if (currentPage != lastPage) refreshCanvas();
        breadCrumbArray = new HashMap<Integer, String>();
        breadCrumbArray.put(0, currentSelectedLocation);
        String folderName = getFolderNameFromInt(currentSelectedLocation, currentFolderInt);
        breadCrumbArray.put(1, folderName);

        List<String> keys = getImageKeyList (currentSelectedLocation);

        List<String> images = getImageList(currentSelectedLocation, folderName);
        String folderPath = currentSelectedLocation == "internal" ? internalPath : externalPath;

        // # of images per pane
        Integer numPerPane = imagesPerRow * numRows;

        // A folder smaller than one pane uses its size as the pane size; every grouped folder
        // holds at least one path, so this stays at least 1.
        if (numPerPane>images.size()) {
            numPerPane=images.size();
        }

        // Integer division picks the pane; Math.round leaves the whole number unchanged.
        currentImagePane = Math.round(currentSelectedImage/numPerPane);
        Integer totalImagePanes = (int)Math.ceil((double)images.size() / numPerPane);

        // Moving to another pane clears the canvas, because old thumbnails would show through
        // otherwise.
        if (currentImagePane != lastImagePane) {
            refreshCanvas();
            outputImages = true;
        }

        // The end index is capped at the list size, so the last pane of 30 images stops at 30.
        Integer firstPaneImage = currentImagePane * numPerPane;
        Integer lastImage = firstPaneImage + numPerPane;
        if (lastImage>images.size()) lastImage = images.size();

        String body = "";

        // 100/4-2 gives 23 percent per thumbnail; the smartWatch uses fixed 24 by 22 percent.
        Integer imgWidth = 100/imagesPerRow-2;
        Integer imgHeight = imgWidth;
        if (appType == "smartWatch") {
            imgWidth = 24;
            imgHeight = 22;
        }

        // Index of the selected image within the pane, which updateSelection needs, such as 1 for
        // image 13 on a pane starting at 12.
        Integer selectedItem = 0;
        Integer itemCount = 0;
        body = "<table>";
        int x=0;
        // Row breaks test the absolute index; this works because a pane starts at 0 or at a
        // multiple of 12, which is a multiple of 4.
        for (x=firstPaneImage; x<lastImage; x++) {
            String imagePath = images.get(x);
            output(imagePath);

            if (x%imagesPerRow==0) {
                body = body.concat("<tr>");
            }
            body = body.concat("<td class='galleryImage select");

            if (x == currentSelectedImage) {
                selectedItem = itemCount;
            }
            body = body.concat("'><img src='file:"+imagePath+"' width='"+imgWidth+"%' height='"+imgHeight+"%'></td>");

            if (x%imagesPerRow==imagesPerRow-1) {
                body = body.concat("</tr>");
            }
            itemCount++;
        }
        // After the loop x is lastImage, so 30 gives 30 % 4 = 2 and the open partial row is
        // closed; with a full last row the remainder is 0.
        Integer k = x % imagesPerRow;
        if (k != 0) {
            body = body.concat("</tr>");
        }
        Integer showImagePane = currentImagePane+1;
        Integer showCurrentSelectedImage = currentSelectedImage+1;
        body = body.concat("</table>");
        if (appType != "smartWatch") body = body.concat("<div align='center' valign='bottom'>("+showImagePane+"/"+totalImagePanes+")</div>");
        // The header counts from 1, so index 13 shows as 14.
        body = "<body>"+HTMLTableheader("",showCurrentSelectedImage+"/"+images.size())+body+"</body>";
        setCSS();
        // The images are drawn only on a page change, a pane change or an explicit request.
        // Otherwise the page is rendered without them, so the header counter follows, and
        // updateSelection moves the highlight over the thumbnails already on the canvas, which is
        // why the canvas is not refreshed on every call.
        if (currentPage != lastPage) outputImages = true;
        html2Java.run(globalCanvas,body,"",SCREENWIDTH,SCREENHEIGHT,currentPointerLeft,currentPointerTop, outputImages, true, 0, 0);
        imageListSelectCanvas = globalCanvas;
        // Highlights the selected cell after the page is rendered, so only the marker moves when
        // the images are not redrawn.
        html2Java.updateSelection(globalCanvas, selectedItem);

        outputCanvas(0);
        // Cached for outputCachedBitMap under the state name "imageList".
        imageListSelectBMP = globalBitMap;
        lastPage = currentPage;
        lastImagePane = currentImagePane;
    }

    /**
     * Shows one image of a folder at 95 percent width, or 100 percent on the smartWatch, with the
     * image index required to be inside the folder's list. On entering the page it runs the
     * garbage collector before allocating a new bitmap, and lastPage is set at the end so a later
     * list page starts fresh.
     */
    public void drawFullSizeImage (String currentSelectedLocation, Integer currentFolderInt, Integer currentImageInt, Boolean slideShowRunning, Boolean enableSlideShow, Integer showClock, Integer showLoader) {
        currentPage = "fullSizeImage";

        if (currentPage != lastPage) {
            System.gc();
            refreshCanvas();
        }
        String folderName = getFolderNameFromInt(currentSelectedLocation, currentFolderInt);
        String folderPath = currentSelectedLocation == "internal" ? internalPath : externalPath;
        Integer width = 95;
        if (appType == "smartWatch") width = 100;

        List<String> images = getImageList(currentSelectedLocation, folderName);

        String imagePath = images.get(currentImageInt);
        setCSS();
        Integer displayImageInt = currentImageInt+1;
        String slideShowControls = "";

        // no slideshow controls on the smartwatch
        if (enableSlideShow && appType !="smartWatch") {
            // The icon shows pause while the slideshow runs and play while it is stopped.
            String currentAction="playbutton";
            if (slideShowRunning) {
                currentAction = "pausebutton";
            }
            slideShowControls = "<div align='right' valign='top'><img src='res:"+currentAction+"' width='10%' height='10%' showLoader='0'></div>";
        }
        // A running slideshow uses a dark grey background of 70,70,70 instead of black.
        int bg = Color.BLACK;
        if (slideShowRunning) {
            bg = Color.argb(255, 70, 70, 70);
        }

        String body = "<body>"+slideShowControls+"<div align='center' valign='middle' class='fullSize'><img src='file:"+imagePath+"' width='"+width+"%' maxHeight='85%' showLoader='"+showLoader+"'></div>";
        if (appType != "smartWatch") body = body+"<div align='center' valign='bottom'>("+displayImageInt+"/"+images.size()+")</div>";
        body = body+"</body>";
        // showClock goes both to the renderer and to outputCanvas, which draws a clock on the
        // smartWatch when it is above zero.
        html2Java.run(globalCanvas,body,"",SCREENWIDTH,SCREENHEIGHT,currentPointerLeft,currentPointerTop, true, true, bg, showClock);
        outputCanvas(showClock);

        lastPage = "fullSizeImage";
    }

    /**
     * Resends a cached frame without redrawing; the names are "storageFolders", "imageFolders" and
     * "imageList", any other value does nothing, and the bitmap overload sends only in liveView
     * mode.
     */
    public void outputCachedBitMap(String state) {
        if (state == "storageFolders") {
            outputCanvas(storageFolderSelectBMP);
        } else if (state == "imageFolders") {
            outputCanvas(imageFolderSelectBMP);
        } else if (state == "imageList") {
            outputCanvas(imageListSelectBMP);
        }
    }

    /**
     * Only liveView mode has a display to clear; the other modes do nothing.
     */
    public static void clearDisplay() {
        if ( appType == "liveView") {
            mLiveViewAdapter.clearDisplay(mPluginId);
        }
    }

    /**
     * Each call allocates a new bitmap and a canvas bound to it, so anything drawn before stays on
     * the old bitmap object. The smartWatch replaces the first ARGB_8888 bitmap with an RGB_565
     * one of the same size.
     */
    public void refreshCanvas() {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        globalBitMap = Bitmap.createBitmap(SCREENWIDTH, SCREENHEIGHT, conf);
        // the smartwatch gets an RGB_565 bitmap instead
        if (appType=="smartWatch") {
            conf = Bitmap.Config.RGB_565;
            globalBitMap = Bitmap.createBitmap(SCREENWIDTH, SCREENHEIGHT, conf);
            output("CANVAS WAS REFRESHED!!!");
        }

        // The default density is set on the bitmap before the canvas is bound to it.
        globalBitMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        globalCanvas = new Canvas(globalBitMap);
    }

    /**
     * An empty location means currentSelectedLocation; List.get throws for a folder number outside
     * the key list.
     */
    public String getFolderNameFromInt (String location, Integer folderInt) {
        if (location == "") location = currentSelectedLocation;
        List<String> keys = getImageKeyList(location);
        return keys.get(folderInt);
    }

    /**
     * Any location other than "internal" returns the external key list.
     */
    public List<String> getImageKeyList (String location) {
        if (location == "") location = currentSelectedLocation;
        List<String> keys = location == "internal" ? internalKeysArray: externalKeysArray;

        return keys;
    }

    /**
     * Resolves a folder number to its name and then looks up its paths.
     */
    public List<String> getImageList(String location, Integer currentFolderInt) {
        String folderName = getFolderNameFromInt(location, currentFolderInt);
        return getImageList(location, folderName);
    }

    /**
     * Here only "external" selects the external map and any other value the internal one; both
     * this and getImageKeyList agree for "internal" and "external". HashMap.get returns null for
     * an unknown folder name.
     */
    public List<String> getImageList(String location, String currentFolder) {
        if (location == "") location = currentSelectedLocation;

        List images;
        if (location == "external") {
            images = externalFilesList.get(currentFolder);
        } else {
            images = internalFilesList.get(currentFolder);
        }

        return images;
    }

    /**
     * Sends the current shared frame: liveView sends it scaled through the adapter, and smartWatch
     * first draws the clock on the canvas when showClock is above zero, then broadcasts an
     * "updateDisplay" command to this package. The broadcast carries only the command string; the
     * frame stays in the public static globalBitMap.
     */
    static public void outputCanvas(Integer showClock) {
        if (appType == "liveView" ) {
            PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, globalBitMap);
        } else if (appType == "smartWatch") {
            if (showClock>0) {
                Integer startW = 50;
                Integer startH = 50;
                Integer canvW = 20;

                // The clock is drawn in white at 50,50 with width 20, using the date format
                // "MM/dd/yyyy".
                canvasItems.customCanvasClock (globalCanvas, startW, startH, canvW, Color.WHITE, true, 255, "MM/dd/yyyy", "right", SCREENWIDTH, SCREENHEIGHT, "center", "middle", 30, true);

            }

            // tell the smartwatch service to push the new bitmap
            Intent intent = new Intent("com.renvenex.updateScreen");
            intent.setPackage("com.renvenex.liveViewGallery");
            intent.putExtra("command", "updateDisplay");
            ctxt.sendBroadcast(intent);

        }
    }

    /**
     * The liveView path for an arbitrary bitmap, such as a cached frame; other modes send nothing.
     */
    public void outputCanvas(Bitmap bmp) {
        if (appType == "liveView" ) {
            PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, bmp);
        }
    }


    /**
     * Debug messages all go to Log.d under one tag.
     */
    private void output(String string) {
        Log.d("renvenex", string);
    }

    /**
     * Loader that walks the DCIM and Pictures folders on the primary storage directory and on a
     * mount reported by fileSystem.getExternalMounts, then groups and publishes the files in the
     * same way as the cursor task. It loads the default preferences through the static context, so
     * ctxt must be set before it starts.
     */
    class loadImageFiles extends AsyncTask<byte[], String, String> {
        private File saveFolder;

        @Override
        protected String doInBackground(byte[]... params) {
            output("CURRENT PAGE = "+currentPage);
            output ("Loading files in background");
            preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);

            String dciminternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            String pictureinternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            String dcimexternalPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM";
            String pictureexternalPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures";

            // prefer an external mount point when one is found
            String mount = fileSystem.getExternalMounts();
            // A non-empty mount replaces both external paths.
            if (mount != "") {
                dcimexternalPath = mount + "/DCIM";
                pictureexternalPath = mount + "/Pictures";
            }
            output("picDir = " + mount);
            output("internal path = " + dciminternalPath);
            output("external = " + dcimexternalPath);

            output("dcim = " + dciminternalPath);

            // Progress pages draw only until currentPage is set below.
            drawRefreshPage("Getting DCIM InternalFiles");
            internalFiles = fileSystem.getFilesOfDirectory (new File(dciminternalPath));
            drawRefreshPage("Getting Pictures InternalFiles");
            internalFiles.addAll (fileSystem.getFilesOfDirectory (new File(pictureinternalPath)));

            output("CURRENT PAGE1 = "+currentPage);
            drawRefreshPage("Getting DCIM External Files");
            externalFiles = fileSystem.getFilesOfDirectory (new File(dcimexternalPath));
            drawRefreshPage("Getting Pictures External Files");
            externalFiles.addAll (fileSystem.getFilesOfDirectory (new File(pictureexternalPath)));

            drawRefreshPage("Parsing Internal Files");
            // The scratch map and keys must be reset before each getFilesArray call, then moved
            // into the location's fields, or the two locations would share groups.
            currentSelectedFolder = "";
            currentFolder = "";
            localFilesList = new HashMap<String, List>();
            localKeysArray = new ArrayList<String>();
            getFilesArray(internalFiles, "internal");
            internalFilesList = localFilesList;
            internalKeysArray = localKeysArray;

            output("CURRENT PAGE2 = "+currentPage);
            // liveView mode skips the second progress page.
            if (appType != "liveView") drawRefreshPage("Parsing External Files");

            localFilesList = new HashMap<String, List>();
            localKeysArray = new ArrayList<String>();
            getFilesArray(externalFiles, "external");
            externalFilesList = localFilesList;
            externalKeysArray = localKeysArray;

            output("got all images");

            // Naming the page stops further progress drawing, and the first drawStorageFolders
            // sees it differ from lastPage.
            currentPage = "storageFolders";
            output("CURRENT PAGE3 = "+currentPage);

            // The load result reaches the rest of the program only through this "doneLoading"
            // broadcast to the own package.
            Intent intent = new Intent("com.renvenex.updateScreen");
            intent.setPackage("com.renvenex.liveViewGallery");
            intent.putExtra("command", "doneLoading");
            ctxt.sendBroadcast(intent);

            output("CURRENT PAGE4 = "+currentPage);
            return null;
        }

    }

    /**
     * Loader for the media store cursor from setupDirectories; it sorts each row's file path into
     * the external or internal list, groups both lists and broadcasts doneLoading. It appends to
     * the lists left by any earlier run, and it draws progress pages from its worker thread.
     */
    class loadImageFilesCursorAsync  extends AsyncTask<Cursor, Void, String>
    {
        @Override
        protected void onPreExecute() {
        }
        protected String doInBackground(Cursor... cursor) {
            File externalDir = Environment.getExternalStorageDirectory();
            // The external storage path is used as a regex searched anywhere in each image path.
            Pattern externalDirPattern = Pattern.compile(externalDir.toString());
            logging.output("External dir = "+externalDir);

            Cursor cursorExternal = cursor[0];

            drawRefreshPage("Getting Files");
            int i=0;
            // Rows arrive newest first, so the files within each folder, and the folder order, are
            // newest first too.
            while (cursorExternal.moveToNext()) {
                String id = cursorExternal
                        .getString(cursorExternal
                                .getColumnIndex(MediaStore.Images.Media._ID));
                long idC = Long.parseLong(id);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idC);

                // The DATA column holds the file path of the image.
                int column_index = cursorExternal.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String imageLocation = cursorExternal.getString(column_index);
                logging.output(imageLocation);
                File imageFile = new File (imageLocation);

                // images under the external storage directory count as external
                Matcher externalMatch = externalDirPattern.matcher(imageLocation);
                // With an external directory of /storage/emulated/0,
                // "/storage/emulated/0/DCIM/Camera/a.jpg" matches and counts as external; a path
                // without it counts as internal.
                if (externalMatch.find()) {
                    externalFiles.add(imageFile);
                } else {
                    internalFiles.add(imageFile);
                }
                i++;
            }
            // The task owns the cursor once it is executed and closes it after the last row.
            cursorExternal.close();

            drawRefreshPage("Parsing Internal Files");
            currentSelectedFolder = "";
            currentFolder = "";
            // Fresh scratch collections before each getFilesArray call keep the internal and
            // external groups apart.
            localFilesList = new HashMap<String, List>();
            localKeysArray = new ArrayList<String>();
            getFilesArray(internalFiles, "internal");
            internalFilesList = localFilesList;
            internalKeysArray = localKeysArray;

            output("CURRENT PAGE2 = "+currentPage);
            // liveView mode skips this progress page.
            if (appType != "liveView") drawRefreshPage("Parsing External Files");
            localFilesList = new HashMap<String, List>();
            localKeysArray = new ArrayList<String>();
            getFilesArray(externalFiles, "external");
            externalFilesList = localFilesList;
            externalKeysArray = localKeysArray;

            output("got all images");

            // Naming the page ends the loading screen, because drawRefreshPage returns early from
            // now on.
            currentPage = "storageFolders";
            output("CURRENT PAGE3 = "+currentPage);

            // Completion reaches the screen code only through this "doneLoading" broadcast.
            Intent intent = new Intent("com.renvenex.updateScreen");
            intent.setPackage("com.renvenex.liveViewGallery");
            intent.putExtra("command", "doneLoading");
            ctxt.sendBroadcast(intent);

            output("CURRENT PAGE4 = "+currentPage);

            // onPostExecute does nothing with the result, so the broadcast is the only completion
            // signal.
            return "COMPLETE";
        }
        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }



}
