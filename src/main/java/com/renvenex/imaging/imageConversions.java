package com.renvenex.imaging;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class imageConversions {
	
	/**
	 * Encodes the bitmap as PNG, which is lossless, so the quality argument 100 has no effect.
	 * Base64.DEFAULT puts line breaks into the output string.
	 */
	public String BitMapToString(Bitmap bitmap) {
		
		
	    ByteArrayOutputStream baos=new  ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
	    byte [] b=baos.toByteArray();
	    return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	/**
	 * Landscape sources given a width, or a zero newHeight, keep newWidth and derive the height.
	 * Portrait sources, or a zero newWidth, derive the width. A square source with both sizes non-zero
	 * keeps both. Example: 200x100 scaled to width 50 gives height 25. A zero original dimension
	 * divides as Double, giving Infinity or NaN rather than throwing.
	 */
	public HashMap<String, Double> calcAspectRatio (Double originalWidth, Double originalHeight, Double newWidth, Double newHeight ) {
		
		HashMap<String,Double> widthHeight = new HashMap<String, Double>();
		
		if ((originalWidth > originalHeight && newWidth != 0) || newHeight == 0) {
			newHeight = (originalHeight/originalWidth)*newWidth;
		} else {
			if (originalHeight > originalWidth || newWidth == 0) {
				newWidth = (originalWidth/originalHeight)*newHeight;
			}
		}
		widthHeight.put("width", newWidth);
		widthHeight.put("height", newHeight);
		return widthHeight;
	}
	private void output(String string) {
		Log.d("renvenex", string);
		
	}
		
	
	

	/**
	 * Rounds half up. Example: 33 percent of 250 is 82.5, which becomes 83.
	 */
	public Integer calculatePixelsFromPercent(Integer percent, Integer max ) {
		Double x = ((double)(percent) / 100) * max;
		return (int) Math.round(x);
	}
		
	/**
	 * The cell is anchored at the container's top-left corner. Example: container 0,0,400,200 with
	 * 50 and 25 percent gives 0,0,200,50.
	 */
	public Rect getDisplayRect(Rect containerRect, Integer widthPercent, Integer heightPercent) {
		Integer cellWidth = calculatePixelsFromPercent(widthPercent, containerRect.width());
		Integer cellHeight = calculatePixelsFromPercent(heightPercent, containerRect.height());
		
		Rect displayRect = new Rect(containerRect.left, containerRect.top, 
									containerRect.left + cellWidth, containerRect.top + cellHeight);
		
		return displayRect;
	}
	
	/**
	 * Offsets are percentages of the container. "center" adds half the leftover width, so a 100px
	 * cell in a 400px container with leftPercent 0 starts at left 150. "bottom" replaces the top
	 * offset, so topPercent has no effect there.
	 */
	public Rect getDisplayRect(Rect containerRect, Integer widthPercent, Integer heightPercent, 
			Integer leftPercent, Integer topPercent, String align, String vAlign) {
		Integer cellWidth = calculatePixelsFromPercent(widthPercent, containerRect.width());
		Integer cellHeight = calculatePixelsFromPercent(heightPercent, containerRect.height());

		Integer left = containerRect.left + calculatePixelsFromPercent(leftPercent, containerRect.width());
		if ("center".equals(align)) {
			Integer centerX = (containerRect.width()/2 - cellWidth/2);
			left = left + centerX;
		}
		Integer top = containerRect.top + calculatePixelsFromPercent(topPercent, containerRect.height());
		if ("middle".equals(vAlign)) {
			Integer middleY = (containerRect.height() /2 - cellHeight /2);
			top = top + middleY;
		} else
		if ("bottom".equals(vAlign)) {
			top = containerRect.bottom - cellHeight;
		}
		Rect displayRect = new Rect(left,	top, left + cellWidth, top + cellHeight);
		
		return displayRect;
	}	
	
	/**
	 * Gets the largest font size to fit inside the provided rectangle. 
	 */
	public Integer getFontSizeFromRect(String message, Integer initialFontSize, Rect textFieldRect, Integer textBoxPadding, TextPaint textPaint, Boolean wrap) {
		
		
		Rect bounds = new Rect();
	    textPaint.getTextBounds(message, 0, message.length(), bounds);
	    // The caller's paint keeps the last size set in the loop.
	    int currentFont = initialFontSize; // The starting point to start searching
	    // Makes sure we only run the loop the first smallest number of times
	    Integer paddingHeightDiff = Math.abs(textFieldRect.height() - bounds.height());
	    Integer paddingWidthDiff = Math.abs(textFieldRect.width() - bounds.width());
		// The loop cap is the smaller of the width and height gaps measured at the initial size.
		// The size grows by at most that many points.
		Integer fontLoopInteger = paddingWidthDiff;
		
		
		if (paddingHeightDiff < paddingWidthDiff) {
		    fontLoopInteger = paddingHeightDiff;
		}

		for (int x = 0; x < fontLoopInteger; x++) {
		    textPaint.setTextSize(currentFont);
		    if (wrap) {

				// With wrapping, the layout width loses the padding once and the height check
				// subtracts it twice. Without wrapping, each check subtracts it once.
				StaticLayout mTextLayout = new StaticLayout(message, textPaint, textFieldRect.width() - textBoxPadding, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				Integer currentHeightDiff = textFieldRect.height() - mTextLayout.getHeight() - (textBoxPadding * 2);
			    if (currentHeightDiff <= 0) {
			        break;
			    }
		    } else {
			    textPaint.getTextBounds(message, 0, message.length(), bounds);
			    Integer currentHeightDiff = textFieldRect.height() - bounds.height() - textBoxPadding;
			    Integer currentWidthDiff = textFieldRect.width() - bounds.width() - textBoxPadding;
			    if (currentHeightDiff <= 0 || currentWidthDiff <= 0) {
			        break;
			    }
		    }
		    currentFont++;
		}
			
		// One size below the first that did not fit, the last size tried if all fitted, or
		// initialFontSize if the loop did not run.
		return fontLoopInteger > 0 ? currentFont - 1 : currentFont;
	}


	     
}
