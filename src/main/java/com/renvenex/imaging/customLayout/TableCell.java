/*
 * Holds the content items and grid panes of one cell and draws them in the cell's rectangle. Both
 * add methods share one cursor, CONTENT_LEFT and CONTENT_TOP, which starts at the cell's top-left
 * corner: each call turns percent sizes into pixels against the cell, builds a rect at the cursor
 * and then moves the cursor. changeScroll moves the cell and its content items vertically.
 * drawCell paints the background, bottom line and optional border, then the items and panes; a
 * colour of 0 turns a fill or line off.
 */
package com.renvenex.imaging.customLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.logging;

import java.util.HashMap;
import java.util.Map;

public class TableCell {

	//GLOBAL CANVAS//
	public Canvas globalCanvas;
	public Bitmap globalBitmap;
	
	//Private
	private Integer bgColor = 0;
	private Integer mainBgColor = 0;

	//public
	public Integer WIDTH = 50;
	public Integer HEIGHT = 50;

	/**
	 * Placement cursor shared by addGridPanes and addContentItem, so both kinds of child advance
	 * the same position.
	 */
	private Integer CONTENT_TOP = 0;
	private Integer CONTENT_LEFT = 0;

	private Boolean drawBorder = false;
	private Integer borderBottomColor = 0; //0 means no border
	
	public Map<String, contentItem> contentItemList = new HashMap<String, contentItem>();
	public Map<String, gridPanes> gridPanesList = new HashMap<String, gridPanes>();
	private Boolean scrollable = false;
	private Integer currentScroll = 0;

	private Rect cellRect;
	private imageConversions imageConversions = new imageConversions();
	private canvasItems canvasItems = new canvasItems();
	
	private String key = "";
	public TableCell() {
	}

	public TableCell(String key, Rect cellRect) {
		this.key = key;
		this.cellRect = cellRect;
		this.CONTENT_LEFT = cellRect.left;
		this.CONTENT_TOP = cellRect.top;
	}

	public gridPanes addGridPanes(Context ctxt, String key, Integer RWidth, Integer RHeight) {
		logging.output("adding grid pane!!");
		Integer width = imageConversions.calculatePixelsFromPercent(RWidth, this.cellRect.width());
		Integer height = imageConversions.calculatePixelsFromPercent(RHeight, this.cellRect.height());
		
		Rect cRect = new Rect(CONTENT_LEFT, CONTENT_TOP, CONTENT_LEFT+width, CONTENT_TOP+height);
		// Only a cell whose left exceeds its right takes this branch: the cursor jumps to the
		// cell's left and one item height lower without moving right, so from (10,20) with height
		// 30 the child lands at top 50. Otherwise the cursor moves right by the width, from left
		// 10 with width 40 to 50, and never wraps at the right edge.
		if (this.cellRect.left > this.cellRect.right) {
			//DRAWING FROM RIGHT TO LEFT//
			CONTENT_LEFT = this.cellRect.left;
			CONTENT_TOP = CONTENT_TOP + height;
			cRect = new Rect(CONTENT_LEFT, CONTENT_TOP, CONTENT_LEFT+width, CONTENT_TOP+height);
		} else {
			CONTENT_LEFT = CONTENT_LEFT + width;
		}
		
		gridPanes gPane = new gridPanes(ctxt, key, cRect, this.cellRect);
		gridPanesList.put(key, gPane);
		return gPane;		
	}

