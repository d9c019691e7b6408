package com.renvenex.imaging.customLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.customLayout.Template.buttonRow;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of cells plus popups, button rows and grid panes, all positioned against contentItemRect.
 */
public class TableRow {

	private Integer bgColor = 0;
	private Integer mainBgColor = 0;
	private Integer borderBottomColor = 0;
	private Integer textColor = Color.WHITE;
	
	public Integer TOTAL_WIDTH = 50;
	public Integer TOTAL_HEIGHT = 50;
	
	public Integer WIDTH = 50;
	public Integer HEIGHT = 50;

	private Rect totalContentRect;
	private Integer CONTENT_TOP = 0;
	private Integer CONTENT_LEFT = 0;
	
	private Integer borderBottomWidth = 0;
	
	private Integer currentScroll = 0;
	private Boolean drawBorder = false;
	
	//GLOBAL CANVAS//
	public Canvas globalCanvas;
	public Bitmap globalBitmap;
	
	public Map<String, TableCell> cellList = new HashMap<String, TableCell>();
	public Map<String, popup> popupList = new HashMap<String, popup>();
	public Map<String, buttonRow> buttonRowList = new HashMap<String, buttonRow>();
	public Map<String, gridPanes> gridPanesList = new HashMap<String, gridPanes>();
	
	private imageConversions imageConversions = new imageConversions();
	private canvasItems canvasItems = new canvasItems();
	
	public String rowKey = "";
	private Rect contentItemRect;
	
	public TableRow() {
	}

	/**
	 * createBitmap throws if the row rect has zero or negative width or height. ARGB_4444 takes 2
	 * bytes per pixel, so a 400 by 60 row holds 48,000 bytes.
	 */
	public TableRow(String usersKey, Rect absPosInfo) {
		this.rowKey = usersKey;
		this.contentItemRect = absPosInfo;

		this.CONTENT_TOP = absPosInfo.top;
		this.CONTENT_LEFT = absPosInfo.left;
        Bitmap.Config  BITMAP_CONFIG = Bitmap.Config.ARGB_4444;
        //BITMAP SIZED TO THE ROW//
        this.globalBitmap = Bitmap.createBitmap(absPosInfo.width(), absPosInfo.height(), BITMAP_CONFIG);
        this.globalBitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
        this.globalCanvas = new Canvas(this.globalBitmap);		
	}
	
	public Rect getRowRect() {
		return this.contentItemRect;
	}
	
	public TableCell getCell(String key) {
		return cellList.get(key);
	}
	
	/**
	 * Cell sizes are taken against the whole row rect. Wrapping is decided from the cursor before
	 * placing, so a cell that runs past the right edge still lands on the current line. With left
	 * 0, right 300 and width 100, cells go at 0, 100 and 200. The cursor then reaches 300, so the
	 * fourth cell goes to left 0, one cell height lower, and the fifth beside it.
	 */
	public TableCell addCell(String usersKey, Integer CWidth, Integer CHeight) {

		//LEFT TO RIGHT, WRAPPING DOWN WHEN THE ROW IS FULL//
		
		//TODO: MAKE SURE CONTENT_LEFT + WIDTH DOES NOT EXCED RIGHT SIDE OF CONTENT RECT!
		//TODO: MAKE SURE CONTENT_TOP + HEIGTH DOES NOT EXCEED BTM SIDE OF CONTENT RECT!!
		
		//TODO: CHECK IF OUT OF INITIAL SPCE AND USE REFLOW TO FIT MORE!?
		
		Integer width = imageConversions.calculatePixelsFromPercent(CWidth, this.contentItemRect.width());
		Integer height = imageConversions.calculatePixelsFromPercent(CHeight, this.contentItemRect.height());
		
		Rect cRect = new Rect(CONTENT_LEFT, CONTENT_TOP, CONTENT_LEFT+width, CONTENT_TOP+height);
		if (CONTENT_LEFT >= this.contentItemRect.right) {
			//RESET LEFT BC WE DON'T WANT TO FLOW OFF OUR CONTENT_ITEM_RECT!
			CONTENT_LEFT = this.contentItemRect.left;
			CONTENT_TOP = CONTENT_TOP + height;
			cRect = new Rect(CONTENT_LEFT, CONTENT_TOP, CONTENT_LEFT+width, CONTENT_TOP+height);
			CONTENT_LEFT = CONTENT_LEFT + width;
		} else {
			CONTENT_LEFT = CONTENT_LEFT + width;
		}
				
		TableCell cell = new TableCell(usersKey, cRect);
		cellList.put(usersKey, cell);
		return cell;		
	}

