/*
 * Draws a page header band: a filled box with only its bottom border, then the title text inside
 * it. The band's height is a percentage of TOTAL_HEIGHT and is worked out each time the background
 * is drawn. The text box reuses that stored height, so the background has to be drawn before the
 * text; addHeader calls them in that order. Colours, title and height percentage are plain
 * settable fields that are read at draw time.
 */
package com.renvenex.imaging.customLayout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.logging;

public class Header {
	
	public Boolean showHeader = true;
	public String TITLE = "";
	private canvasItems canvFuncs = new canvasItems();
	private Integer bgColor = Color.DKGRAY;
	private Integer textColor = Color.WHITE;
	private Integer borderColor = Color.DKGRAY;
	public Integer HEADERHEIGHTPERCENT = 13;
	public Integer TOTAL_WIDTH = 0;
	public Integer TOTAL_HEIGHT = 0;
	/**
	 * These are set from TOTAL_WIDTH and TOTAL_HEIGHT while both are still 0. The two-argument
	 * constructor resets headerWidth, and headerHeight only gets a real value in
	 * addHeaderBackground.
	 */
	public Integer headerWidth = TOTAL_WIDTH;
	public Integer headerHeight = TOTAL_HEIGHT;
	public Integer headerLeft = 0;
	public Integer headerTop = 0;
	
	public String headerAlign = "center";
	public String headerValign = "middle";

	public Integer textLeftPadding = 3;
	private imageConversions imageConversions = new imageConversions();

	private logging log = new logging("Header");
	private Canvas lastCanvas = new Canvas();
	private Handler h = new Handler();
	public Canvas globalCanvas;

	
	
	/**
	 * The border sides passed to drawRectangle, so only the bottom edge of the header gets a
	 * border line.
	 */
	String[] headerBorders = { "bottom" };
	
	public Header(){
	
	}
	public Header(Integer totalWidth, Integer totalHeight) {
		TOTAL_WIDTH = totalWidth;
		TOTAL_HEIGHT = totalHeight;
		headerWidth = TOTAL_WIDTH;
	}
	
	public void setCanvas (Canvas mainCanvas) {
		globalCanvas = mainCanvas;
	}
	/**
	 *  Sets the title
	 * @param title
	 */

	public void setTitle(String title) {
		TITLE = title;
	}
	
	public void setHeaderHeightPercent(Integer HeaderHeightPercent) {
		HEADERHEIGHTPERCENT = HeaderHeightPercent;
	}
	
	
	public void setbackgroundColor(Integer newColor) {
		bgColor = newColor;
	}

	public void setTextColor(Integer textColorInt) {
		textColor = textColorInt;
	}
	
	public void setBorderColor(Integer BorderColorint) {
		borderColor = BorderColorint;
	}
	
	/**
	 * headerWidth and headerHeight are used as the right and bottom coordinates, not as sizes, so
	 * they only match the band's size while headerLeft and headerTop stay at 0.
	 */
	public Rect getHeaderBoxSize() {
		Rect headerBox = new Rect (headerLeft , headerTop , headerWidth , headerHeight );
		return headerBox;
	}
	
	public void addHeaderBackground (Canvas mainCanvas) {
		// Recomputed on every draw and stored back into the field that getHeaderBoxSize reads. For
		// example, 13 percent of a TOTAL_HEIGHT of 400 is 52 pixels.
		headerHeight = imageConversions.calculatePixelsFromPercent(HEADERHEIGHTPERCENT, TOTAL_HEIGHT);
		Rect headerBox = new Rect (headerLeft , headerTop , headerWidth , headerHeight );
		
		
		log.output(headerBox.toString());
		
		canvFuncs.drawRectangle(mainCanvas, headerBox, bgColor, borderColor, new Paint(), headerBorders);
	}
	
	

	public void drawHeaderText(Canvas mainCanvas) {
		Rect headerBox = getHeaderBoxSize();
		// Moves only the left edge in, so the text starts 3 pixels inside the band while the right
		// edge stays the same.
		headerBox.left += textLeftPadding;
		TextPaint paint = new TextPaint();
		paint.setColor(	textColor );
		Typeface tf = Typeface.create("Helvetica",Typeface.BOLD);
		paint.setTypeface(tf );
		canvFuncs.addTextItem(mainCanvas, TITLE, headerBox, paint, 10, headerAlign, headerValign);

	}
	
	/**
	 * The background must come first because it sets headerHeight, which the text box depends on.
	 * This returns the canvas stored by setCanvas rather than the argument, so it is null if
	 * setCanvas was never called.
	 */
	public Canvas addHeader(Canvas mainCanvas) {
		addHeaderBackground(mainCanvas);
		drawHeaderText(mainCanvas);
		return globalCanvas;
	}

}
