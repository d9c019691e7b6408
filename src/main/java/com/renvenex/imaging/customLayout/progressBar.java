/*
 * Draws a horizontal progress bar: a filled container rect with a white inner bar whose width
 * follows a progress value. The constructor stores the container rect and then calls setProgress,
 * which rebuilds the inner bar rect. drawProgressBar paints the container first and the bar over
 * it.
 */
package com.renvenex.imaging.customLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.imageConversions;

public class progressBar {

    private Rect progressBarRect;
    private String progressBarStyle = "basic";
    private Integer progressContainerBgColor = Color.LTGRAY;
    private Integer progressContainerBorderColor = Color.BLACK;
    private Integer progressBarBg = Color.WHITE;

    /**
     * One Paint serves both the container and the bar; each draw sets FILL before use.
     */
    private Paint myPaint = new Paint();

    private Integer totalProgress = 100;
    private Integer currentPercentDone = 0;

    private Rect progressBarContainerRect;

    canvasItems canvasItems = new canvasItems();
    imageConversions imageConversions = new imageConversions();

    Context ctxt;

    public progressBar(){}

    /**
     * The container rect must be assigned before setProgress runs, since setProgress reads its
     * width and edges.
     */
    public progressBar(Context ctxt, String key, Rect rect, String styleName, Integer progress, Integer totalProgressItems){

        this.ctxt = ctxt;

        /* set the overall progress. */
        this.currentPercentDone = progress;

        /* set the maxProgress */
        this.totalProgress = totalProgressItems;

        /*
        ** the given rect is the container of the progress bar.
         */

        progressBarContainerRect = rect;

        setProgress(this.currentPercentDone);

    }

    /**
     * Converts the value as a percent of the container width through calculatePixelsFromPercent,
     * stores the new bar rect and returns this for chaining.
     */
    public progressBar setProgress(Integer newProgress) {

        this.currentPercentDone = newProgress;

        /*
        ** Determine the pixel width that represents the current progress.
        ** If it's 10 percent, then we'll have the width sized accordingly, etc.
         */
        Integer totalWidth = imageConversions.calculatePixelsFromPercent(this.currentPercentDone, progressBarContainerRect.width());

        // Insets the left, top and bottom by 1 pixel but not the right. With container
        // (10,10,210,30) and a totalWidth of 100 the bar is (11,11,110,29).
        progressBarRect = new Rect(progressBarContainerRect.left+1, progressBarContainerRect.top+1, progressBarContainerRect.left + totalWidth, progressBarContainerRect.bottom-1);

        return this;

    }

    public void drawBackground(Canvas canvas){

        myPaint.setStyle(Paint.Style.FILL);

        String[] borderList = {"left", "top", "right", "bottom"};

        canvasItems.drawRectangle(canvas, progressBarContainerRect, progressContainerBgColor, progressContainerBorderColor, myPaint, borderList);
    }

    public void drawProgressBarItem(Canvas canvas){

        myPaint.setStyle(Paint.Style.FILL);

        // An empty border list is passed for the inner bar.
        String[] borderList = new String[0];

        canvasItems.drawRectangle(canvas, progressBarRect, progressBarBg, progressContainerBorderColor, myPaint, borderList);
    }

    public void drawProgressBar(Canvas canvas){

        drawBackground(canvas);

        drawProgressBarItem(canvas);
    }
}
