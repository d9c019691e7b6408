/*
 * Holds the size and padding settings for a content area and paints that area's background onto a
 * canvas. The two-argument constructor also creates a positionedContent, and setCanvas hands the
 * canvas to it. addContent paints the background box that getContentBoxSize works out from the
 * current field values. The no-argument addContent draws on the canvas stored by setCanvas, so
 * setCanvas has to be called first.
 */
package com.renvenex.imaging.customLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.renvenex.imaging.canvasItems;
import com.renvenex.util.logging;

import java.util.ArrayList;

public class Content {
	
	private Integer bgColor = Color.LTGRAY;
	private Integer textColor = Color.WHITE;
	private Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

	
	ArrayList<contentItem> contentItems = new ArrayList<contentItem>();

	public Integer TOTAL_WIDTH = 50;
	public Integer TOTAL_HEIGHT = 50;

	
	public Integer CONTENT_LEFT = 0;
	public Integer CONTENT_RIGHT = 0;

	public Integer CONTENT_TOP = 0;
	
	public Integer CONTENT_BOTTOM = 0;


	

	public Integer topPadding = 2;
	public Integer bottomPadding = 2;
	public Integer leftPadding = 2;
	public Integer rightPadding = 2;

	public Integer currentGridPosition = 0;
	 
	public Integer currentGridRow = 0;
	 
	public Integer gridFontSize = 11;
	public Integer gridItemPadding = 2;
	
	public Rect gridItemBounds = new Rect(10,10,10,10);
	private canvasItems canvFuncs = new canvasItems();
	private logging logging = new logging("Content");
	public Canvas globalCanvas;

	public Bitmap globalBitmap;
	public positionedContent positionedContent;
		
	public Content() {
	}
	
	/**
	 * Only this constructor creates positionedContent. setCanvas calls into positionedContent, so
	 * an object built with the no-argument constructor throws a NullPointerException in setCanvas.
	 */
	public Content(Integer totalWidth, Integer totalHeight) {
		TOTAL_WIDTH = totalWidth;
		TOTAL_HEIGHT = totalHeight;
		positionedContent = new positionedContent(totalWidth, totalHeight);
	}
	
	public void setCanvas (Canvas mainCanvas) {
		globalCanvas = mainCanvas;
		positionedContent.setCanvas(mainCanvas);
	}
	
	public void setbackgroundColor(Integer newColor) {
		bgColor = newColor;
	}

	public void setTextColor(Integer textColorInt) {
		textColor = textColorInt;
	}

	public void setTotalWidth(Integer width) {
		TOTAL_WIDTH = width;
	}

	public void setTotalHeight(Integer height) {
		TOTAL_HEIGHT = height;
	}

	public void setContentTop(Integer top) {
		CONTENT_TOP = top;		
	}
	
	/**
	 * Left is fixed at 0, and CONTENT_LEFT only pulls in the right edge. For example, TOTAL_WIDTH
	 * 50, CONTENT_LEFT 0, CONTENT_TOP 10 and TOTAL_HEIGHT 50 give Rect(0, 10, 50, 50). The values
	 * are read on each call, so later setter calls change the next box.
	 */
	public Rect getContentBoxSize() {
		Rect contentBox = new Rect(0, CONTENT_TOP, TOTAL_WIDTH - CONTENT_LEFT, TOTAL_HEIGHT);
		return contentBox;
	}
	
	public void addContentBackground (Canvas mainCanvas) {

		Rect contentBox = getContentBoxSize();
		canvFuncs.drawRectangle(mainCanvas, contentBox, bgColor);
	}
	

	public void addContentItem(String key, String displayName, String id, Integer widthPercent, Integer heightPercent) {
		
		
		Rect contentBox = getContentBoxSize();
		
	}
	
	/**
	 * Draws on the canvas stored by setCanvas, which is null until setCanvas is called.
	 */
	public void addContent() {
		addContent(globalCanvas);
	}
	/**
	 * The background is painted before the item loop, so anything drawn per item lands on top of
	 * it.
	 */
	public void addContent(Canvas mainCanvas) {
		addContentBackground(mainCanvas);
		for (int x=0; x < contentItems.size(); x++) {
		}
	}
	
}
