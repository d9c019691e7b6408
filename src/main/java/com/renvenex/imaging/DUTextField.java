/*
 * Draws one string into a rectangle on a Canvas, either as a single baseline-drawn line or wrapped
 * through a StaticLayout. The chained setters store style, padding and alignment on a shared
 * TextPaint, and some of them clear textAlignmentSet so the position is worked out again.
 * drawTextField does the deferred work in order: it draws the optional border, fits a font size to
 * the padded rect once when none was set, caches the text origin through setTextAlignment, and
 * then draws. The padded rect governs fitting and placement, while the border follows the outer
 * rect.
 */
package com.renvenex.imaging;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.renvenex.util.logging;

public class DUTextField {

  private TextPaint textPaint = new TextPaint();
  private Rect textFieldRect;
  /**
   * Starts as the same Rect object as textFieldRect; setTextPadding replaces it with a new inset
   * Rect.
   */
  private Rect textFieldPaddedRect;
  private String message = "";
  private String align = "left";
  private String vAlign = "middle";
  /**
   * Draw origin cached by setTextAlignment, which is the baseline start for single-line text and
   * the layout's top-left corner for wrapped text.
   */
  private Integer textLeft = 0;
  private Integer textTop = 0;
  private Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
  private Boolean textBold = false;
  private Integer textColor = Color.BLACK;
  private Boolean useDropShadow = false;
  private Integer fontSize = 11;
  /**
   * Passed to getFontSizeFromRect as its starting size when no size has been set.
   */
  private Integer initialFontSize = 8;
  private Boolean useResponsiveText = true;
  private String fontFamily = "sans";
  private Integer textTypeFace = Typeface.NORMAL;
  private Integer textLeftPadding = 0;
  private Integer textTopPadding = 0;
  private Integer textRightPadding = 0;
  private Integer textBottomPadding = 0;
  private Boolean textWrap = false;
  /**
   * False means textLeft and textTop are out of date and the next drawTextField recomputes them.
   */
  private Boolean textAlignmentSet = false;
  private Boolean fontSizeSet = false;
  private Boolean drawBorderBoolean = false;

  private imageConversions imageConversions = new imageConversions();
  private canvasItems canvasItems = new canvasItems();

  public DUTextField() {

  }

  public DUTextField(Rect rect, String msg) {
    textFieldRect = rect;
    textFieldPaddedRect = rect;
    message = msg;

    textPaint.setAntiAlias(true);

    textLeft = textFieldRect.left;
    textTop = textFieldRect.top;
  }

  public DUTextField setTextWrap(Boolean wrap) {
    textWrap = wrap;
    return this;
  }

  public DUTextField setTextBold(boolean bold) {
    textBold = bold;
    if (textBold) {
      textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    } else {
      textPaint.setTypeface(Typeface.DEFAULT);
    }
    return this;
  }

  public DUTextField setTextColor(Integer color) {
    textColor = color;
    textPaint.setColor(textColor);
    return this;
  }

  public DUTextField setMessage(String msg) {
    message = msg;
    // New text needs new measuring, so the cached position is cleared, but a fitted or set font
    // size is kept.
    textAlignmentSet = false;
    return this;
  }

  public DUTextField setDropShadow(float strokeWidth, float radius, float dx, float dy, Integer color) {
    useDropShadow = true;
    textPaint.setStrokeWidth(strokeWidth);
    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    textPaint.setShadowLayer(radius, dx, dy, color);
    return this;
  }

  public DUTextField removeDropShadow() {
    useDropShadow = false;
    textPaint.clearShadowLayer();
    textPaint.setStyle(Paint.Style.FILL);
    return this;
  }

  public DUTextField setResponsiveText() {
    useResponsiveText = true;
    return this;
  }

  public DUTextField setNoResponsiveText() {
    useResponsiveText = false;
    return this;
  }

  public DUTextField setFontSize(Integer size) {
    fontSize = size;
    textPaint.setTextSize(fontSize);
    fontSizeSet = true;
    return this;
  }

  public DUTextField setAlign(String al) {
    align = al;
    textAlignmentSet = false;

    // The comparison is exact, so any other value, including "Center", gives ALIGN_NORMAL.
    if (align.equals("center")) {
      layoutAlignment = Layout.Alignment.ALIGN_CENTER;
    } else {
      layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
    }
    return this;
  }

  public DUTextField setValign(String val) {
    vAlign = val;
    textAlignmentSet = false;
    return this;
  }

