/*
 * Represents one rectangular region of a custom layout and the drawable elements placed inside it.
 * A constructor fixes the region's rect, optionally centering it in a parent rect. The add methods
 * then size each table, image, progress bar, text field, button row or popup from percentages of
 * that rect and store it in a per-type map under its key. drawContentItem later paints the
 * region's background, its optional border and every stored element onto the given canvas.
 * Elements take their rects when added, so a later changeScroll moves only the region's own
 * background and border, not elements already added.
 */
package com.renvenex.imaging.customLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvenex.imaging.DUTextField;
import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.customLayout.Template.buttonRow;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.logging;

import java.util.HashMap;
import java.util.Map;

public class contentItem {

    private Integer bgColor = 0;
    /*
    ** bgColor is drawn behind the content item when it is not 0.
     */
    private Integer mainBgColor = 0;
    /*
    ** The main background color of the content item.
     */

    public Canvas globalCanvas;
    public String key = "";

    /**
     * addProgressBar, addText and addPopup take their own align and vAlign parameters, which
     * shadow these fields, so these defaults are not applied by those methods.
     */
    public String align = "center";
    private String vAlign = "middle";

    private Integer TOP = 0;
    private Integer BOTTOM = 0;
    private Integer LEFT = 0;
    private Integer RIGHT = 0;

    private Integer WIDTH = 50;
    private Integer HEIGHT = 50;

    private Boolean drawBorder = false;

    private HashMap<String,Integer> textDimensions = new HashMap<String,Integer>();

    /**
     * Region in canvas coordinates. Every add method and both draw helpers read it, so it must
     * come from a rect-taking constructor before they are called.
     */
    private Rect contentItemRect;
    /**
     * Only the three-argument constructor sets this; it stays null otherwise.
     */
    private Rect containerRect;

    public Bitmap globalBitmap;

    public Map<String, Table> tableList = new HashMap<String,Table>();
    /*
    ** tableList is a hashmap containing a list of table items in the current contentItem
     */

    public Map<String, Image> imageList = new HashMap<String,Image>();

    public Map<String, progressBar> progressBarList = new HashMap<String,progressBar>();

    public Map<String, DUTextField> textFieldList = new HashMap<String,DUTextField>();

    public Map<String, buttonRow> buttonRowList = new HashMap<String,buttonRow>();

    public Map<String, popup> popupList = new HashMap<String,popup>();

    private imageConversions imageConversions = new imageConversions();
    private logging logger = new logging("contentItem");
    private canvasItems canvasItems = new canvasItems();

    private Boolean canvasSet = false;
    private Integer textSettings = 0;

    private Integer currentScroll = 0;

    /**
     * Leaves contentItemRect null, so any add or draw call made before a rect is set dereferences
     * null.
     */
    public contentItem() {

    }

    /**
     * Uses the given rect exactly as passed, with no centering and no container rect.
     */
    public contentItem(String skey, Rect cItemRect) {

        key = skey;

        contentItemRect = cItemRect;
    }

    /*
    ** This contentItem class will deal with "logical" items.
    ** These may be a table, an image, progress bar, etc
     */
    public contentItem(String skey, Rect cItemRect, Rect parentRect) {
        /*
        ** Init the class with the uniqueID and place a rect of the given size centered within the parent rect.
         */

        key = skey;

        /* get the size difference between the parent rect and the item rect. */
        Integer widthDiff = parentRect.width() - cItemRect.width();
        // A diff goes negative when the item is larger than the parent; the origin then falls
        // before the parent's origin and the item overhangs evenly on both sides.
        Integer heightDiff = parentRect.height() - cItemRect.height();

        /* Then create the origin value for the rect by dividing the diffs by 2 and adding the parent rect origin. */
        Integer left = (parentRect.left + (widthDiff / 2));
        // Example: parent (0,0,400,300) and a 200x100 item give diffs 200 and 200, so left is 100
        // and top is 100. Integer division truncates, so an odd diff of 5 gives an offset of 2.
        Integer top = (parentRect.top + (heightDiff / 2));

        // Only the width and height of cItemRect are used; its own position is ignored.
        contentItemRect = new Rect(left, top, cItemRect.width() + left, cItemRect.height() + top);
        containerRect = parentRect;
    }

