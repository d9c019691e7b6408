package com.renvenex.imaging.customLayout.Template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.renvenex.imaging.customLayout.TableCell;
import com.renvenex.imaging.customLayout.TableRow;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.timeFuncs;

import java.util.HashMap;
import java.util.Map;

public class headerTemplate {
	/*
	 * header template class
	 * 
	 * draws header at top of template
	 * 
	 * 
	 */
	private TableRow headerRow;
	private TableCell leftCell;
	private Rect headerRect;
	private String leftCellString = "";
	private Integer textPaddingLeft = 4;
	private Integer headerBackgroundColor = Color.DKGRAY;
    private timeFuncs timeFuncs = new timeFuncs();
    private imageConversions imageConversions = new imageConversions();
	public Map<String, String> cellList = new HashMap<String,String>();
	public Map<String	, String> oldCellList = new HashMap<String,String>();

	public headerTemplate() {
	}
	/**
	 * The rect is read once here and is not refreshed if the row changes later.
	 */
	public headerTemplate(Context ctxt, TableRow row) {
		this.headerRect = row.getRowRect();
		headerRow = row;
	}

	public Rect getRect() {
		return this.headerRect;
	}
	public headerTemplate setBackgroundColor(Integer color) {
		this.headerBackgroundColor = color;
		return this;
	}
	public headerTemplate setLeftText(String str) {
		this.leftCellString = str;
		this.cellList.put("leftCell", str);
		return this;
	}

	public void createCells() {
			//cell width is determined by the number of entries in cellList
			if(this.cellList.size() == 0) return;
			// oldCellList holds the entries of the last draw. The cell is built on the first draw
			// that has entries, and a later setLeftText changes its text.
			if(((oldCellList.size() == 0)) || (oldCellList.size() != cellList.size())){
					Integer cellWidth = 50;
					// A single entry gets 50. With more entries, the rect's width is divided by
					// the entry count.
					if(cellList.size() > 1)cellWidth =  headerRect.width()/cellList.size();
					leftCell = headerRow.addCell("headercell",cellWidth,100);
					leftCell.addContentItem("headerText",100,80)
										.addText("headerText", this.leftCellString, 100, 100,textPaddingLeft,0,"left","middle")
										.setTextColor(Color.WHITE);
			} else if (!oldCellList.equals(cellList)) {
					leftCell.getContentItem("headerText").getContentText("headerText").setMessage(this.leftCellString);
			}
	}
	public void drawHeader(Canvas mainCanvas) {
		this.createCells();
		headerRow.drawRow(mainCanvas);
		this.oldCellList = new HashMap<String, String>(this.cellList);
	}
}
