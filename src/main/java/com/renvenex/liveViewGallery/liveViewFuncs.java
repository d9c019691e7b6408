/*
 * Holds a set of 128x128 drawing surfaces keyed by an integer id, with helpers that draw lines,
 * rectangles, text and decoded images onto them and then send the result to a LiveView device
 * through its plugin adapter. refreshCanvas must run first for an id: it creates the backing
 * bitmap, stores a Canvas on it in CanvasList and records that bitmap in globalBitMap. The drawing
 * helpers look the Canvas up by id and draw on it. outputCanvas sends globalBitMap, so it sends
 * the bitmap from the most recent refreshCanvas call, whatever id later drawing used. Several
 * helpers decode images with BitmapFactory, often reading only the bounds first and then choosing
 * an inSampleSize to limit memory.
 */
package com.renvenex.liveViewGallery;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.renvenex.util.fileSystem;
import com.sonyericsson.extras.liveview.plugins.LiveViewAdapter;
import com.sonyericsson.extras.liveview.plugins.PluginUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class liveViewFuncs extends Application {
	
	private static final int IMAGE_MAX_SIZE = 0;
	/**
	 * Replaced by each refreshCanvas call; outputCanvas sends this bitmap.
	 */
	private Bitmap globalBitMap = null;
	private Canvas globalCanvas;	
	public static Boolean mbTorchEnabled = false;
	private fileSystem fs = new fileSystem();
	
	/**
	 * Maps a canvas id to the Canvas made by refreshCanvas; an id that refreshCanvas has not set
	 * returns null, and the drawing helpers then throw NullPointerException.
	 */
	private HashMap<Integer, Canvas> CanvasList = new HashMap<Integer, Canvas>();
	private HashMap<Integer, Bitmap> bitMapList = new HashMap<Integer, Bitmap>();
	
	@Override
    public void onCreate() {
        super.onCreate();
    }

	protected void hapticFeedback(LiveViewAdapter mLiveViewAdapter, int mPluginId) {
		// Sends a vibration request for this plugin with the fixed values 50 and 50.
		mLiveViewAdapter.vibrateControl(mPluginId, 50, 50);		
	}

	protected void updateCanvas(int canvasItem) {
        Canvas canvas = CanvasList.get(canvasItem);
        CanvasList.put(canvasItem, canvas);
	}
	
	/**
	 * Draws a white horizontal line at height y1 from x1 to x2.
	 */
	protected void drawHR(int canvasItem, int x1, int y1, int x2) {
		Paint tmpPaint = new Paint();
		tmpPaint.setColor(Color.WHITE);
		
        Canvas canvas = CanvasList.get(canvasItem);
        canvas.drawLine(x1, y1, x2, y1, tmpPaint);
        CanvasList.put(canvasItem, canvas);
	}

	/**
	 * Draws a white vertical line at x1 from y1 to y2.
	 */
	protected void drawVerticalLine(int canvasItem, int x1, int y1, int y2) {
		Paint tmpPaint = new Paint();
		tmpPaint.setColor(Color.WHITE);

        Canvas canvas = CanvasList.get(canvasItem);
        canvas.drawLine(x1, y1, x1, y2, tmpPaint);
        CanvasList.put(canvasItem, canvas);
	}

	protected void addImage(Context ctxt, int canvasItem, int width, int height, int x, int y, String imgLoc, Boolean fitToCanvas) {
		// In fit mode, width, height, x and y are ignored and the image is stretched over the
		// whole canvas.
		if (fitToCanvas) {
	        Canvas canvas = CanvasList.get(canvasItem);

			final File f = new File(imgLoc);
			Bitmap tmpBitMap = decodeFile(f);
			// A file that cannot be read or decoded leaves the canvas unchanged.
			if (tmpBitMap == null) return;

			this.output("width = " + tmpBitMap.getWidth() + ", height = " + tmpBitMap.getHeight());			
			Bitmap.Config conf = Bitmap.Config.RGB_565;
			Paint tmpPaint = new Paint();
			
			canvas.drawBitmap(tmpBitMap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), tmpPaint);
		}
		else {
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        // Subsamples the file in the decoder, so the bitmap is about one fifteenth of the
	        // file's size on each side, and then scales it to width x height at (x, y).
	        options.inSampleSize = 15;	        
			Bitmap tmpBitMap = BitmapFactory.decodeFile(imgLoc, options);
			addImage(canvasItem, width, height, x, y, tmpBitMap, fitToCanvas);			
		}
	}

	protected void addImage(int canvasItem, int width, int height, int x, int y, int rId) {
		Bitmap tmpBitMap = null;
		// try-with-resources closes the resource stream; if an IOException occurs, tmpBitMap stays
		// null and the overload below draws nothing.
		try (InputStream resource = getResources().openRawResource(rId)) {
			tmpBitMap = BitmapFactory.decodeStream(resource);
		} catch (IOException e) {
		}
		addImage(canvasItem, width, height, x, y, tmpBitMap, false);
	}
	
	protected void addImage(int canvasItem, int width, int height, int x, int y, Bitmap bitMapImage, Boolean fitToCanvas) {
		Bitmap.Config conf = Bitmap.Config.RGB_565;
		Paint tmpPaint = new Paint();
        Canvas canvas = CanvasList.get(canvasItem);
    	
		// Only the non-fit case draws: the bitmap is scaled to exactly width x height with no
		// filtering and placed with its top-left corner at (x, y).
		if (fitToCanvas == false && bitMapImage != null) {
			Bitmap localBitMap = Bitmap.createScaledBitmap(bitMapImage, width, height, false);
			canvas.drawBitmap(localBitMap, x, y, tmpPaint);
		}

        CanvasList.put(canvasItem, canvas);
	}

	private Bitmap decodeFile(File f){
        Bitmap b = null;

        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // First pass reads only the image dimensions into o.outWidth and o.outHeight without
            // allocating pixels; the stream is then reopened for the real decode.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            try {
				BitmapFactory.decodeStream(fis, null, o);
			} finally {
				fis.close();
			}
            
            this.output("original width = " + o.outWidth + ", originalheight = " + o.outHeight);

            int orig = 0;
            int scale = 1;
            // orig is the longer side of the image.
            if (o.outHeight > o.outWidth) orig = o.outHeight;
            else orig = o.outWidth;
            
            // Raises scale while the longer side, shifted right by scale-1 bits, is above 1200000;
            // for a 4000 px side, 4000 is not above 1200000, so scale stays 1.
            do {
            	if ((orig >> (scale-1)) > 1200000) {            	            		
            		scale = scale + 1;
            	}
            	else break;
            	
            } while (true);

            //Decode with inSampleSize
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = scale;

            fis = new FileInputStream(f);
            try {
				b = BitmapFactory.decodeStream(fis, null, opt);
			} finally {
				fis.close();
			}

        } catch (IOException e) {
            // An I/O failure is logged and null is returned.
            Log.e("renvenex", e.getMessage(), e);
        }
        return b;
    }
	
	protected Bitmap createScaledBitmapFromStream(InputStream in, int minimumDesiredBitmapWidth, int minimumDesiredBitmapHeight) {
	    BufferedInputStream buffer = new BufferedInputStream(in, 32 * 1024);
	    try {
	        BitmapFactory.Options decodeBitmapOptions = new BitmapFactory.Options();
	        // When either minimum is zero or negative, the bounds pass is skipped and the stream
	        // is decoded at full size.
	        if (minimumDesiredBitmapWidth > 0 && minimumDesiredBitmapHeight > 0) {
	            BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
	            decodeBoundsOptions.inJustDecodeBounds = true;
	            // read the bounds, then rewind to decode the full image
	            buffer.mark(32 * 1024);
	            BitmapFactory.decodeStream(buffer, null, decodeBoundsOptions);
	            // reset only works if the bounds decode read no more than the 32 KB mark limit;
	            // otherwise it throws an IOException, which is rethrown as a RuntimeException.
	            buffer.reset();
	            int originalWidth = decodeBoundsOptions.outWidth;
	            int originalHeight = decodeBoundsOptions.outHeight;

	            // Uses the smaller of the two ratios so that both sides stay at or above the
	            // minimums; for 2000x1500 with minimums 128x128 the ratios are 15 and 11, so the
	            // sample size is 11.
	            decodeBitmapOptions.inSampleSize = Math.max(1, Math.min(originalWidth / minimumDesiredBitmapWidth, originalHeight / minimumDesiredBitmapHeight));
	        }

	        return BitmapFactory.decodeStream(buffer, null, decodeBitmapOptions);
	    } catch (IOException e) {
	        throw new RuntimeException(e);
	    } finally {
	        try {
	            buffer.close();
	        } catch (IOException ignored) {
	        }
	    }
	}

	public static Bitmap CreateScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        Matrix m = new Matrix();
        // The matrix scales each axis separately, so the source fills the whole dstWidth x
        // dstHeight result even when this changes its aspect ratio; the result uses the source's
        // config.
        m.setScale(((float) dstWidth / src.getWidth()), ((float) dstHeight / src.getHeight()));
        Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, src.getConfig());
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setFilterBitmap(filter);

        canvas.drawBitmap(src, m, paint);

        return result;
    }
	
	private Bitmap getBitmap(Context ctx, String loc) {
	    InputStream in = null;
	    
	    try {
	    	final int IMAGE_MAX_SIZE = 1200000; //1.2MP
	        Uri uri = Uri.fromFile(new File(loc));
	        ContentResolver cr = ctx.getContentResolver();
	        
	        in = cr.openInputStream(uri);
	        
	        // Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(in, null, o);
	        in.close();

	        int scale = 1;
	        // Raises scale until the pixel count divided by scale squared is at most 1.2 MP; for
	        // 4000x3000 (12 MP) the values are 12M, 3M, 1.33M and 0.75M, so the loop stops at
	        // scale 4.
	        while ((1 / Math.pow(scale, 2)) * (o.outWidth * o.outHeight) > IMAGE_MAX_SIZE) {
	           scale++;
	        }
	        this.output("scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);
	        
	        Bitmap b = null;
	        in = cr.openInputStream(uri);

	        if (scale > 1) {
	            // Steps back one, so the sample size used for the decode can leave the image above
	            // the limit (3 in the example); the exact resize below then brings it down to the
	            // target.
	            scale--;
	            o = new BitmapFactory.Options();
	            o.inSampleSize = scale;
	            b = BitmapFactory.decodeStream(in, null, o);

	            // resize to desired dimensions
	            int height = b.getHeight();
	            int width = b.getWidth();
	            output("1th scale operation dimenions - width: " + width + ", height: " + height);

	            // Chooses dimensions with the same aspect ratio and a pixel count of about
	            // IMAGE_MAX_SIZE; for 4:3, y = sqrt(1200000 / 1.333) = 948.7 and x = 1264.9, which
	            // gives 1264x948.
	            double y = Math.sqrt(IMAGE_MAX_SIZE / (((double) width) / height));
	            double x = (y / height) * width;

	            Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
	            // Frees the intermediate decode right away, since only the resized copy is
	            // returned.
	            b.recycle();
	            b = scaledBitmap;

	            System.gc();
	            
	        } 
	        
	        else {
	        	// An image already within the limit is decoded at full size.
	        	b = BitmapFactory.decodeStream(in);
	        }
	        in.close();
	        
	        output("bitmap size - width: " +b.getWidth() + ", height: " + b.getHeight());	        
	        return b;
	    } catch (IOException e) {
	        Log.e("renvenex", e.getMessage(),e);
	        return null;
	    }
	}

	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    int orig_width = width;
	    int orig_height = height;
	    int sampleSize = 1;
	    
	    // Halves the width until one more halving would reach newWidth or less; for a width of
	    // 1000 and a newWidth of 128 this gives 500, then 250, then stops at sampleSize 4. The
	    // value is only logged.
	    while ((width / 2) > newWidth)
	    {
	    	width /= 2;
	    	height /= 2;
	    	sampleSize *= 2;	    		    			    	
	    }
	    
	        
	    // The scale factors come from the original size, so the returned bitmap is newWidth x
	    // newHeight.
	    float scaleWidth = ((float) newWidth) / orig_width;
	    float scaleHeight = ((float) newHeight) / orig_height;
	    
	    
    	this.output("sample size = " + sampleSize);	    
	    o.inJustDecodeBounds = false;
	    o.inDither=true;
	    o.inSampleSize = 4;
	    o.inScaled = true;
	    
	    o.inPreferredConfig=Bitmap.Config.RGB_565;   //Set to use only 2 bytes per pixel instead of 4
			    
	    // create a matrix for the manipulation
	    Matrix matrix = new Matrix();
	    
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);	    
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	    
	    return resizedBitmap;
	    
	}
		

	protected void addImage(int canvasItem, Bitmap bitMapImage, int x, int y) {
        Paint tmpPaint = new Paint();
        Canvas canvas = CanvasList.get(canvasItem);
        
        canvas.drawBitmap(bitMapImage, x, y, tmpPaint);        
        CanvasList.put(canvasItem, canvas);
	}	
	
	protected void addCachedImage(int canvasItem, int width, int height, int x, int y, Bitmap localBitMap) {
        Paint tmpPaint = new Paint();
        Canvas canvas = CanvasList.get(canvasItem);

        canvas.drawBitmap(localBitMap, x, y, tmpPaint);        
        CanvasList.put(canvasItem, canvas);
	}	

	protected Bitmap getCachedImage(String imgLoc, int width, int height) {
	     // Decodes the file at full size and then scales it to exactly width x height with
	     // filtering.
	     return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imgLoc), width, height, true);
	}

	protected void refreshCanvas(int canvasItem) {
        Bitmap.Config conf = Bitmap.Config.RGB_565;
        // A fresh 128x128 RGB_565 bitmap each time, so drawing for this id starts from a blank
        // surface.
        globalBitMap = Bitmap.createBitmap(128, 128, conf);
        Canvas canvas = new Canvas(globalBitMap);		
        CanvasList.put(canvasItem, canvas);		
	}
	
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = null;
        try {
            // The result takes bmp1's size and config; bmp2 is drawn on top of it at the origin.
            // Any exception produces null.
            bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(bmp2, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
            bmOverlay = null;
        }
        return bmOverlay;
    }

	protected Bitmap decodeFile(String filePath){
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,o);
        
        // Subsamples towards 50 px on the shorter side.
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // Aims for about 50 px on the shorter side: for 4000x3000 the sample size is 3000 / 50 =
        // 60, and for images whose shorter side is under 100 px it is 1.
        o2.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / 50);
       	Bitmap bitmap = BitmapFactory.decodeFile(filePath, o2);
       	        
    	return bitmap;
        }

		private void output(String message) {
			Log.d("renvenex", message);
		}

		protected void outputCanvas(LiveViewAdapter mLiveViewAdapter, int mPluginId) {
		// Sends globalBitMap, which belongs to the last refreshCanvas call, not to a canvas chosen
		// by id.
		PluginUtils.sendScaledImage(mLiveViewAdapter, mPluginId, globalBitMap);
	}

	protected void drawRectangle(int canvasItem, Integer x1, Integer y1, Integer x2, Integer y2, int color) {
		Paint tmpPaint = new Paint();
		tmpPaint.setColor(color);
		// A 1 px stroke draws only the outline of the rectangle.
		tmpPaint.setStrokeWidth(1);
		tmpPaint.setStyle(Paint.Style.STROKE);

        Canvas canvas = CanvasList.get(canvasItem);
		
		// x1 = top, y1 = left, x2 = bottom, y2 = right
		canvas.drawRect(y1, x1, y2, x2, tmpPaint);
		
		CanvasList.put(canvasItem, canvas);
		
	}

	protected void addTextItem(Canvas canvas, String text, int x, int y, int textSize, Boolean wrap, int color, Boolean bold) {
		TextPaint mTextPaint = new TextPaint();
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(textSize);
        if (bold) mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setAntiAlias(true);
        
        if(wrap)
        {
            // In wrap mode, x and y are ignored: the text is laid out 20 px narrower than the
            // canvas and drawn from the canvas's top-left corner.
            StaticLayout mTextLayout = new StaticLayout(text, mTextPaint, canvas.getWidth()-20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            mTextLayout.draw(canvas);
        }
        else
        {
	        // Without wrap, y is the text baseline, not the top of the text.
	        canvas.drawText(text, x, y, mTextPaint);        	
        }			
	}

	protected void addTextItem(int canvasItem, LiveViewAdapter mLiveViewAdapter, int mPluginId, String text, int x, int y, int textSize, Boolean wrap, int color, Boolean bold) {
		TextPaint mTextPaint = new TextPaint();
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(textSize);
        if (bold) mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setAntiAlias(true);

        // Same drawing as the Canvas overload, but the target is looked up by id; mLiveViewAdapter
        // and mPluginId are not used here.
        Canvas canvas = CanvasList.get(canvasItem);
        if(wrap)
        {
            // The wrapped layout's width depends on the canvas, so on the 128 px canvases from
            // refreshCanvas the text wraps at 108 px.
            StaticLayout mTextLayout = new StaticLayout(text, mTextPaint, canvas.getWidth()-20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            mTextLayout.draw(canvas);
        }
        else
        {
	        canvas.drawText(text, x, y, mTextPaint);        	
        }
        
    	CanvasList.put(canvasItem, canvas);
	}

}