	public contentItem addContentItem(String key, Integer RWidth, Integer RHeight) {

		Integer width = imageConversions.calculatePixelsFromPercent(RWidth, this.cellRect.width());
		Integer height = imageConversions.calculatePixelsFromPercent(RHeight, this.cellRect.height());
		
		Rect cRect = new Rect(CONTENT_LEFT, CONTENT_TOP, CONTENT_LEFT+width, CONTENT_TOP+height);
		if (this.cellRect.left > this.cellRect.right) {
			//DRAWING FROM RIGHT TO LEFT//
			CONTENT_LEFT = this.cellRect.left;
			CONTENT_TOP = CONTENT_TOP + height;
			cRect = new Rect(CONTENT_LEFT, CONTENT_TOP, CONTENT_LEFT+width, CONTENT_TOP+height);
		} else {
			CONTENT_LEFT = CONTENT_LEFT + width;
		}
		
		contentItem cItem = new contentItem(key, cRect, this.cellRect);
		if (this.scrollable) {
	        Bitmap.Config  BITMAP_CONFIG = Bitmap.Config.ARGB_4444;
	        //THIS SHOULD BE THE SIZE OF THE CELL. NOT THE DISPLAY ITEM//
	        this.globalBitmap = Bitmap.createBitmap(this.cellRect.width(), this.cellRect.height(), BITMAP_CONFIG);
	        this.globalBitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
	        this.globalCanvas = new Canvas(this.globalBitmap);
		}
		contentItemList.put(key, cItem);
		return cItem;		
	}
	
	public TableCell changeScroll(Integer offset) {
		// Shifts top and bottom by the offset and keeps left and width, so top 100, height 40 and
		// offset -25 give 75 to 115. Only content items get the offset passed on; grid panes keep
		// their rects.
		this.cellRect = new Rect(this.cellRect.left, this.cellRect.top + offset, this.cellRect.left+this.cellRect.width(), this.cellRect.top + this.cellRect.height() + offset);
    	for (Map.Entry<String, contentItem> cItm : contentItemList.entrySet()) {
    		cItm.getValue().changeScroll(offset);
    	}
		return this;
	}
	
	public contentItem getContentItem(String key) {
		return contentItemList.get(key);
	}
	
	public Rect getCellRect() {
		return this.cellRect;
	}
	
	/**
	 * A permanent colour is also saved as the one restoreBackgroundColor returns to, while a
	 * non-permanent one lasts until that call.
	 */
	public TableCell setBackgroundColor(Integer color, Boolean permanent) {
		this.bgColor = color;
		if (permanent == true) {
			this.mainBgColor = color;
		}
		return this;
	}
	
	public TableCell restoreBackgroundColor() {
		this.bgColor = this.mainBgColor;
		return this;
	}
	
	public TableCell setBorderBottom(Integer color) {
		this.borderBottomColor = color;
		return this;
	}
	
	public TableCell outputRect() {
		logging.output("Table Cell Rect", this.cellRect);
		return this;
	}
	
	public TableCell setDrawBorder(Boolean state) {
		this.drawBorder = state;
		return this;
	}
	
	public void drawBorder(Canvas canvasToUse) {
		String[] fillSize = {"left", "top", "right", "bottom"};
		canvasItems.drawRectangle(canvasToUse, this.cellRect, 0, Color.MAGENTA, new Paint(), fillSize);
	}
	
	public void drawBackground(Canvas canvasToUse) {
		
		// 0 is read as no fill, so fully transparent black can never be painted here.
		if (this.bgColor != 0) {
			canvasItems.drawRectangle(canvasToUse, this.cellRect, this.bgColor);
		}
		
		if (this.borderBottomColor != 0) {
			// The bottom line lies on the cell's own bottom edge.
			canvasItems.drawHR(canvasToUse, cellRect.left, cellRect.bottom, cellRect.width() , this.borderBottomColor);
		}
		
	}
	
	/**
	 * Later steps paint over earlier ones: background, border, content items, then grid panes,
	 * each map in HashMap order.
	 */
	public TableCell drawCell(Canvas canvasToUse) {
		this.drawBackground(canvasToUse);
		
		if (this.drawBorder) {
			this.drawBorder(canvasToUse);
		}
		for (Map.Entry<String, contentItem> cell : this.contentItemList.entrySet()) {
			contentItem cItem = cell.getValue();
			cItem.drawContentItem(canvasToUse);
		}
		for (Map.Entry<String, gridPanes> gpanes : this.gridPanesList.entrySet()) {
			gridPanes gPanes = gpanes.getValue();
			gPanes.drawPanes(canvasToUse);
		}
		return this;
	}

}
