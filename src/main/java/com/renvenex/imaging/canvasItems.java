/*
 * Draws onto Android Canvas objects: lines, rectangles, bitmaps decoded from streams, files,
 * drawable resources or installed apps' icons, text sized to fit a rectangle, and clock readouts
 * built from the current time. Most methods take the target Canvas as an argument and build a
 * fresh Paint for each call, so one draw's settings do not carry over to the next. The clock
 * methods measure each part of the time first, then place the parts by calling addTextItem once
 * per part. Bitmap helpers return null when a source cannot be found, and the image overloads end
 * in the addImage variant that scales and aligns a bitmap inside a Rect.
 */
package com.renvenex.imaging;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvenex.util.logging;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Apart from the CanvasList map and the imageConversions helper, the methods keep no state between
 * calls and work only on their arguments.
 */
public class canvasItems extends Application {

    private Canvas globalCanvas;

    /**
     * addCachedImage looks up its Canvas here by integer key; a key with no entry yields null, and
     * the draw then throws a NullPointerException.
     */
    private HashMap<Integer, Canvas> CanvasList = new HashMap<Integer, Canvas>();
    private HashMap<Integer, Bitmap> bitMapList = new HashMap<Integer, Bitmap>();

    private imageConversions imageConversions = new imageConversions();

    private Bitmap globalBitMap = null;

    public static Boolean mbTorchEnabled = false;

    private static final int IMAGE_MAX_SIZE = 0;

    public void onCreate() {
        super.onCreate();
    }

    public void drawHR(Canvas canvas, int left, int top, int width, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawLine(left, top, width, top, paint);
    }

    /**
     * As in drawHR, height is the end y-coordinate, so the line runs from top to height at the
     * same x.
     */
    public void drawVerticalLine(Canvas canvas, int left, int top, int height, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawLine(left, top, left, height, paint);
    }

    public void drawCell() {

    }

