/*
 * Lays out rows top to bottom inside one table rectangle and paints them. addRow turns percent
 * sizes into pixels against the table rect, places each row at the table's left edge, stores it by
 * key and remembers it as lastRow so the next row stacks below it. drawTable fills the table
 * background, then asks every stored row to draw itself on the same canvas.
 */
package com.renvenex.imaging.customLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.logging;

import java.util.HashMap;
import java.util.Map;

public class Table {

	//GLOBAL CANVAS//
	public Canvas globalCanvas;
	public Bitmap globalBitmap;

	/**
	 * Most recently added row; null means the next addRow places the first row, otherwise it goes
	 * directly under this one.
	 */
	TableRow lastRow = null;
	
	//Private 
	private Integer bgColor = Color.LTGRAY;
	private Integer textColor = Color.WHITE;

	private canvasItems canvasItems = new canvasItems();
	private imageConversions imageConversions = new imageConversions();
	private logging logging = new logging("Table");

	Rect tableRect;
	/**
	 * HashMap, so rows are drawn in no set order; re-using a key replaces the stored row, but
	 * lastRow has still moved down past it.
	 */
	Map<String, TableRow> RowList = new HashMap<String, TableRow>();
	
	public Table() {
	}

	/**
	 * addRow reads tableRect, so rows can only be added to tables built through this constructor;
	 * the key argument is not kept.
	 */
	public Table(String usersKey, Rect tableRect) {
		this.tableRect = tableRect;
	}

	public void setCanvas(Canvas canvas) {
		globalCanvas = canvas;
	}
	
	public TableRow getRow(String key) {
		return RowList.get(key);
	}

	public TableRow addRow(String usersKey, Integer RWidth, Integer RHeight, Integer borderThickness, Integer currentScroll) {
		
		Integer width = imageConversions.calculatePixelsFromPercent(RWidth, this.tableRect.width());
		Integer height = imageConversions.calculatePixelsFromPercent(RHeight, this.tableRect.height());
		
		Integer l = 0;
		Integer t = 0;
		Integer r = 0;
		Integer b = 0;

		// Scroll is applied only to the first row; later rows follow it through stacking. With top
		// 100, scroll -30 and height 50, row one spans 70 to 120 and row two starts at 121.
		if (lastRow == null) {
			//Correct for scrolling; later rows stack below this one
			t = this.tableRect.top + currentScroll;
			b = t + height;
			// WE ARE ON OUR FIRST ROW 
			l = this.tableRect.left;
			r = l + width;
		} else {
			// STACK BELOW THE PREVIOUS ROW
			t = lastRow.getRowRect().bottom+1;
			b = t + height;
			l = this.tableRect.left;
			r = l + width;
		}
		
		Rect rowRect = new Rect(l, t, r, b);

		//OKAY ROW PLACED.. NOW PLACE RELATIVE TO THE ROW
		TableRow tableRow = new TableRow(usersKey, rowRect);
		RowList.put(usersKey, tableRow);
		
		//RESET OUR LAST ROW WITH THE NEW ROW// 
		lastRow = tableRow;
		
		return tableRow;
	}

	public Rect getContentBoxSize() {
		return this.tableRect;
	}

	public void drawBackground(Canvas canvasToUse) {
		Rect tableRect = this.getContentBoxSize();
		canvasItems.drawRectangle(canvasToUse, tableRect, this.bgColor);
	}
	
	/**
	 * Background goes first so the rows paint over it.
	 */
	public void drawTable(Canvas canvasToUse) {
		this.drawBackground(canvasToUse);
		
		for (Map.Entry<String, TableRow> row : this.RowList.entrySet()) {
			TableRow tableRow = row.getValue();
			tableRow.drawRow(canvasToUse);
		}
	}

}