  public DUTextField setTextPadding(Integer paddingLeft, Integer paddingTop, Integer paddingRight, Integer paddingBottom) {

    textAlignmentSet = false;

    Integer left;
    Integer top;
    Integer right;
    Integer bottom;

    // For rect (10,20,110,70) with padding 5 on every side, this gives left 15, top 25, right 105,
    // bottom 65.
    left = textFieldRect.left + paddingLeft;
    // Insets always start from textFieldRect, so a second call replaces the earlier padding
    // instead of adding to it.
    top = textFieldRect.top + paddingTop;
    right = textFieldRect.right - paddingRight;
    bottom = textFieldRect.bottom - paddingBottom;
    textFieldPaddedRect = new Rect(left, top, right, bottom);

    return this;
  }

  public DUTextField setDrawBorder(Boolean dBorder) {
    drawBorderBoolean = dBorder;
    return this;
  }

  public Rect getRect() {
    return textFieldRect;
  }

  public DUTextField outputRect(String message) {
    logging.output(message, textFieldRect);
    return this;
  }

  public void setTextAlignment() {
    Rect bounds = new Rect();
    // Bounds are relative to the baseline origin, so bounds.top is negative for glyphs that rise
    // above the baseline.
    textPaint.getTextBounds(message, 0, message.length(), bounds);

    StaticLayout mTextLayout;

    float left = textFieldPaddedRect.left;
    // Unwrapped text is drawn from its baseline, so its top sits at the field's top edge.
    float top = textWrap ? textFieldPaddedRect.top : textFieldPaddedRect.top - bounds.top;

    // Wrapped text is measured through a StaticLayout, single-line text through its bounds
    if (align.equals("center")) {
      if (textWrap) {
        mTextLayout = new StaticLayout(message, textPaint, textFieldPaddedRect.width(), layoutAlignment, 1.0f, 0.0f, false);
        // StaticLayout.getWidth returns the width passed in, so this always resolves to
        // textFieldPaddedRect.left. The centering comes from ALIGN_CENTER inside the layout.
        left = textFieldPaddedRect.width() / 2 - mTextLayout.getWidth() / 2 + textFieldPaddedRect.left;
      } else {
        // Padded left 15 with width 90 and bounds centerX 30 gives 45 - 30 + 15 = 30, with integer
        // division on the width.
        left = textFieldPaddedRect.width() / 2 - bounds.centerX() + textFieldPaddedRect.left;
      }
    }

    // Any other vAlign leaves the text's top at the field's top edge.
    if (vAlign.equals("middle")) {
      if (textWrap) {
        mTextLayout = new StaticLayout(message, textPaint, textFieldPaddedRect.width(), layoutAlignment, 1.0f, 0.0f, false);
        // The block's top is put half its height above the field's vertical centre, using integer
        // division.
        top = textFieldPaddedRect.height() / 2 - mTextLayout.getHeight() / 2 + textFieldPaddedRect.top;
      } else {
        // With padded top 25, height 40, and bounds from -12 to 3 (height 15), this gives 20 - 7 +
        // 25 + 12 = 50 as the baseline, so the glyphs span 38 to 53 around the centre at 45.
        top = textFieldPaddedRect.height() / 2 - bounds.height() / 2 + textFieldPaddedRect.top - bounds.top;
      }
    }

    // Truncated to whole pixels for the cached origin.
    textLeft = (int) left;
    textTop = (int) top;
  }

  public void drawBorder(Canvas mainCanvas) {
    Paint mPaint = new Paint();
    String[] borderList = new String[]{"left", "top", "right", "bottom"};
    // Uses the outer rect, so padding moves the text inward but not the frame.
    canvasItems.drawRectangle(mainCanvas, textFieldRect, 0, Color.WHITE, mPaint, borderList);
  }

  public DUTextField drawTextField(Canvas mainCanvas) {

    if (drawBorderBoolean) {
      drawBorder(mainCanvas);
    }

    // Unless a size was set, this runs once, starting from initialFontSize and fitting the padded
    // rect.
    if (!fontSizeSet) {
      setFontSize(imageConversions.getFontSizeFromRect(message, initialFontSize, textFieldPaddedRect, 0, textPaint, textWrap));
      fontSizeSet = true;
    }

    // This runs after font sizing because both the bounds and the layout height depend on the text
    // size.
    if (!textAlignmentSet) {
      setTextAlignment();
      textAlignmentSet = true;
    }

    if (textWrap) {
      // The layout draws at its own origin, so the canvas is moved to the cached origin and then
      // restored, which leaves later drawing on this canvas unshifted.
      mainCanvas.save();
      StaticLayout mTextLayout;
      mTextLayout = new StaticLayout(message, textPaint, textFieldPaddedRect.width(), layoutAlignment, 1.0f, 0.0f, false);
      mainCanvas.translate(textLeft, textTop);
      mTextLayout.draw(mainCanvas);
      mainCanvas.restore();
    } else {
     // drawText treats y as the baseline, which is why setTextAlignment subtracted bounds.top for
     // unwrapped text.
     mainCanvas.drawText(message, textLeft, textTop, textPaint);
    }


    return this;
  }





}