    //Decodes image and scales it to reduce memory consumption
    protected Bitmap createScaledBitmapFromStream(InputStream s, int minimumDesiredBitmapWidth,
                                                 int minimumDesiredBitmapHeight) {
        // The 32 KB buffer matches the mark limit below, so the header read by the bounds pass
        // stays inside the buffer and can be rewound.
        BufferedInputStream is = new BufferedInputStream(s, 32768);
        try {
            final BitmapFactory.Options decodeBitmapOptions = new BitmapFactory.Options();
            // Sampling is applied only when both minimums are positive; otherwise the image
            // decodes at full size.
            if ((minimumDesiredBitmapWidth > 0) && (minimumDesiredBitmapHeight > 0)) {
                final BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
                decodeBoundsOptions.inJustDecodeBounds = true;
                // Marking before the bounds-only pass lets reset rewind to the start for the real
                // decode; if that pass reads past 32768 bytes, reset throws an IOException, which
                // is rethrown below.
                is.mark(32768);
                BitmapFactory.decodeStream(is, null, decodeBoundsOptions);
                is.reset();
                final int originalWidth = decodeBoundsOptions.outWidth;
                // Worked example: a 4000x3000 image with minimums 1000x1000 gives min(4, 3) = 3.
                // An image smaller than the minimum gives a quotient of 0, which Math.max raises
                // to 1.
                final int originalHeight = decodeBoundsOptions.outHeight;
                // inSampleSize prefers multiples of 2, but we will use any int.
                decodeBitmapOptions.inSampleSize =
                        Math.max(1, Math.min(originalWidth / minimumDesiredBitmapWidth,
                                originalHeight / minimumDesiredBitmapHeight));
            }
            // Returns null when the stream holds no decodable image.
            return BitmapFactory.decodeStream(is, null, decodeBitmapOptions);
        } catch (IOException e) {
            // Only reset can throw IOException in this block; it is rethrown unchecked, so callers
            // get a RuntimeException instead of a null bitmap.
            throw new RuntimeException(e);
        } finally {
            try {
                // Closing the buffered wrapper also closes the caller's stream, which cannot be
                // read again afterwards.
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    // scales a bitmap
    public static Bitmap CreateScaledBitmap (Bitmap src, int dstWidth, int dstHeight,
                                             boolean filter) {
        Matrix m = new Matrix();
        // The axes scale independently, so the aspect ratio is not kept: a 200x100 source drawn to
        // 50x50 scales by 0.25 across and 0.5 down.
        m.setScale((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
        Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, src.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(src, m, paint);
        return result;
    }

    // rotates a bitmap
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        // A null source is returned unchanged. Otherwise createBitmap returns a new bitmap sized
        // to the rotated bounding box, so a 100x50 source at 90 degrees becomes 50x100.
        Bitmap bitMap = source;

        if (bitMap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitMap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        return bitMap;
    }

    public void addImage(Canvas canvas, InputStream resource, int x, int y, float angle, int width, int height) {

        Bitmap myImage = BitmapFactory.decodeStream(resource);
        // Only positive angles rotate; a negative angle such as -90 draws the image unrotated.
        if (angle > 0)
            myImage = RotateBitmap(myImage, angle);

        // The angle passed on is 0 so the rotation above is not applied twice. The empty resize
        // value stretches the bitmap to exactly width x height; a zero width or height skips
        // scaling and draws the bitmap at its own size at (x, y).
        Rect ImageRect = new Rect(x, y, (x + width), (y + height));
        addImage(canvas, myImage, ImageRect, 0, "", "", "");

    }

    public void addImage(Canvas canvas, Bitmap myImage, int x, int y, float angle, int width, int height) {

        Bitmap bitMap = myImage;
        if (angle > 0)
            bitMap = RotateBitmap(myImage, angle);

        Rect ImageRect = new Rect(x, y, (x + width), (y + height));
        addImage(canvas, bitMap, ImageRect, 0, "", "", "");

    }

    /**
     * Unlike the other stream overload, this one draws the decoded bitmap at its natural size with
     * its top-left at (x, y).
     */
    public void addImage(Canvas canvas, InputStream resource, int x, int y, float angle) {

        Paint flashPaint = new Paint();
        Bitmap myImage = BitmapFactory.decodeStream(resource);
        if (angle > 0)
            myImage = RotateBitmap(myImage, angle);

        canvas.drawBitmap(myImage, x, y, flashPaint);

    }

    public void addImage(Canvas canvas, Bitmap bitMapImage, Rect fitRect, Rect containerRect, float angle, String resize) {

    }

    public void addImage(Canvas canvas, Bitmap bitMapImage, Rect fitRect, float angle, String resize, String align, String vAlign) {

        Paint flashPaint = new Paint();

        // Rotating before sizing means all fitting below uses the rotated width and height.
        if (angle > 0)
            bitMapImage = RotateBitmap(bitMapImage, angle);

        // A fitRect with zero or negative width or height skips all scaling, and the bitmap is
        // drawn at its own size at the rect's top-left corner.
        if (fitRect.width() > 0 && fitRect.height() > 0) {
            // An empty resize value stretches to the exact rect size and ignores the aspect ratio.
            // Any value other than "" or "Aspect Fit" leaves the bitmap unscaled.
            if ("".equals(resize)) {
                bitMapImage = Bitmap.createScaledBitmap(bitMapImage, fitRect.width(), fitRect.height(), true);
            }else if ("Aspect Fit".equals(resize)) {
                // Takes the smaller of the two scale ratios so both sides fit. For example, a
                // 200x100 rect and a 400x400 image give ratios 0.5 and 0.25, so the image becomes
                // 100x100.
                Float ratio = Math.min( (float) fitRect.width() / bitMapImage.getWidth(), (float) fitRect.height() / bitMapImage.getHeight());
                Integer width = Math.round(ratio * bitMapImage.getWidth());
                Integer height = Math.round(ratio * bitMapImage.getHeight());

                bitMapImage = Bitmap.createScaledBitmap(bitMapImage, width, height, true);

                Integer left = fitRect.left;
                Integer top = fitRect.top;

                // With the 200-wide rect and 100-wide image from the example above, center moves
                // left by |100 - 50| = 50 pixels.
                if ("center".equals(align))
                    left = fitRect.left + Math.abs(fitRect.width() / 2 - width / 2);

                if ("middle".equals(vAlign))
                    top = fitRect.top + Math.abs(fitRect.height() / 2 - height / 2);

                // The rebuilt Rect keeps the original size and is only shifted; just its left and
                // top reach the draw below.
                if (left > 0 || top > 0)
                    fitRect = new Rect(left, top, left + fitRect.width(), top + fitRect.height());

            }
        }

        // No clipping is applied, so an unscaled bitmap larger than fitRect draws past its edges.
        canvas.drawBitmap(bitMapImage, fitRect.left, fitRect.top, flashPaint);

    }

    protected void addCachedImage(int canvasItem, int width, int height, int x, int y, Bitmap localBitMap) {

        Paint flashPaint = new Paint();
        // The Canvas is drawn on in place and the same reference is stored back under the same
        // key.
        Canvas canvas = CanvasList.get(canvasItem);

        canvas.drawBitmap(localBitMap, x, y, flashPaint);
        CanvasList.put(canvasItem, canvas);

    }

    /**
     * The result takes bmp1's size and config; bmp2 is drawn over it at the origin and clipped to
     * that size. Any exception, such as a null bitmap, is logged and gives null.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = null;

        try{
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

    protected Bitmap decodeFile(String filePath) {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated for the full
        // image.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);

        // Subsamples towards 50 px on the shorter side.
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // Example: a 1000x600 image gives 600 / 50 = 12. Any image under 100 pixels on its shorter
        // side gets a sample size of 1.
        o2.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / 50);

        return BitmapFactory.decodeFile(filePath, o2);
    }

    private void output(String str) {
        // Debug output under a fixed log tag, used by the clock layout code.
        Log.d("renvenex", str);
    }

    /**
     * The parameters arrive as top, left, bottom, right but are passed to drawRect as left, top,
     * right, bottom. A non-null fillColor fills the rect in that colour and replaces color; a null
     * fillColor draws a 1-pixel outline in color.
     */
    public void drawRectangle(Canvas canvas, Integer top, Integer left, Integer bottom, Integer right, int color, Integer fillColor) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(1);

        if (fillColor!=null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
        }else{
            paint.setStyle(Paint.Style.STROKE);
        }

        canvas.drawRect(left, top, right, bottom, paint);

    }

    public void drawRectangle(Canvas canvas, Rect rect, int borderWidth, int color) {

        // Draws an outline only; borderWidth sets the stroke thickness.
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);

    }

    public void drawRectangle(Canvas canvas, Rect rect, int color) {

        // A new Paint's default style is FILL, so this draws a solid rectangle.
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(rect, paint);

    }

    /**
     * The caller's Paint is modified and is left set to color2. The rect is filled in color first,
     * then the listed edges are drawn over it in color2.
     */
    public void drawRectangle(Canvas canvas, Rect rect, int color, int color2, Paint paint, String[] borderList) {

        paint.setColor(color);
        canvas.drawRect(rect, paint);

        paint.setColor(color2);
        for (int x=0; x < borderList.length; x++) {

            String border = borderList[x];
            Integer left = rect.left;
            Integer top = rect.top;
            // rect.top + height and rect.left + width equal rect.bottom and rect.right, the outer
            // edge coordinates of the rect.
            Integer bottom = rect.top+rect.height();
            Integer right = rect.left+rect.width();

            if (border == "bottom")
                canvas.drawLine(left, bottom, right, bottom, paint);
            else if (border == "top")
                canvas.drawLine(left, top, right, top, paint);
            else if (border == "left")
                canvas.drawLine(left, top, left, bottom, paint);
            else if (border == "right")
                canvas.drawLine(right, top, right, bottom, paint);

        }

    }

    public void addTextItem(Canvas canvas, String strText, Point pos, TextPaint paint){
        // pos.y is the text baseline, not the top of the glyphs.
        canvas.drawText(strText, pos.x, pos.y, paint);
    }

    // Canvas writes directly to canvas smart font size, returns details or the text on the canvas
    public HashMap<String, Integer> addTextItem(Canvas canvas, String strText, Rect bounds, TextPaint paint,
                                                int widthHeightPadding, String textAlign, String verticalAlign) {

        // The returned map holds the chosen size under "fontSize" and the draw position under
        // "left" and "top".
        HashMap<String, Integer> textDetails = new HashMap<String, Integer>();

        // The caller's TextPaint is modified: antialiasing stays on, and the text size stays at
        // the fitted size after the call.
        paint.setAntiAlias(true);

        Rect currentBounds = new Rect();
        TextPaint paint2 = new TextPaint();
        // This first measurement uses whatever text size the caller's paint already has, and only
        // sets how many sizes the loop may try.
        paint.getTextBounds(strText, 0, strText.length(), currentBounds);

        int currentFont = 10;
        Integer paddingHeightDiff = Math.abs( (bounds.height()) - currentBounds.height() );
        Integer paddingWidthDiff = Math.abs( (bounds.width()) - currentBounds.width() );

        // The loop runs at most min(|height diff|, |width diff|) times. For example, bounds of
        // 300x60 and text measuring 100x20 give diffs of 40 and 200, so up to 40 sizes are tried,
        // from 10 to 49.
        Integer fontLoopInteger = paddingWidthDiff;
        if (paddingHeightDiff < paddingWidthDiff)
            fontLoopInteger = paddingHeightDiff;

        Integer currentHeightDiff = 0; Integer currentWidthDiff = 0;

        for (int x=0; x<fontLoopInteger; x++) {

            paint.setTextSize(currentFont);
            paint.getTextBounds(strText, 0, strText.length(), currentBounds);

            // The padding is subtracted from both diffs, and the size keeps growing only while the
            // text still has room on both axes.
            currentHeightDiff = (bounds.height()-currentBounds.height())-widthHeightPadding;
            currentWidthDiff = (bounds.width() - currentBounds.width())-widthHeightPadding;

            if (currentHeightDiff > 0 && currentWidthDiff > 0) {
                currentFont = currentFont + 1;
            } else {
                // Steps back to the size before the one that did not fit.
                paint.setTextSize(--currentFont);
                // Measuring again makes currentBounds match the size actually drawn, which the
                // centring below relies on. If size 10 already fails to fit, the text is drawn at
                // 9.
                paint.getTextBounds(strText, 0, strText.length(), currentBounds);
                break;
            }

        }

        // Set our position variables
        float strLeft;
        float strTop;

        if (textAlign.equals("center")) {
            // Subtracting centerX accounts for the glyphs' offset from the drawing origin.
            // Example: bounds.left 20 and width 200, text bounds from 0 to 80, give 100 - 40 + 20
            // = 80.
            strLeft = ( ( (bounds.width() / 2) - (currentBounds.centerX()) ) + bounds.left);
        } else {
            strLeft = bounds.left;
        }

        if (verticalAlign.equals("middle")) {
            // currentBounds.top is negative for glyphs above the baseline, so subtracting it turns
            // a top edge into a baseline. Example: bounds top 0 and height 60, text top -30 and
            // height 30, give 30 - 15 + 30 = 45.
            strTop = ((bounds.height()/ 2) - (currentBounds.height() / 2) + bounds.top) - currentBounds.top;
        } else {
            // Without "middle", bounds.top becomes the baseline, so the glyphs rise above the
            // rect.
            strTop = bounds.top;
        }

        canvas.drawText(strText, strLeft, strTop, paint);

        textDetails.put("fontSize", currentFont);
        textDetails.put("left", (int) strLeft);
        textDetails.put("top", (int) strTop);

        return textDetails;

    }

    public Rect getTextBounds(String strText, Paint paint) {

        Rect currentBounds = new Rect();
        paint.getTextBounds(strText, 0, strText.length(), currentBounds);
        // Keeps only the measured size; the glyphs' offset from the baseline origin is dropped by
        // moving the rect to (0, 0).
        Rect newRect = new Rect(0,0,currentBounds.width(), currentBounds.height());
        return newRect;

    }

    public TextPaint addTextItem(Canvas canvas, String strText, int left, int top, int textSize, Boolean boolFixedWidth, int color, Boolean bold, Integer alpha, Boolean dropShadow) {

        // A new TextPaint is built on each call and returned so the caller can measure with the
        // same settings.
        TextPaint paint = new TextPaint();

        paint.setColor(color);
        paint.setTextSize(textSize);

        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }


        paint.setAntiAlias(true);
        // bold, alpha, dropShadow and boolFixedWidth are boxed, so passing null for any of them
        // throws a NullPointerException when it is unboxed.
        paint.setAlpha(alpha);

        if (dropShadow == true) {
            // FILL_AND_STROKE with width 2 thickens the glyphs, and the black shadow has a 5-pixel
            // blur offset 5 pixels right and down.
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setShadowLayer(5, 5, 5, Color.BLACK);
        }

        if (boolFixedWidth) {
            // The layout wraps at the canvas width minus 20 pixels, and top is the top of the
            // first line. In the drawText branch, top is the baseline instead.
            StaticLayout mTextLayout = new StaticLayout(strText, paint, canvas.getWidth() - 20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // save and restore wrap the translate so that later draws on this canvas are not
            // shifted.
            canvas.save();
            canvas.translate(left, top);
            mTextLayout.draw(canvas);
            canvas.restore();
        }
        else {
            canvas.drawText(strText, left, top, paint);

        }

        return paint;
    }

    public Rect customCanvasClock(Canvas canvas, int left, int top, int textSize, int clr, Boolean bold, Integer alpha, String strTimeStyle, String strAmPm) {
        // Screen sizes of 0 turn off percentage sizing and alignment, so the clock is drawn at the
        // given left and top.
        return customCanvasClock(canvas, left, top, textSize, clr, bold, alpha, strTimeStyle, strAmPm, 0, 0, "", "", 0, false);
    }

    public Rect customCanvasClock(Canvas canvas, int left, int top, int textSize, int color, Boolean bold, Integer alpha,
                                  String strTimeStyle, String strAmPm, Integer screenWidth, Integer screenHeight, String strXAlign, String strYAlign, Integer fontPercent, Boolean dropShadow) {

        // One Date is used for every part, so the time, AM/PM and date all show the same moment.
        Date date = new Date();

        Paint paint;

        // These sums hold the time's width and height, plus the AM/PM width in the "right" layout,
        // and drive centring and date placement.
        Integer canvasAreaWidth = 0; Integer canvasAreaHeight = 0;

        // For percentage font sizes
        if (fontPercent != null && screenWidth > 0 && screenHeight > 0)
            textSize = imageConversions.calculatePixelsFromPercent(fontPercent, screenHeight);

        paint = new Paint();
        // One Paint measures and draws every part, so each later setTextSize changes the size that
        // the following parts use.

        paint.setTextSize(textSize);
        if (bold) { paint.setTypeface(Typeface.DEFAULT_BOLD); }
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
		
        Rect bounds = new Rect();
        Rect boundsAmPm = new Rect();
        Rect boundsDate = new Rect();

        // Measure time portion
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        // "hh:mm" is the 12-hour clock with two-digit hours, for example 09:05.
        String currentTime = sdf.format(date);
        paint.getTextBounds(currentTime, 0, currentTime.length(), bounds);
        canvasAreaWidth += bounds.width(); canvasAreaHeight += bounds.height();

        // Measure AM/PM portion
        SimpleDateFormat sdfAmPm = new SimpleDateFormat("a");
        String currentAmPm = sdfAmPm.format(date);
        // AM/PM is drawn at half the base size, so 40 becomes 20. The date below uses 60 percent:
        // 40 - 16 = 24.
        int calTextSizeAmPm = textSize - (int) (textSize * .5);
        paint.setTextSize(calTextSizeAmPm);
        paint.getTextBounds(currentAmPm, 0, currentAmPm.length(), boundsAmPm);
        if (strAmPm == "right") {
            canvasAreaWidth += boundsAmPm.width();
        }

        // Measure Date portion
        SimpleDateFormat sdfDate = new SimpleDateFormat(strTimeStyle);
        // strTimeStyle is used as a SimpleDateFormat pattern; an invalid pattern makes the
        // constructor throw IllegalArgumentException.
        String currentDate = sdfDate.format(date);
        int calTextSizeDate = textSize - (int) (textSize * .4);
        paint.setTextSize(calTextSizeDate);
        paint.getTextBounds(currentDate, 0, currentDate.length(), boundsDate);

        // Set up X and Y locations
        if (screenWidth > 0 && screenHeight > 0) {

            output("bounds width = " + canvasAreaWidth + ", screenwidh = " + screenWidth + ", bounds height = " + canvasAreaHeight + ", screenHeight = " + screenHeight);

            if (strXAlign == "center") {
                // Example: a screen width of 1080 and an area width of 300 give left = 540 - 150 =
                // 390. Without alignment, the left and top passed in are used.
                left = (screenWidth / 2) - (canvasAreaWidth / 2);
                output("new left = " + left);
            }

            if (strYAlign == "middle") {
                top = (screenHeight / 2) - (canvasAreaHeight / 2);
                output("new top = " + top);
            }

        }

        // TIME
        addTextItem(canvas, currentTime, left, top, textSize, false, color, bold, alpha, dropShadow);
        int textWidth = (int) paint.measureText(currentTime);

        // AM PM
        sdfAmPm = new SimpleDateFormat("a");
        currentAmPm = sdfAmPm.format(date);
        calTextSizeAmPm = textSize - (int) (textSize * .5);
        paint.setTextSize(calTextSizeAmPm);
        // The AM/PM bounds are measured again at the half size, because the date measurement left
        // the paint at the date's size.
        paint.getTextBounds(currentAmPm, 0, currentAmPm.length(), boundsAmPm);
        int amPmTextWidth = (int) paint.measureText(currentAmPm);
        // topRight places AM/PM's right edge 2 pixels inside the time's right edge, with its
        // baseline raised by the time's height plus 2. right places it 5 pixels after the time on
        // the same baseline.
        if (strAmPm == "topRight")
            addTextItem(canvas, currentAmPm, (left + bounds.width()) - boundsAmPm.width() - 2, top - bounds.height()-2, calTextSizeAmPm, false, color, bold, alpha, dropShadow);
        else if (strAmPm == "right")
            addTextItem(canvas, currentAmPm, left + bounds.width() + 5, top, calTextSizeAmPm, false, color, bold, alpha, dropShadow);

        // DATE
        sdfDate = new SimpleDateFormat(strTimeStyle);
        currentDate = sdfDate.format(date);
        int dowTextWidth = (int) paint.measureText(currentDate);
        calTextSizeDate = textSize - (int) (textSize * .4);
        // The date is centred under the measured area, at x = left + area width / 2 - date width /
        // 2, with its baseline one time-height below the time, less 5 pixels.
        addTextItem(canvas, currentDate, (canvasAreaWidth/2) + left - (boundsDate.width()/2), bounds.height() + top - 5, calTextSizeDate, false, color, bold, alpha, dropShadow);

        // The Rect returned is the time's measured size relative to its own baseline, not where it
        // was drawn on the canvas.
        return bounds;

    }

    public Bitmap getBMPFromString(Context ctxt, String imgSrcString) {
        Bitmap bmp = null;
        Pattern imgPattern = Pattern.compile("drawable");
        Matcher drawableFound = imgPattern.matcher(imgSrcString);

        Pattern fsPattern = Pattern.compile("fs");
        Matcher fsImageFound = fsPattern.matcher(imgSrcString);


        // Both matches use find, so the words can appear anywhere in the string. "drawable" is
        // checked first, and both prefixes resolve to a drawable resource name: "fs:logo" looks up
        // "logo". Any other string gives null.
        if (drawableFound.find()) {
            // use drawables
            bmp = getBMPFromResource(ctxt, imgSrcString.replace("drawable:", ""));
        } else if (fsImageFound.find()) {
            bmp = getBMPFromResource(ctxt, imgSrcString.replace("fs:", ""));
        }
        return bmp;
    }

    public Bitmap getBMPFromResource(Context ctxt, String imgSrcString) {
        Bitmap bmp = null;

        // getIdentifier returns 0 for an unknown name, which leaves bmp null.
        int uriId = ctxt.getResources().getIdentifier(imgSrcString, "drawable", ctxt.getPackageName());
        if (uriId > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            // With inScaled off, the bitmap keeps the resource's pixel size whatever the screen
            // density.
            options.inScaled = false;

            // try-with-resources closes the stream; an IOException from closing it is ignored, and
            // any decoded bitmap is kept.
            try (InputStream resource = ctxt.getResources().openRawResource(uriId)) {
                bmp = BitmapFactory.decodeStream(resource, null, options);
            } catch (IOException ignored) {
            }

            logging.outputBreak();
            logging.output("LOADING IMAGE RESOURCE!!!!");

        }

        return bmp;

    }

    public Bitmap getBMPFromPackageName(String packageName, Context ctxt, Integer width, Integer height) {

        Bitmap bmp = null;
        PackageManager pm = ctxt.getPackageManager();

        try{
            Drawable bmpicon = pm.getApplicationIcon(packageName);
            // Only NameNotFoundException is caught, and it returns null.
            bmp = drawableToBitmap(bmpicon);
            // The icon is stretched to exactly width x height without keeping its aspect ratio; a
            // 192x192 icon scaled to 48x48 uses a factor of 0.25 on both axes.
            bmp = CreateScaledBitmap(bmp, width, height, false);
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return bmp;

    }

    public Bitmap getBMPFromPackageName(String packageName, Context ctxt) {

        Bitmap bmp = null;
        PackageManager pm = ctxt.getPackageManager();

        try{
            Drawable bmpicon = pm.getApplicationIcon(packageName);
            // For a BitmapDrawable, the drawable's own bitmap is returned rather than a new one.
            bmp = drawableToBitmap(bmpicon);

        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return bmp;

    }

    // Adaptive and vector icons are no BitmapDrawable, so they are drawn at their own size.
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // A drawable with no intrinsic size reports -1, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * amPmOption picks one of three layouts, 0, 1 or 2. Any other value draws nothing and returns
     * an empty Rect.
     */
    public Rect canvasClock(Canvas canvas, int left, int top, int textSize, int clr, Boolean bold, Integer alpha, Integer amPmOption) {

        Date date = new Date();

        Paint paint;

        paint = new Paint();

        paint.setTextSize(textSize);
        if (bold) { paint.setTypeface(Typeface.DEFAULT_BOLD); }
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);

        Rect bounds = new Rect();
        Rect boundsAmPm = new Rect();

        if (amPmOption == 0) {

            // TO PUT AM/PM BESIDE HOUR
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
            String currentTime = sdf.format(date);

            SimpleDateFormat sdfAmPm = new SimpleDateFormat("a");
            String currentAmPm = sdfAmPm.format(date);

            // USING ADDTEXT ITEM METHOD
            addTextItem(canvas, currentTime, left, top, textSize, false, clr, bold, alpha, false);
            // In layout 0, bounds covers the whole time string, and AM/PM starts right where the
            // full-size time text ends.
            paint.getTextBounds(currentTime, 0, currentTime.length(), bounds);
            int textWidth = (int) paint.measureText(currentTime);
            int calTextSize = textSize - (int) (textSize * .5);
            addTextItem(canvas, currentAmPm, left + textWidth, top, calTextSize, false, clr, bold, alpha, false);

            } else if (amPmOption == 1) {

                // TO PUT AM/PM BESIDE HOUR
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                String currentTime = sdf.format(date);

                SimpleDateFormat sdfAmPm = new SimpleDateFormat("a");
                String currentAmPm = sdfAmPm.format(date);

                // USING ADDTEXT ITEM METHOD
                paint.getTextBounds(currentTime, 0, 1, bounds);
                // In layouts 1 and 2, bounds measures only the first character, and its height is
                // used to place the line below the time.
                int textWidth = (int) paint.measureText(currentTime);

                addTextItem(canvas, currentTime, left, top, textSize, false, clr, bold, alpha, false);

                int calTextSize = textSize - (int) (textSize * .5);
                addTextItem(canvas, currentAmPm, left + textWidth, top, calTextSize, false, clr, bold, alpha, false);

                SimpleDateFormat sdfDate = new SimpleDateFormat(
                        "EEE, MMM d, yy");
                String currentDate = sdfDate.format(date);
                calTextSize = textSize - (int) (textSize * .4);
                // The date in layout 1 always starts at x = 0, whatever left is passed.
                addTextItem(canvas, currentDate, 0, bounds.height() + top - 5, calTextSize, false, clr, bold, alpha, false);

            } else if (amPmOption == 2) {

                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                String currentTime = sdf.format(date);

                addTextItem(canvas, currentTime, left, top, textSize, false, clr, bold, alpha, false);
                paint.getTextBounds(currentTime, 0, 1, bounds);
                int textWidth = (int) paint.measureText(currentTime);

                SimpleDateFormat sdfAmPm = new SimpleDateFormat("a");
                String currentAmPm = sdfAmPm.format(date);
                int calTextSize = textSize - (int) (textSize * .5);
                paint.setTextSize(calTextSize);
                paint.getTextBounds(currentAmPm, 0, 0, boundsAmPm);

                int amPmTextWidth = (int) paint.measureText(currentAmPm);
                // In layout 2, AM/PM's right edge sits 2 pixels inside the time's right edge,
                // raised above it by the first character's height plus 2.
                addTextItem(canvas, currentAmPm, left + textWidth - amPmTextWidth
                        - 2, top - bounds.height() - 2, calTextSize, false, clr, bold, alpha, false);

                SimpleDateFormat sdfDate = new SimpleDateFormat("E");
                String currentDate = sdfDate.format(date);
                calTextSize = textSize - (int) (textSize * .4);
                paint.setTextSize(calTextSize);
                int dowTextWidth = (int) paint.measureText(currentDate);
                // The day of week is centred under the time. Example: textWidth 100, left 20 and a
                // day width of 30 give 50 + 20 - 15 = 55.
                addTextItem(canvas, currentDate, (textWidth/2) + left - (dowTextWidth/2), bounds.height() + top - 5, calTextSize, false, clr, bold, alpha, false);
            }

        return bounds;

    }

}