	public popup addPopup(String usersKey, Integer PWidth, Integer PHeight, Integer x, Integer y, String horizontalAlign, String verticalAlign) {
		Rect popupRect = imageConversions.getDisplayRect(this.contentItemRect, PWidth, PHeight, x, y, horizontalAlign, verticalAlign);
		popup myPopup = new popup(usersKey, popupRect);
		popupList.put(usersKey, myPopup);
		return myPopup;
	}
	
	public buttonRow addButtonRow(Context context, String usersKey, Integer btnRowWidth, Integer btnRowHeight) {
		//TODO: MAKE THIS POSITIONED BASED ON GRAVITY. TOP, BOTTOM, MIDDLE.....//
		Rect btnRowRect = imageConversions.getDisplayRect(this.contentItemRect, btnRowWidth, btnRowHeight);
		buttonRow bRow = new buttonRow(context, btnRowRect);
		buttonRowList.put(usersKey, bRow);
		return bRow;
	}

	public gridPanes addGridPanes(Context ctxt, String usersKey, Integer RWidth, Integer RHeight) {
		Rect imagePaneRect = imageConversions.getDisplayRect(this.contentItemRect, RWidth, RHeight);
		gridPanes iPanes = new gridPanes(ctxt, usersKey, imagePaneRect, this.contentItemRect);
		gridPanesList.put(usersKey, iPanes);
		return iPanes;
	}
	
	/**
	 * A null permanent throws on unboxing. Only a permanent colour is kept for
	 * restoreBackgroundColor.
	 */
	public TableRow setBackgroundColor(Integer color, Boolean permanent) {
		this.bgColor = color;
		if (permanent == true) {
			this.mainBgColor = color;
		}
		return this;
	}
	
	public TableRow restoreBackgroundColor() {
		this.bgColor = this.mainBgColor;
		return this;
	}
	
	/**
	 * Any colour but 0 turns the line on, and 0 turns it off.
	 */
	public TableRow setBorderBottom(Integer color) {
		this.borderBottomColor = color;
		this.borderBottomWidth = 1;
		return this;
	}
	
	public TableRow changeScroll(Integer offset) {
		// Table places the next row from this rect's bottom, so scrolling a row before adding the
		// next one moves where that row stacks. Only cells follow the offset; popups, button rows,
		// grid panes and the cursor stay where they are.
		this.contentItemRect = new Rect(this.contentItemRect.left, this.contentItemRect.top + offset, this.contentItemRect.left+this.contentItemRect.width(), this.contentItemRect.top + this.contentItemRect.height() + offset);
    	for (Map.Entry<String, TableCell> cell : cellList.entrySet()) {
    		cell.getValue().changeScroll(offset);
    	}
		return this;
	}
	
	public TableRow outputRect() {
		logging.output("Table Row Rect", this.contentItemRect);
		return this;
	}
	
	public TableRow setDrawBorder(Boolean state) {
		this.drawBorder = state;
		return this;
	}
	
	public void drawBorder(Canvas canvasToUse) {
		String[] fillSize = {"left", "top", "right", "bottom"};
		canvasItems.drawRectangle(canvasToUse, this.contentItemRect, 0, Color.BLUE, new Paint(), fillSize);
	}
	
	public void drawBackground(Canvas canvasToUse) {
		// A null colour throws on unboxing, and 0 skips the fill.
		if (this.bgColor != 0) {
			canvasItems.drawRectangle(canvasToUse, this.contentItemRect, this.bgColor);
		}
		
		if (this.borderBottomColor != 0) {
			// The line sits one pixel below the row bottom, the same offset Table uses to start
			// the next row.
			canvasItems.drawHR(canvasToUse, contentItemRect.left, contentItemRect.bottom + 1, contentItemRect.width(), this.borderBottomColor);	
		}
		
	}	
	
	/**
	 * Paint order is background, border, grid panes, cells, button rows, then popups last so they
	 * cover the rest. Each map iterates in HashMap order.
	 */
	public TableRow drawRow(Canvas canvasToUse) {
		this.drawBackground(canvasToUse);
		
		if (this.drawBorder) {
			this.drawBorder(canvasToUse);
		}
		
		for (Map.Entry<String, gridPanes> gPanes : this.gridPanesList.entrySet()) {
			gPanes.getValue().drawPanes(canvasToUse);
		}
		
		for (Map.Entry<String, TableCell> cell : this.cellList.entrySet()) {
			cell.getValue().drawCell(canvasToUse);
		}
		
		for (Map.Entry<String, buttonRow> bRow : this.buttonRowList.entrySet()) {
			bRow.getValue().drawButtonRow(canvasToUse);
		}

		for (Map.Entry<String, popup> pop : this.popupList.entrySet()) {
			pop.getValue().drawPopup(canvasToUse);
		}
		
			
		return this;
	}
}