    /**
     * Anchors the table at the region's top-left. Adding a second table under the same key
     * replaces the first in tableList.
     */
    public Table addTable(String key, Integer widthPercent, Integer heightPercent) {

        Integer tableWidth = imageConversions.calculatePixelsFromPercent(widthPercent, contentItemRect.width());
        Integer tableHeight = imageConversions.calculatePixelsFromPercent(heightPercent, contentItemRect.height());

        Rect tableRect = new Rect(contentItemRect.left, contentItemRect.top, (contentItemRect.left+tableWidth), (contentItemRect.top+tableHeight));

        Table table = new Table(key, tableRect);

        tableList.put(key, table);

        return table;
    }

    /**
     * fullScreen is passed straight to Image. A repeated key replaces the earlier image in
     * imageList.
     */
    public Image addImage(Context ctxt, String key, String imageString, Integer widthPercent, Integer heightPercent, Boolean fullScreen) {

        /* get the pixel width and pixel height of the image. */
        Integer imageWidth = imageConversions.calculatePixelsFromPercent(widthPercent, contentItemRect.width());
        Integer imageHeight = imageConversions.calculatePixelsFromPercent(heightPercent, contentItemRect.height());

        /*
        ** Get the rect of the image, anchored at the top left of the content item.
         */

        Rect imageRect = new Rect(contentItemRect.left, contentItemRect.top, (contentItemRect.left + imageWidth), (contentItemRect.top + imageHeight));

        Image img = new Image(ctxt, key, imageString, imageRect, fullScreen);

        imageList.put(key, img);

        return img;
    }

    public progressBar addProgressBar(Context ctxt, String key, String style, Integer currentPercentDone, Integer totalProgressCount, Integer widthPercent, Integer heightPercent, Integer mTop, Integer pad, String align, String vAlign){

        // getDisplayRect positions the bar inside the region using the top margin, padding and
        // alignment, unlike addTable and addImage, which anchor at the top-left.
        Rect imageRect = imageConversions.getDisplayRect(contentItemRect, widthPercent, heightPercent, mTop, pad, align, vAlign);

        progressBar pBar = new progressBar(ctxt, key, imageRect, style, currentPercentDone, totalProgressCount);

        progressBarList.put(key, pBar);

        return pBar;
    }

    public DUTextField addText(String key, String textString, Integer widthPercent, Integer heightPercent, Integer mTop, Integer pad, String align, String vAlign ){

        /*
        ** We already have the rect, but we need to alter it to the specifications of the text.
        ** So get the new rect and create the text object.
         */

        Rect textRect = imageConversions.getDisplayRect(contentItemRect, widthPercent, heightPercent, mTop, pad, align, vAlign);

        DUTextField myText = new DUTextField(textRect, textString);

        // setAlign returns the field, which lets setValign be chained on the same object.
        myText.setAlign(align).setValign(vAlign);

        textFieldList.put(key, myText);

        return myText;
    }

    public buttonRow addButtonRow(Context ctxt, String uID, Integer widthPercent, Integer heightPercent) {

        /* create our button row object based on our specifications. */

        Rect buttonRowRect = imageConversions.getDisplayRect(contentItemRect, widthPercent, heightPercent);

        buttonRow bRow = new buttonRow(ctxt, buttonRowRect);

        buttonRowList.put(uID, bRow);

        return bRow;
    }

    /**
     * A popup added here is stored in popupList, which drawContentItem draws last, so it lies over
     * the region's other elements.
     */
    public popup addPopup(String uID, Integer widthPercent, Integer heightPercent, Integer mTop, Integer pad, String align, String vAlign){

        Rect popupRect = imageConversions.getDisplayRect(contentItemRect, widthPercent, heightPercent, mTop, pad, align, vAlign);

        popup item = new popup(uID, popupRect);

        popupList.put(uID, item);

        return item;
    }

