/*
 * Groups content items inside one rect that can be hidden or shown. addContentItem sizes a new
 * contentItem from percentages of the popup rect and has that item centered in the rect. When
 * visible, drawPopup draws the optional white border, the translucent background and then each
 * content item.
 */
package com.renvenex.imaging.customLayout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.imageConversions;

import java.util.HashMap;
import java.util.Map;

public class popup {

    /*
    ** The popupRect is the overall rect that contains all content items
     */
    public Rect popupRect;

    /**
     * Fill and border colors passed to drawRectangle by drawBackground.
     */
    private Integer bgColor = Color.LTGRAY;
    private Integer borderColor = Color.BLACK;

    public Map<String, contentItem> contentItemList = new HashMap<String, contentItem>();

    /**
     * Shared across calls, so the style and alpha set in drawBackground stay on this Paint.
     */
    Paint myPaint = new Paint();

    private Boolean popupVisible = true;

    private Boolean drawBorderBoolean = false;

    canvasItems canvasItems = new canvasItems();
    imageConversions imageConversions = new imageConversions();

    public popup(){}

    /**
     * key is not stored; the popup is identified only by the map key its owner uses.
     */
    public popup(String key, Rect rect){

        popupRect = rect;
    }

    public contentItem addContentItem(String uID, Integer contentItemWidthPercent, Integer contentItemHeightPercent){
        /*
        ** Each content item is stored under its ID with its own rect.
         */
        Integer rectWidth = imageConversions.calculatePixelsFromPercent(contentItemWidthPercent, popupRect.width());
        Integer rectHeight = imageConversions.calculatePixelsFromPercent(contentItemHeightPercent, popupRect.height());

        /*
        ** let's create the box for the content item.
         */
        Rect contentItemRect = new Rect(popupRect.left, popupRect.top, popupRect.left + rectWidth, popupRect.top + rectHeight);

        // The three-argument constructor re-centers the rect inside popupRect, so only the size of
        // the rect built above matters.
        contentItem item = new contentItem(uID, contentItemRect, popupRect);

        contentItemList.put(uID, item);

        return item;
    }

    public popup setBackgroundColor(Integer color) {

        this.bgColor = color;

        return this;
    }

    public popup setDrawBorder(Boolean bool){

        this.drawBorderBoolean = bool;

        return this;
    }

    public void drawBorder(Canvas canvas){

        String[] borderList = {"left", "top", "right", "bottom"};

        canvasItems.drawRectangle(canvas, popupRect, 0, Color.WHITE, new Paint(), borderList);
    }

    public void drawBackground(Canvas canvas){

        // A bgColor of 0 skips this whole call, including the black edge that drawRectangle is
        // given here.
        if(bgColor != 0) {
            myPaint.setStyle(Paint.Style.FILL);

            /* use a low alpha (15 of 255) for the fill. */
            myPaint.setAlpha(15);

            String[] borderList = {"left", "top", "right", "bottom"};

            this.canvasItems.drawRectangle(canvas, popupRect, bgColor, borderColor, myPaint, borderList);
        }
    }

    public popup setPopupVisible(){
        popupVisible = true;
        return this;
    }

    public popup setPopupHidden(){
        popupVisible = false;
        return this;
    }

    public Boolean isPopupVisible(){
        return popupVisible;
    }

    /**
     * The border is drawn before the background and content items, which paint over it. A hidden
     * popup draws nothing but still returns this for chaining.
     */
    public popup drawPopup(Canvas canvas){

        if(popupVisible) {

            if (drawBorderBoolean) {
                drawBorder(canvas);
            }

            drawBackground(canvas);

            // HashMap iteration gives content items no defined stacking order.
            for (Map.Entry<String, contentItem> entry : contentItemList.entrySet()) {
                contentItem item = entry.getValue();

                item.drawContentItem(canvas);
            }

            return this;
        }else{
            return this;
        }
    }
}
