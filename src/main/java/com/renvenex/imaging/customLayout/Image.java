/*
 * Draws one bitmap, decoded from a string, into a fixed rectangle on a canvas, with an optional
 * yellow border. The bitmap is decoded once and cached; setImage clears the cache so the next draw
 * decodes the new string. The chainable setters only change how the next drawImage call behaves.
 */
package com.renvenex.imaging.customLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.fileSystem;
import com.renvenex.util.logging;

public class Image {

	private Bitmap globalBitmap;
	private Integer bgColor = 0;
	public String key = "";
	public String align = "center";
	private String vAlign = "middle";
	private Boolean drawBorder = false;
	private Boolean outputRect = false;
	/**
	 * Only "Aspect Fill" and "Aspect Fit" make drawImage draw the bitmap. Any other value draws
	 * nothing except the border.
	 */
	private String resizeValue = "Aspect Fill";
	private Integer rotation = 0;
	private String imageString = "";
	private imageConversions imageConversions = new imageConversions();
	private logging log = new logging("Image");
	private Rect imageRect;
	private Context ctxt;
	private canvasItems canvasItems = new canvasItems();
	private fileSystem fs = new fileSystem();
	
	public Image() {
		
	}
	/**
	 * When loadImage is true the bitmap is decoded right away; otherwise decoding waits until the
	 * first drawImage call.
	 */
	public Image(Context c, String skey, String imgStr, Rect imgRect, Boolean loadImage) {
		key = skey;
		imageRect = imgRect;
		imageString = imgStr;
		ctxt = c;
		if (loadImage == true) {
			loadBitmap();
			
		}
	}
	
	public Image setImage(String imgStr) {
		imageString = imgStr;
		globalBitmap = null;
		return this;
		
	}
	/**
	 * Decodes only while the cache is empty, so repeated draws reuse one bitmap until setImage
	 * resets it.
	 */
	private void loadBitmap() {
		if (globalBitmap == null) {
			globalBitmap = canvasItems.getBMPFromString(ctxt, imageString);	
		}
		
	}
	
	public Image setResize(String resize) {
		resizeValue = resize;
		return this;
	}
	public Image outputRect() {
		log.output("Image Rect", imageRect);
		return this;
	}
	
	public Image setDrawBorder(Boolean draw) {
		drawBorder = draw;
		return this;
	}
	
	public Image setOutputRect(Boolean showRect) {
		outputRect = showRect;
		return this;
	}
	
	/**
	 * A colour of 0 is treated as no background, and in that case nothing is drawn.
	 */
	public void drawBackground(Canvas mainCanvas) {
		if (bgColor != 0) {
			canvasItems.drawRectangle(mainCanvas, imageRect, bgColor );
		}
	}
	
	public void drawBorder(Canvas mainCanvas) {
		String[] borderList = {"left", "top", "right", "bottom"};
		canvasItems.drawRectangle(mainCanvas, imageRect, 0, Color.YELLOW,  new Paint(), borderList );
	}
	
	/**
	 * The border is drawn before the bitmap, so the image covers the border wherever they overlap.
	 * If decoding gives null, only the border appears.
	 */
	public void drawImage(Canvas mainCanvas) {
		loadBitmap();
		if (drawBorder == true) {
			drawBorder(mainCanvas);
		}
	
		if (globalBitmap != null) {
			// Fill passes empty resize and align strings to addImage, while Fit passes the resize
			// value and both alignments.
			if ("Aspect Fill".equals(resizeValue)) {
				canvasItems.addImage(mainCanvas, globalBitmap, imageRect, rotation, "", "", "");	
			} else if ("Aspect Fit".equals(resizeValue)) {
				canvasItems.addImage(mainCanvas, globalBitmap, imageRect, rotation,resizeValue, align, vAlign);
			}
		}
	}
	
}