    /**
     * Returns the live Rect field, not a copy, so a caller that mutates it changes this item's
     * region; getRect returns the same object.
     */
    public Rect getContentRect(){
        return contentItemRect;
    }

    public Image getContentImage(String imageKey) {
        return imageList.get(imageKey);
    }

    public DUTextField getContentText(String textKey) {
        return textFieldList.get(textKey);
    }

    /**
     * The shift is applied to the current rect, so offsets accumulate: two calls with 10 move the
     * region down 20. Elements already added keep their rects.
     */
    public contentItem changeScroll(Integer cScrollTop) {

        contentItemRect = new Rect(contentItemRect.left, contentItemRect.top + cScrollTop, contentItemRect.left + contentItemRect.width(), contentItemRect.top + contentItemRect.height() + cScrollTop);

        return this;
    }

    /**
     * Drawing methods take their canvas as an argument and do not read globalCanvas.
     */
    public void setCanvas(Canvas canvas) {

        this.globalCanvas = canvas;

        canvasSet = true;
    }

    public Table getTable(String tableName) {

        Table currentTable = tableList.get(tableName);

        return currentTable;
    }

    public Rect getRect(){

        return contentItemRect;
    }

    public contentItem setDrawBorder(Boolean drawIt) {
        this.drawBorder = drawIt;

        return this;
    }

    public contentItem outputRect() {

        logging.output("Content Item Rect", contentItemRect);

        return this;
    }

    /**
     * bgColor is always replaced; mainBgColor changes only when itemColor is true.
     */
    public contentItem setBackgroundColor(Integer color, Boolean itemColor) {

        bgColor = color;

        if(itemColor) {
            mainBgColor = color;
        }

        return this;
    }

    public void drawBackground(Canvas canvas){

        // A color of 0 is treated as "no background", so fully transparent black can't be drawn
        // this way.
        if(bgColor != 0) {
            canvasItems.drawRectangle(canvas, contentItemRect, bgColor);
        }
    }

    public void drawBorder(Canvas canvas) {

        String[] borderList = {"left", "top", "right", "bottom"};

        // Draws the item rect with a fill argument of 0, Color.GREEN and all four side names, each
        // time with a fresh Paint.
        canvasItems.drawRectangle(canvas, contentItemRect, 0, Color.GREEN, new Paint(), borderList);
    }

    /**
     * Draw order sets stacking: background, border, images, progress bars, tables, text, button
     * rows, then popups, each layer over the earlier ones. Within one type the HashMap gives no
     * defined order.
     */
    public void drawContentItem(Canvas canvas){

        drawBackground(canvas);

        if(drawBorder) {
            drawBorder(canvas);
        }

        /*
        ** Let's loop through the images and draw them.
         */

        for (Map.Entry<String, Image> entry : imageList.entrySet()) {
            Image img = entry.getValue();

            img.drawImage(canvas);
        }

        /*
        ** progressBarList
         */
        for (Map.Entry<String, progressBar> entry : progressBarList.entrySet()) {
            progressBar pBar = entry.getValue();

            pBar.drawProgressBar(canvas);
        }

        /*
        ** draw tables.
         */
        if (tableList.size() > 0) {

            for (Map.Entry<String, Table> entry : tableList.entrySet()) {
                Table table = entry.getValue();

                table.drawTable(canvas);
            }
        }

        /*
        ** draw text.
         */
        for (Map.Entry<String, DUTextField> entry : textFieldList.entrySet()) {
            DUTextField myText = entry.getValue();

            myText.drawTextField(canvas);
        }

        /*
        ** draw button row(s).
         */

        for (Map.Entry<String, buttonRow> entry : buttonRowList.entrySet()) {
            buttonRow bRow = entry.getValue();

            bRow.drawButtonRow(canvas);
        }

        // Popups are drawn last and so appear over everything else in this region.
        for (Map.Entry<String, popup> entry : popupList.entrySet()) {
            popup item = entry.getValue();

            item.drawPopup(canvas);
        }
    }
}
