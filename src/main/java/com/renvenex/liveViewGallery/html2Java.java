/*
 * Renders a small subset of HTML and CSS onto an Android Canvas. parseCSS, through setCSS, builds
 * a map from selector to properties, and run walks each body's tables and then its divs, drawing
 * backgrounds, borders and text directly. Table cells are laid out left to right and rows are
 * stacked downwards, while divs are placed on the screen by their align and valign attributes.
 * Images are not drawn by run: their sizes come from parseHTMLTextString, and their positions and
 * sizes are recorded in shared maps keyed by thumbnail path, which BitmapLoaderTask later reads on
 * a background thread to draw the decoded bitmaps. Cells with the "select" class are kept in
 * borderList for updateSelection and touchEvent.
 */
package com.renvenex.liveViewGallery;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.fileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class html2Java extends Application {
	/**
	 * Used for drawable lookups and thumbnail paths, and null until setContext is called, so
	 * setContext must be called before run.
	 */
	private Context ctxt;
	/**
	 * run has parameters with these same names that shadow the fields, so the layout cursor that
	 * run moves is its own parameter, not these fields.
	 */
	private Integer currentPointerTop = 0;
	private Integer currentPointerLeft = 0;
	/**
	 * Set at the start of each run, and read by the div layout and by parseClassData calls.
	 */
	private Integer screenHeight;
	private Integer screenWidth;
	/**
	 * Keys are the selectors as written in the CSS, such as "td", "div" or ".name", and values are
	 * the property objects built by parseCSS.
	 */
	private HashMap<String, JSONObject> globalCSS = new HashMap<String, JSONObject>();
	
    private canvasItems canvasItems    = new canvasItems();
    private fileSystem fileSystem      = new fileSystem();
    private imageConversions imageConversions = new imageConversions();

	/**
	 * Thumbnail paths in the order their cells or divs were placed. The loader task draws them in
	 * this order, and a path used twice appears twice.
	 */
	private ArrayList<String> showImages = new ArrayList<String>();
	private HashMap<String, Bitmap> bitmapList = new HashMap<String, Bitmap>();
	private HashMap<String, Integer> bitmapWidthList = new HashMap<String, Integer>();
	private HashMap<String, Integer> bitmapHeightList = new HashMap<String, Integer>();
	/**
	 * Holds each image's position as a "left x top" string, such as "15x140", which the loader
	 * task splits on "x".
	 */
	private HashMap<String, String> bitmapPos = new HashMap<String, String>();
	/**
	 * Maps a thumbnail path to the full-size path, which the loader tries when the thumbnail
	 * cannot be decoded.
	 */
	private HashMap<String, String> bitmapOrigSrc = new HashMap<String, String>();
	/**
	 * Per-image width, height, left, top and a fileType code: 0 for "file", 1 for "res" and -1 for
	 * anything else. reset does not replace this map.
	 */
	private HashMap<String, HashMap<String, Integer>> imageInfo = new HashMap<String, HashMap<String, Integer>>(); 
	/**
	 * getResource checks this cache before decoding a drawable.
	 */
	private HashMap<String, Bitmap> localResources = new HashMap<String, Bitmap>();
	/**
	 * Rectangles of "select" cells in document order. A list index here is the selection index
	 * used by updateSelection and touchEvent.
	 */
	private ArrayList<Rect> borderList = new ArrayList<Rect>();
	/**
	 * The refresh_icon drawable, fetched at the start of each run and scaled to draw placeholders
	 * where images will go.
	 */
	private Bitmap loading = null;
	
	/**
	 * Replaces the whole selector map, so rules from an earlier call are dropped.
	 */
	public void setCSS(String css) {
		globalCSS = parseCSS(css);
	}
	
	/**
	 * Swaps in new empty maps for the per-run image data. imageInfo, localResources and borderList
	 * are left as they are here; run replaces borderList itself.
	 */
	public void reset() {
		showImages = new ArrayList<String>();
		bitmapList = new HashMap<String, Bitmap>();
		bitmapWidthList = new HashMap<String, Integer>();
		bitmapHeightList = new HashMap<String, Integer>();
		bitmapPos = new HashMap<String, String>();
		bitmapOrigSrc = new HashMap<String, String>();
	}
	
	public void setContext(Context ct) {
		ctxt = ct;
	}
	
	/**
	 * Outlines every selectable cell with a 1 px stroke, then redraws the selected one in white on
	 * top. currentSelection must be non-null and a valid index into borderList, otherwise unboxing
	 * or get throws.
	 */
	public void updateSelection(Canvas canvas, Integer currentSelection) {
		// With no selectable cells there is nothing to outline, and the get below would fail.
		if(borderList.size() == 0)
			return;
		Paint borderPaint = new Paint();
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		for(int x=0; x<borderList.size(); x++) {
			Rect currentRect = borderList.get(x);
			if(currentSelection != x) {
				borderPaint.setColor(Color.BLACK);
			}
			canvas.drawRect(currentRect, borderPaint);		
		}
		// The selected rectangle is drawn last so its white outline covers the earlier strokes.
		// For example, with three cells and selection 1, the cells are drawn in the order 0, 1, 2
		// and then 1 again in white.
		Rect currentRect = borderList.get(currentSelection);
		borderPaint.setColor(Color.WHITE);
		canvas.drawRect(currentRect, borderPaint);
	}
	
	/**
	 * Returns the index of the first selectable cell whose rectangle contains the point, or null
	 * when none does. Rect.contains counts the left and top edges but not the right and bottom
	 * ones.
	 */
	public Integer touchEvent(Integer xPos, Integer yPos) {
		Integer current = null;
		for(int x=0; x<borderList.size(); x++) {
			Rect currentRect = borderList.get(x);
			if(currentRect.contains(xPos, yPos)) {
				current = x;
				break;
			}
		}
		return current;
	}
	
	/**
	 * currentPointerLeft is the left edge of every table row, and currentPointerTop is the running
	 * top that rows push downwards. outputImages false skips all image recording and the loader
	 * task. A non-zero useBG is a fill colour, and useThumbNails and showClock are passed on to
	 * the task.
	 */
	public void run(Canvas canvas, String html, String css, Integer SCREENWIDTH, Integer SCREENHEIGHT, Integer currentPointerLeft, Integer currentPointerTop, Boolean outputImages, Boolean useThumbNails, Integer useBG, Integer showClock) {
			this.screenWidth = SCREENWIDTH;
			this.screenHeight = SCREENHEIGHT;

			output("using bg = " + useBG);
				System.gc();
				
			reset();
			// The background fill covers the 300x300 area at the top-left of the canvas before
			// anything is drawn, so the text and the images of the page stay on it.
			if(useBG != 0) {
				canvasItems.drawRectangle(canvas, 0, 0, 300, 300, Color.WHITE, useBG);
			}
			// Needs a drawable named refresh_icon, because placeholders are scaled from this
			// bitmap.
			loading = this.getResource("refresh_icon");
			// Each table row restarts at this left edge.
			Integer initleftPointer = currentPointerLeft;
			
			// Type rules for td and div, or null when the CSS has no such selector.
			JSONObject tdCss = globalCSS.get("td");
			JSONObject divCss = globalCSS.get("div");
			
			// None of these patterns use DOTALL, so "." stops at line breaks and each element must
			// sit on one line to match. Because they are non-greedy, nested tables or divs end at
			// the first closing tag, and a tr only matches with no attributes.
			Pattern body = Pattern.compile("<body>(.*?)</body>");
			Pattern div = Pattern.compile("<div *([^>]*)>(.*?)</div>");
			Pattern table = Pattern.compile("<table *(.*?)>(.*?)</table>");
			Pattern tr = Pattern.compile("<tr>(.*?)</tr>");
			Pattern td = Pattern.compile("<td *([^>]*)>(.*?)</td>");
			
			showImages = new ArrayList<String>();
			borderList = new ArrayList<Rect>();
			Matcher bodyFound = body.matcher(html);
			// For each body, all its tables are laid out first and then all its divs.
			while(bodyFound.find()) {
				Matcher tableFound = table.matcher(bodyFound.group());
					while(tableFound.find()) {
						// Shifts each cell down by this many of its own heights.
						Integer cellScroll = 0;
						HashMap<String, String> attrs = parseAttrString(tableFound.group(1));
						// These values go through Integer.parseInt, so a non-numeric value throws
						// NumberFormatException out of run, since only JSONException is caught
						// below.
						if(attrs.containsKey("scrollCell")) {
							cellScroll = Integer.parseInt(attrs.get("scrollCell"));
						}
						if(attrs.containsKey("scrollPercent") ) {
							// A percentage of the screen height is added to the cursor, for
							// example scrollPercent='10' on an 800 px screen moves it down 80. A
							// top attribute adds to this as well.
							currentPointerTop += calculatePixelsFromPercent(Integer.parseInt(attrs.get("scrollPercent")), SCREENHEIGHT);
						}
						if(attrs.containsKey("top") ) {
							currentPointerTop += calculatePixelsFromPercent(Integer.parseInt(attrs.get("top")), SCREENHEIGHT);
						}
						Matcher trFound = tr.matcher(tableFound.group(2));
						while(trFound.find()) {
							Matcher tdFound = td.matcher(trFound.group());
							// Tallest cell in the row, which sets how far the next row moves down.
							Integer totalCellHeight = 0;
							Integer currentLeftPointer = initleftPointer;
							while(tdFound.find()) {
								try {
									String text = tdFound.group(2);
									// The result always has six "::"-separated fields. A cell
									// without images gives "::::0::0::none::1", and split keeps
									// the leading empty strings, so the indexes 0 to 5 below stay
									// valid.
									String returnString = parseHTMLTextString(canvas, text, SCREENWIDTH, SCREENHEIGHT);
									String[] imgSize = returnString.split("::");
									String imgSrc = imgSize[0];
									String thumbSrc = imgSize[1]; 
									Integer imgWidth = Integer.parseInt(imgSize[2]);
									Integer imgHeight = Integer.parseInt(imgSize[3]);
									String fileType = imgSize[4]; 
									String showLoader = imgSize[5];
									
									// Image tags are removed so that only the text is measured and
									// drawn.
									text = text.replaceAll("<img[^>]*>", "");
									
							            
						            String attr = tdFound.group(1);
						            // A class attribute such as class='big select' becomes
						            // ["big","select"], and each name is looked up as ".big" and
						            // ".select".
						            String[] classesArray = attr.replace("class=", "").replace("'", "").split(" ");
						            Integer bgColor = 0;
						            // Defaults: 8 px text in white, with a bgColor of 0 meaning no
						            // fill.
						            Integer font = 8;
						            Integer fontColor = Color.WHITE;
						            Integer topPadding = 0;
						            Integer rightPadding = 0;
						            Integer bottomPadding = 0;
						            Integer leftPadding = 0;
						            String borderBottomCss = "";
						            String borderCss = "";
						            Integer cellWidth = 0;
						            Integer cellHeight = 0;
						            
						            // The td rule is applied first, and class rules then override
						            // it in class order, so a later class wins.
						            if(tdCss != null) {
						            	if(tdCss.has("background-color")) {
						            		bgColor = Color.parseColor(tdCss.getString("background-color"));
						            	}
										if(tdCss.has("padding")) {
											// Padding must list four values in CSS order (top,
											// right, bottom, left). Fewer values throw
											// ArrayIndexOutOfBoundsException, which is not caught.
											String[] paddingItems = tdCss.getString("padding").split(" ");
											topPadding = extractPositionInfo(paddingItems[0], SCREENHEIGHT);
											rightPadding = extractPositionInfo(paddingItems[1], SCREENWIDTH);
											bottomPadding = extractPositionInfo(paddingItems[2], SCREENHEIGHT);
											leftPadding = extractPositionInfo(paddingItems[3], SCREENWIDTH);
										}
										if(tdCss.has("font-color")) {
											fontColor = Color.parseColor(tdCss.getString("font-color"));
										}
										
										if(tdCss.has("width")) {
											cellWidth = extractPositionInfo(tdCss.getString("width"), SCREENWIDTH);
										}
										if(tdCss.has("height")) {
											cellHeight = extractPositionInfo(tdCss.getString("height"), SCREENHEIGHT);
										}
										if(tdCss.has("font-size")) {
											// Font sizes in percent are taken from the screen
											// height, so 2% on an 800 px screen gives 16.
											font = extractPositionInfo(tdCss.getString("font-size"), SCREENHEIGHT);
										}
						            }

						            Boolean selectCell = false;
						            for(int x=0; x<classesArray.length; x++) {
						            	String className = classesArray[x];
						            	if(className != "") {
						            		// Marks the cell to be recorded in borderList.
						            		if(className.equals("select")) {
						            			selectCell = true;
						            		}
						            		JSONObject cssClassData = globalCSS.get("." + classesArray[x]);
						            		if(cssClassData != null) {
						            			if(cssClassData.has("background-color")) {
						            				bgColor = Color.parseColor(cssClassData.getString("background-color"));
						            			}
						            			if(cssClassData.has("font-size")) {
						            				font = extractPositionInfo(cssClassData.getString("font-size"), SCREENHEIGHT);
						            			}
						            			if(cssClassData.has("font-color")) {
						            				fontColor = Color.parseColor(cssClassData.getString("font-color"));
						            			}
						            			if(cssClassData.has("padding")) {
						            				String[] paddingItems = cssClassData.getString("padding").split(" ");
						            				topPadding = extractPositionInfo(paddingItems[0], SCREENHEIGHT);
													rightPadding = extractPositionInfo(paddingItems[1], SCREENWIDTH);
													bottomPadding = extractPositionInfo(paddingItems[2], SCREENHEIGHT);
													leftPadding = extractPositionInfo(paddingItems[3], SCREENWIDTH);
						            			}
						            			if(cssClassData.has("border-bottom")) {
						            				borderBottomCss = cssClassData.getString("border-bottom");
						            			}
						            			if(cssClassData.has("border")) {
						            				borderCss = cssClassData.getString("border");
						            			}
												if(cssClassData.has("width")) {
													cellWidth = extractPositionInfo(cssClassData.getString("width"), SCREENWIDTH);
												}
												if(cssClassData.has("height")) {
													cellHeight = extractPositionInfo(cssClassData.getString("height"), SCREENHEIGHT);
												}
						            		}
						            	}
						            }
						            
									Rect bounds = new Rect();
									Paint paint = new Paint();
									paint.setTextSize(font);
									paint.getTextBounds(text, 0, text.length(), bounds);
									
									// A width or height of 0 means automatic: the text bounds are
									// used, grown to the image size, and padding is then added.
									// For example, text of 40x10, an image of 100x60 and 5 px
									// padding on each side give a 110x70 cell.
									if(cellWidth == 0) {
										cellWidth = bounds.width();
									} 
									if(cellHeight == 0) {
										cellHeight = bounds.height();
									} 
									
									if(imgWidth > cellWidth) {
										cellWidth = imgWidth;
									}
									if(imgHeight > cellHeight) {
										cellHeight = imgHeight;
									}
									
									cellHeight = (cellHeight + (topPadding + bottomPadding));
									cellWidth = (cellWidth + (leftPadding + rightPadding));
									
									// With cellScroll 2 and a cell height of 70, the cell is drawn
									// 140 px below the cursor.
									Integer cellTop = currentPointerTop + (cellScroll * cellHeight);
									Integer cellLeft = currentLeftPointer;
									Integer cellRight  = cellLeft + cellWidth;
									Integer cellBottom = cellTop + cellHeight;
									
									  String[] borderBottomSettings = null;
									  // border-bottom is read as "width style color", using item 0
									  // for the width and item 2 for the colour. The width is
									  // added to cellHeight, which raises the row height, but the
									  // line is drawn at the cellBottom worked out before that.
									  if(borderBottomCss != "") {
										  if(borderBottomCss != "") {
											  borderBottomSettings = borderBottomCss.split(" ");
										  } else if(tdCss != null) {
											  borderBottomSettings = tdCss.getString("border-bottom").split(" ");
									      }
										  if(borderBottomSettings != null) { 
											  
											  Integer borderBottom = Integer.parseInt(borderBottomSettings[0].replace("px", ""));
											  cellHeight = cellHeight + borderBottom;
											  
											  Paint bottomBorder = new Paint();
											  bottomBorder.setColor(Color.parseColor(borderBottomSettings[2]));
											  bottomBorder.setStrokeWidth(borderBottom);
											  canvas.drawLine(currentLeftPointer, cellBottom, cellRight, cellBottom, bottomBorder);
										  }
									  }
									  
									  // Built before any border widening, so a selection rectangle
									  // covers the padded cell only, not its border.
									  Rect borderRect = new Rect(currentLeftPointer, cellTop, cellRight, cellBottom);
									  
									   //draw borders
									   if(selectCell) {
										   borderList.add(borderRect);
										   
									   }
									   // A border of N px adds 2N to the cell's width and height,
									   // which moves the next cell and the row height, while the
									   // stroke itself is drawn on the unwidened rectangle.
									   if(borderCss != ""){
										   String[] borderSettings = null;
										   if(borderCss != "") {
											   borderSettings = borderCss.split(" ");
										   } else if(tdCss != null){
											   borderSettings = tdCss.getString("border").split(" ");
										   }
										   if(borderSettings != null) {
											   Integer border = Integer.parseInt(borderSettings[0].replace("px", ""));
											   
											   cellHeight += border * 2;
											   cellBottom += border * 2;
											   cellWidth += border * 2;
											   cellRight += border * 2;
											   
											   Paint borderPaint = new Paint();

											   borderPaint.setColor(Color.parseColor(borderSettings[2]));
											   borderPaint.setStrokeWidth(border);
											   borderPaint.setStyle(Paint.Style.STROKE);
											   canvas.drawRect(borderRect, borderPaint);
										   }
									   }
									   
									   //draw BG color
									   if(bgColor != 0) {
										   // Only drawn when a background colour was set. Because
										   // 0 means none, a fully transparent black colour cannot
										   // be requested.
										   canvasItems.drawRectangle(canvas, cellTop, currentLeftPointer, cellBottom, cellRight, Color.WHITE, bgColor);
									   }
									   
		 						   if(text != "") {
									   // getTextBounds gives a negative top for text above the
									   // baseline, so subtracting bounds.top moves the y down by
									   // the text's ascent and subtracting bounds.left corrects
									   // any side bearing.
									   canvasItems.addTextItem(canvas, text, (-bounds.left + currentLeftPointer + leftPadding), (-bounds.top + cellTop + topPadding), font, false, fontColor, false, 0xFF, false);
								   }
									
			
									Integer cellImageLeft = currentLeftPointer + leftPadding;
									Integer cellImageTop = cellTop + topPadding;
									
									
									// Only cells that contained an image are recorded, and only
									// when images are output.
									if(!thumbSrc.equals("") && outputImages) {
										// The padding is taken off the image size and the image is
										// centred in the cell. For a 110x70 cell with 5 px
										// padding, a 100x60 image becomes 90x50 at left + 5 +
										// (110-90)/2 = left + 15 and top cellTop + (70-50)/2 =
										// cellTop + 10.
										imgWidth = imgWidth - leftPadding;
										imgWidth = imgWidth - rightPadding;
										imgHeight = imgHeight - topPadding;
										imgHeight = imgHeight - bottomPadding;
										
										
										
										cellImageLeft = cellImageLeft + ((cellWidth - imgWidth) / 2);
										cellImageTop = cellTop + ((cellHeight - imgHeight) / 2);
										
										//draw loading icon
										if(imgWidth > 0 && imgHeight > 0 && showLoader.equals("1") ) {
											Bitmap tempLoading = Bitmap.createScaledBitmap(loading, imgWidth, imgHeight, false);
											canvas.drawBitmap(tempLoading, cellImageLeft, cellImageTop, new Paint());
										} else if(imgWidth > 0 && imgHeight > 0 && showLoader.equals("2") ) {
											Bitmap tempLoading = Bitmap.createScaledBitmap(loading, 50, 50, false);
											canvas.drawBitmap(tempLoading, cellImageLeft, cellImageTop, new Paint());
										} 
						
										// Every map is keyed by the thumbnail path, so two cells
										// with the same thumbnail share entries and the last
										// placement wins.
										bitmapPos.put(thumbSrc, cellImageLeft + "x" + cellImageTop);
										showImages.add(thumbSrc);
										bitmapWidthList.put(thumbSrc, imgWidth);
										bitmapHeightList.put(thumbSrc, imgHeight);
										bitmapOrigSrc.put(thumbSrc, imgSrc);
										
										HashMap<String, Integer> infoList = new HashMap<String, Integer>();
										infoList.put("width", imgWidth);
										infoList.put("height", imgHeight);
										infoList.put("left", cellImageLeft);
										infoList.put("top", cellImageTop);
										
										// These codes decide how the loader task decodes the
										// image.
										if(fileType.equals("file")) {
											infoList.put("fileType", 0);
										}
										else if(fileType.equals("res")) {
											infoList.put("fileType", 1);
										} else {
											infoList.put("fileType", -1);
										}
										

										imageInfo.put(thumbSrc, infoList);
										
									}
									
									// The row height is that of its tallest cell, including any
									// border additions.
									if(totalCellHeight < cellHeight) {
										totalCellHeight = cellHeight; 
									}
									
									// The next cell starts where this widened cell ends.
									currentLeftPointer += cellWidth;
									

								} catch(JSONException e) {
									e.printStackTrace();
								}
							}
							// Moves the cursor down past the finished row.
							currentPointerTop+=totalCellHeight;
						}
				}
				
				// Divs are placed relative to the whole screen, not to the table cursor.
				Matcher divFound = div.matcher(bodyFound.group());
				while(divFound.find()) {
					
					HashMap<String, String> attrs = parseAttrString(divFound.group(1));
					String align = "left";
					String valign   = "top";
					Integer cellTop = 0;
					Integer cellLeft = 0;
					// The lowest point reached by this div's text or image, used when its class
					// has clear:both.
					Integer currentTopCellPointer = 0;
					
					
					if(attrs.containsKey("align")) {
						align = attrs.get("align");
					}
					if(attrs.containsKey("valign")) {
						valign = attrs.get("valign");
					}
					
				// Only class rules are applied here. The div type rule is handled below for colour
				// and size alone.
				HashMap<String, String> cssClassData = parseClassData(divFound.group(1), screenWidth, screenHeight);
				
				Integer bgColor = Integer.parseInt(cssClassData.get("bgColor"));
				Integer fontSize = Integer.parseInt(cssClassData.get("font-size"));
				Integer topPadding = Integer.parseInt(cssClassData.get("topPadding"));
				Integer rightPadding = Integer.parseInt(cssClassData.get("rightPadding"));
				Integer bottomPadding = Integer.parseInt(cssClassData.get("bottomPadding"));
				Integer leftPadding = Integer.parseInt(cssClassData.get("leftPadding"));
				Integer cellWidth = Integer.parseInt(cssClassData.get("cellWidth"));
				Integer cellHeight = Integer.parseInt(cssClassData.get("cellHeight"));
				String borderBottomCss = cssClassData.get("border-bottom");
				String cellClear = cssClassData.get("clear");
				
				
				// Padding adds to the height, while the width stays as given by the class, or 0.
				cellHeight += (topPadding + bottomPadding);
					String text = divFound.group(2);
					String justText = text.replaceAll("<img[^>]*>", "");
					
					//draw text first.  text takes precedence
					if(!justText.equals("")) {
						
						Integer fontColor = Integer.parseInt(cssClassData.get("font-color"));
						
						try {
						// Unlike td, the div type rule is applied after the class values, so it
						// overrides them.
						if(divCss != null) {
			           		if(divCss.has("font-color")) {
			           			fontColor = Color.parseColor(divCss.getString("font-color"));
			           		}
			           		if(divCss.has("font-size")) {
			           			fontSize = extractPositionInfo(divCss.getString("font-size"), screenHeight);
			           		}
						}
			            		
						Rect bounds = new Rect();
						Paint paint = new Paint();
						paint.setTextSize(fontSize);
						paint.getTextBounds(justText, 0, justText.length(), bounds);
						
						Integer textLeft = 0;
						Integer textTop = 0;
						if(align.equals("center")) {	
								// A centred block sits on the middle of the screen, for example
								// (480/2) - (100/2) = 190 for 100 px of text.
								textLeft = (screenWidth / 2) - (bounds.width() / 2);
						} else if(align.equals("left")) {
							textLeft = 0;
						} else if(align.equals("right")) {
							// For right alignment a set width takes precedence, otherwise the
							// measured text plus horizontal padding is used.
							if(cellWidth > 0) {
								textLeft = screenWidth - cellWidth;
							} else {
								textLeft = screenWidth - (bounds.width() + leftPadding + rightPadding);
							}
						} 
						
						// Any valign value not listed here leaves the top at 0.
						if(valign.equals("middle")) {
							textTop = (screenHeight / 2) - (bounds.height() / 2);
						}
						else if(valign.equals("bottom")) {
							textTop = screenHeight - bounds.height();
						}
						else if(valign.equals("top")) {
							textTop = 0;
						}
						
						// Tracks the bottom of the text block for a later clear.
						if(currentTopCellPointer < (textTop + cellHeight)) {
							currentTopCellPointer = textTop + cellHeight;
						}
						
						//draw BG color
						if(bgColor != 0) {
							output("DRAWING A BGCOLOR = " + bgColor + ", w=" + cellWidth + ", height = " + cellHeight);
							canvasItems.drawRectangle(canvas, textTop, textLeft, textTop + cellHeight, textLeft + cellWidth, Color.WHITE, bgColor);
						}
						
						
						  String[] borderBottomSettings = null;
						  
						  // The bottom border is drawn along the lower edge of the div's block,
						  // using the same "width style color" layout as for cells.
						  if(borderBottomCss != "") {
							  if(borderBottomCss != "") {
								  borderBottomSettings = borderBottomCss.split(" ");
						  		  int borderBottom = Integer.parseInt(borderBottomSettings[0].replace("px", ""));	
						  		  Paint bottomBorder = new Paint();
								  bottomBorder.setColor(Color.parseColor(borderBottomSettings[2]));
								  bottomBorder.setStrokeWidth(borderBottom);
								  
								  canvas.drawLine(textLeft, textTop + cellHeight,  textLeft + cellWidth, textTop + cellHeight, bottomBorder);
							  } else if(tdCss != null) {
								  borderBottomSettings = tdCss.getString("border-bottom").split(" ");
								  int borderBottom = Integer.parseInt(borderBottomSettings[0].replace("px", ""));	
						  		  Paint bottomBorder = new Paint();
								  bottomBorder.setColor(Color.parseColor(borderBottomSettings[2]));
								  bottomBorder.setStrokeWidth(borderBottom);
								  canvas.drawLine(textLeft, textTop + cellHeight + borderBottom,  textLeft + cellWidth, textTop + cellHeight + borderBottom, bottomBorder);
						      }
						  }
						  
						// Both the left and the right padding shift the text to the right.
						canvasItems.addTextItem(canvas, justText, (-bounds.left + textLeft + leftPadding + rightPadding), (-bounds.top + textTop + topPadding), fontSize, false, fontColor, false, 0xFF, false);
					
						} catch(JSONException e) {
							e.printStackTrace();
						}
					}
					//ok, draw images if any
					String returnString = parseHTMLTextString(canvas, text, SCREENWIDTH, SCREENHEIGHT);
					String[] imgSize = returnString.split("::");
					String imgSrc = imgSize[0];
					String thumbSrc = imgSize[1]; 
					Integer imgWidth = Integer.parseInt(imgSize[2]);
					Integer imgHeight = Integer.parseInt(imgSize[3]);
					String fileType = imgSize[4]; 
					
					//ok, check if we need to show loader
					String showLoader = imgSize[5];
					
					// Any align value not listed here leaves the left edge at 0.
					if(align.equals("center")) {			
						cellLeft = (screenWidth / 2) - (imgWidth / 2);
					} else if(align.equals("left")) {
						cellLeft = 0;
					} else if(align.equals("right")) {
						cellLeft = screenWidth - imgWidth;
					} 
					
					if(valign.equals("middle")) {
						cellTop = (screenHeight / 2) - (imgHeight / 2);
					} else if(valign.equals("top")) {
						cellTop = 0;
					}  else if(valign.equals("bottom")) {
						// Leaves a sixth of the screen below the image. On an 800 px screen, a 100
						// px image gets a top of 800 - (100 + 133) = 567.
						cellTop = screenHeight - (imgHeight + (screenHeight / 6));
					}
					
					if(!thumbSrc.equals("") && outputImages) {
		
						//draw loading icon
						if(imgWidth > 0 && imgHeight > 0 && showLoader.equals("1") ) {
							Bitmap tempLoading = Bitmap.createScaledBitmap(loading, imgWidth, imgHeight, false);
							canvas.drawBitmap(tempLoading, cellLeft, cellTop, new Paint());
						} else if(imgWidth > 0 && imgHeight > 0 && showLoader.equals("2") ) {
							Bitmap tempLoading = Bitmap.createScaledBitmap(loading, 50, 50, false);
							canvas.drawBitmap(tempLoading, cellLeft, cellTop, new Paint());
						} 
			
						bitmapPos.put(thumbSrc, cellLeft + "x" + cellTop);
						showImages.add(thumbSrc);
						bitmapWidthList.put(thumbSrc, imgWidth);
						bitmapHeightList.put(thumbSrc, imgHeight);
						bitmapOrigSrc.put(thumbSrc, imgSrc);
						
						// The image bottom only counts toward a clear when images are being
						// output.
						if(currentTopCellPointer < (cellTop + imgHeight)) {
							currentTopCellPointer = cellTop + imgHeight;
						}
							
						HashMap<String, Integer> infoList = new HashMap<String, Integer>();
						infoList.put("width", imgWidth);
						infoList.put("height", imgHeight);
						infoList.put("left", cellLeft);
						infoList.put("top", cellTop);
						
						if(fileType.equals("file")) {
							infoList.put("fileType", 0);
						}
						else if(fileType.equals("res")) {
							infoList.put("fileType", 1);
						} else {
							infoList.put("fileType", -1);
						}
						
						imageInfo.put(thumbSrc, infoList);
					}
					
					// Only tables in later body matches of this call see the new cursor, since the
					// current body's tables are already laid out. cellClear is never null because
					// parseClassData defaults it to "".
					if(cellClear.equals("both")) {
						currentPointerTop = currentTopCellPointer + 1;
					}
				}
			}
			
			// The task gets its parameters in the order thumbnail flag (1 or 0), background and
			// clock, matching the params indexes in doInBackground.
			if(showImages.size() > 0 && outputImages) {
				BitmapLoaderTask task = this.new BitmapLoaderTask();
				if(useThumbNails) {
					task.execute(1, useBG, showClock);
				}
				else {
					task.execute(0, useBG, showClock);
				}	
			}
	}
	
	/**
	 * Merges the class rules named in a class='...' attribute into one map of strings, with later
	 * classes overriding earlier ones and type rules not applied. A JSONException stops the merge
	 * at that point and keeps the values gathered so far. The border is stored under "borderCss"
	 * and the other values under the keys read back by run.
	 */
	public HashMap<String, String> parseClassData(String classString, Integer SCREENWIDTH, Integer SCREENHEIGHT) {
		HashMap<String, String> classInfo = new HashMap<String, String>();
		
        String[] classesArray = classString.replace("class=", "").replace("'", "").split(" ");
        Integer bgColor = 0;
        Integer font = 8;
        Integer fontColor = Color.WHITE;
        Integer topPadding = 0;
        Integer rightPadding = 0;
        Integer bottomPadding = 0;
        Integer leftPadding = 0;
        String borderBottomCss = "";
        String borderCss = "";
        Integer cellWidth = 0;
        Integer cellHeight = 0;
        String cellClear = "";
        		
        try {
        for(int x=0; x<classesArray.length; x++) {
        	String className = classesArray[x];
        	if(className != "") {
        		JSONObject cssClassData = globalCSS.get("." + classesArray[x]);
        		if(cssClassData != null) {
        			if(cssClassData.has("background-color")) {
        				bgColor = Color.parseColor(cssClassData.getString("background-color"));
        			}
        			if(cssClassData.has("font-size")) {
        				font = extractPositionInfo(cssClassData.getString("font-size"), SCREENHEIGHT);
        			}
        			if(cssClassData.has("font-color")) {
        				fontColor = Color.parseColor(cssClassData.getString("font-color"));
        			}
        			if(cssClassData.has("padding")) {
        				String[] paddingItems = cssClassData.getString("padding").split(" ");
        				topPadding = extractPositionInfo(paddingItems[0], SCREENHEIGHT);
						rightPadding = extractPositionInfo(paddingItems[1], SCREENWIDTH);
						bottomPadding = extractPositionInfo(paddingItems[2], SCREENHEIGHT);
						leftPadding = extractPositionInfo(paddingItems[3], SCREENWIDTH);
        			}
        			if(cssClassData.has("border-bottom")) {
        				borderBottomCss = cssClassData.getString("border-bottom");
        			}
        			if(cssClassData.has("border")) {
        				borderCss = cssClassData.getString("border");
        			}
        			if(cssClassData.has("width")) {
        				cellWidth = extractPositionInfo(cssClassData.getString("width"), SCREENWIDTH);
        			}
        			if(cssClassData.has("height")) {
        				cellHeight = extractPositionInfo(cssClassData.getString("height"), SCREENHEIGHT);
        			}
        			if(cssClassData.has("clear")) {
        				cellClear = cssClassData.getString("clear");
        			}
        		}
        	}
        }
         } catch(JSONException e) {
        	e.printStackTrace();
        }
        classInfo.put("bgColor", bgColor + "");
        classInfo.put("font-size", font + "");
        classInfo.put("font-color", fontColor + "");
        classInfo.put("topPadding", topPadding + "");
        classInfo.put("rightPadding", rightPadding + "");
        classInfo.put("bottomPadding", bottomPadding + "");
        classInfo.put("leftPadding", leftPadding + "");
        classInfo.put("border-bottom", borderBottomCss);
        classInfo.put("borderCss", borderCss);
        classInfo.put("cellWidth", cellWidth + "");
        classInfo.put("cellHeight", cellHeight + "");
        classInfo.put("clear", cellClear);
		
		return classInfo;
	}
	
	/*
	 * parses name='value' attribute pairs into a map
	 */
	public HashMap<String, String> parseAttrString(String attrsString) {
		// In the class [A-z], the characters between Z and a ([, \, ], ^, _ and `) also count.
		// Only single-quoted non-empty values match, and a repeated name keeps its last value.
		Pattern attrPattern = Pattern.compile("([A-z0-9]+)='([^']+)'");
	    HashMap<String, String> attrs = new HashMap<String, String>();
	    
	    Matcher attrFound = attrPattern.matcher(attrsString);
	    while(attrFound.find()) {
	    	attrs.put(attrFound.group(1), attrFound.group(2));
	    }
	    
	    return attrs;
	    
	}
	
	/*
	 * pulls src tag from img tag and finds actual width/height
	 */
	public String parseHTMLTextString(Canvas canvas, String htmlString, Integer SCREENWIDTH, Integer SCREENHEIGHT) {
		// With several images, the src, thumbnail and type come from the last image that has a
		// src, and showLoader from the last image that sets it. The width and height are maxima
		// over all images, so images of 100x40 and 60x80 report 100x80.
		Pattern imgString = Pattern.compile("<img *([^>]*)>");
		Pattern fileTypePattern = Pattern.compile("^([A-z0-9]+):(.+)");
		
		Matcher imgFound = imgString.matcher(htmlString);
		Bitmap bmp;
		Integer imgWidth;
		Integer imgHeight;
		Integer largeWidth  = 0;
		Integer largeHeight = 0;
		String src = "";
		String thumbPath = "";
		String fileType = "none";
		String showLoader = "1";
		
		//Iterate over each image tag found
		while(imgFound.find()) {
			 HashMap<String, String> attrs = parseAttrString(imgFound.group(1));
		   if(attrs.containsKey("showLoader")){ 
		    	showLoader = attrs.get("showLoader"); 
		    }
		   
			if(attrs.containsKey("src")) {

				Matcher fileTypeMatcher = fileTypePattern.matcher(attrs.get("src"));
				// The src must take the form "type:path", such as "file:/x.jpg" or "res:icon".
				// Without a colon, find fails and group throws IllegalStateException.
				fileTypeMatcher.find();
				fileType = fileTypeMatcher.group(1);
				src = fileTypeMatcher.group(2);
				
		    	imgWidth = 0;
		    	if(attrs.containsKey("width")){ 
		    		imgWidth = extractPositionInfo(attrs.get("width"), SCREENWIDTH); 
		    	}

			    imgHeight= 0;
			    Integer maxHeight = 0;
			    if(attrs.containsKey("height")){ 
			    	// Height and maxHeight percentages are taken from the screen width, not its
			    	// height.
			    	imgHeight = extractPositionInfo(attrs.get("height"), SCREENWIDTH); 
			    	maxHeight = imgHeight;
			    }
			    if(attrs.containsKey("maxHeight")){ 
			    	maxHeight = extractPositionInfo(attrs.get("maxHeight"), SCREENWIDTH);
			    }
		        
		    	if(fileType.equals("file")) {
		    		thumbPath = fileSystem.getThumbNailPath(ctxt, src);
		    		HashMap<String, Integer> originalWidthHeight;
		    		
		    		// The height is derived from the width with the image's aspect ratio. The
		    		// thumbnail's stored size is read first, and the full file is used if the
		    		// thumbnail reports a height of 0.
		    		if(imgHeight==0) {
		    			//set height from width
		    			originalWidthHeight = fileSystem.getImgWidthHeight(thumbPath);
		    			if(originalWidthHeight.get("height") == 0) {
		    				originalWidthHeight = fileSystem.getImgWidthHeight(src);
		    			}
		    			imgHeight = (int)Math.round(imageConversions.calcAspectRatio(originalWidthHeight.get("width").doubleValue(), originalWidthHeight.get("height").doubleValue(), imgWidth.doubleValue(), maxHeight.doubleValue()).get("height"));
			    		// For a portrait image, the width is recomputed from the new height so
			    		// that the image keeps its proportions.
			    		if(originalWidthHeight.get("height") > originalWidthHeight.get("width")) {
			    			//clip width
		    				imgWidth = (int) Math.round(imageConversions.calcAspectRatio(originalWidthHeight.get("width").doubleValue(), originalWidthHeight.get("height").doubleValue(), 0.0, imgHeight.doubleValue()).get("width"));
			    		} 
		    		} else if(imgWidth == 0){
		    			//set width from height
		    			originalWidthHeight = fileSystem.getImgWidthHeight(thumbPath);
		    			if(originalWidthHeight.get("width") == 0) {
		    				originalWidthHeight = fileSystem.getImgWidthHeight(src);
		    			}
		    			imgWidth = (int) Math.round(imageConversions.calcAspectRatio(originalWidthHeight.get("width").doubleValue(), originalWidthHeight.get("height").doubleValue(), 0.0, imgHeight.doubleValue()).get("width"));
		    		}
		    		
			    } else if(fileType.equals("res")) {
			    	// For resources, the resource name stands in as the thumbnail key and the
			    	// bitmap's own size gives any missing dimension.
			    	thumbPath = src;
			    	if(imgHeight == 0 && imgWidth == 0){
			    		bmp = this.getResource(src);
			    		imgWidth = bmp.getWidth();
			    		imgHeight = bmp.getHeight();
			    	} else if(imgHeight == 0) {
			    		//set height based on width 
			    		bmp = this.getResource(src);
		    			imgHeight = (int) Math.round(imageConversions.calcAspectRatio((double) bmp.getWidth(), (double) bmp.getHeight(), imgWidth.doubleValue(), 0.0).get("height"));
			    	} else if(imgWidth == 0) {
			    		//set width from img height
			    		bmp = this.getResource(src);
			    		imgWidth = (int) Math.round(imageConversions.calcAspectRatio((double) bmp.getWidth(), (double) bmp.getHeight(), 0.0, imgHeight.doubleValue()).get("width"));
			    	}
			    } 
		    	
		    	// Keeps the largest size across all images in the string.
		    	if(imgHeight > largeHeight) {
		    		largeHeight = imgHeight;
		    	}
		    	if(imgWidth > largeWidth) {
		    		largeWidth = imgWidth;
		    	}
			} //end if src found
		}//end for each image found 
		
		// Returns the format "src::thumb::width::height::type::showLoader" that run splits on
		// "::".
		return src + "::" + thumbPath + "::" + largeWidth + "::" + largeHeight + "::" + fileType + "::" + showLoader;
	}
	
	/**
	 * Decodes a drawable by name at the default density with inScaled false, so the bitmap keeps
	 * the pixel size of the file. An unknown name gives identifier 0, for which openRawResource
	 * throws Resources.NotFoundException, which is not caught here.
	 */
	private Bitmap getResource(String src) {
		Bitmap bmp;
		if(this.localResources.containsKey(src)) {
			bmp = localResources.get(src);
		} else {
			int imageResource = ctxt.getResources().getIdentifier(src, "drawable", ctxt.getPackageName());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT; 
			options.inScaled = false;
			
			try (InputStream resource = ctxt.getResources().openRawResource(imageResource)) {
				bmp = BitmapFactory.decodeStream(resource, null, options);
			} catch (IOException e) {
				bmp = null;
			}
		}
		return bmp;
		
		
	}
	
	/**
	 * A selector such as "td", ".name" or "#name" must be followed directly by "{", with the rule
	 * on one line. Declarations are split on ";" and ":" without trimming, so
	 * ".big{font-size:10%;padding:1px 2px 3px 4px}" gives ".big" with font-size "10%". A
	 * declaration with no colon throws, and a repeated selector replaces the earlier one.
	 */
	public HashMap<String, JSONObject> parseCSS(String css) {
		HashMap<String, JSONObject> myCss = new HashMap<String, JSONObject>();
		
		Pattern cssClass = Pattern.compile("((\\.|#)?[A-z0-9]+)\\{(.*?)\\}");
		Matcher cssClassFound = cssClass.matcher(css);
		while(cssClassFound.find()) {
			JSONObject properties = new JSONObject();
			String cssAttrs = cssClassFound.group(3);
			String styleName = cssClassFound.group(1);
			
			String[] cssAttrsArr = cssAttrs.split(";");
			for(int x=0; x<cssAttrsArr.length; x++) {
				String[] pairsArr = cssAttrsArr[x].split(":");
				try {
					properties.put(pairsArr[0], pairsArr[1]);
				} catch(JSONException e) {
					e.printStackTrace();
				} 
					
			}
			myCss.put(styleName, properties);
		}
		return myCss;
	}
	
	/**
	 * A percentage anywhere in the string wins over pixels, and anything else gives 0. Only whole
	 * digits count: "50%" of 480 gives 240, "12px" gives 12, and "12.5px" gives 5.
	 */
	public Integer extractPositionInfo(String positionInfo, Integer dimension) {
		Pattern percentMatch = Pattern.compile("([0-9]+)%");
		Pattern pixelMatch   = Pattern.compile("([0-9]+)px");
		
		Integer positionValue = 0;
		
		Matcher percentMatcher = percentMatch.matcher(positionInfo);
		Matcher pixelMatcher = pixelMatch.matcher(positionInfo);
		
		if(percentMatcher.find()) {
			positionValue = calculatePixelsFromPercent(Integer.parseInt(percentMatcher.group(1)), dimension);
		}
		else if(pixelMatcher.find()) {
			positionValue = Integer.parseInt(pixelMatcher.group(1));
		}
		
		return positionValue;
	}
	
	private void output(String text) {
		Log.d("renvenex", text);
	}

	/**
	 * Rounds to the nearest pixel, so 33% of 800 is 264.
	 */
	private Integer calculatePixelsFromPercent(Integer percent, Integer max) {
		Double pixels = ((double)percent / 100) * max;
		return (int)Math.round(pixels);
	}
	
	private void drawTableCell(Canvas canvas, String text, Integer left, Integer top, Integer width, Integer height) {
		canvasItems.drawRectangle(canvas, top, left, top + height,  left + width, Color.WHITE, null);
	    canvasItems.addTextItem(canvas, text, 10, 5, 12, false, Color.WHITE, false, 0xFF, false);

	}
	
	/**
	 * Runs on a background thread, reading the outer instance's image maps and drawing onto
	 * imageGallery.globalCanvas, so run's maps must stay filled until it finishes.
	 */
	class BitmapLoaderTask extends AsyncTask<Integer, Void, Bitmap> {
	    private int data = 0;
	  
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        //Before running code in separate thread
	        output("Called before execute begins!!");
	    }

	    @Override
	    protected Bitmap doInBackground(Integer... params) {
	        Integer useThumbNails = params[0];
	        Integer useBG = params[1];
	        Integer showClock = params[2];
	        
	        Bitmap bmp;
			Paint imgPaint = new Paint();
	        for(int x=0; x<showImages.size(); x++) {
				String src = showImages.get(x);
				output("src = " + src);
				String fullSizeSrc = bitmapOrigSrc.get(src);
				
				HashMap<String, Integer> fullInfo = imageInfo.get(src);
								
				Integer width = bitmapWidthList.get(src);
				Integer height = bitmapHeightList.get(src);
				String bitmapPosition[] = bitmapPos.get(src).split("x");	
				
				// With thumbnails requested, a bitmap already held in bitmapList is drawn as it is
				// and the canvas is output after each one.
				if(bitmapList.containsKey(src) && useThumbNails == 1) {
					bmp = bitmapList.get(src); 
					output("filling with " + useBG);
					imageGallery.globalCanvas.drawBitmap(bmp, Integer.parseInt(bitmapPosition[0]), Integer.parseInt(bitmapPosition[1]), imgPaint);
					imageGallery.outputCanvas(0);
				} else {
					if(bitmapPos.containsKey(src) ) {
						// A file image tries the thumbnail first and then the full-size file, and
						// the result is rescaled to exactly the recorded width and height.
						if(fullInfo.get("fileType") == 0) {
							bmp = fileSystem.decodeSampledBitmapFromFile(src, width, height);  
							
							if(bmp == null) {
								bmp = fileSystem.decodeSampledBitmapFromFile(fullSizeSrc, width, height);
							}
							// Neither file can be read, for example once it is deleted.
							if(bmp == null) {
								continue;
							}
							
							bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
						} else if(fullInfo.get("fileType") == 1) {
							bmp = getResource(src);
							bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
						} else {
							continue;
						}
						
						output("filling 2 with " + useBG);
						imageGallery.globalCanvas.drawBitmap(bmp, Integer.parseInt(bitmapPosition[0]), Integer.parseInt(bitmapPosition[1]), imgPaint);
					}
				}
			}
			
	        // The canvas is output once after all images, with the clock value or 0.
	        if(showClock > 0) {
	        	imageGallery.outputCanvas(showClock);
	        }
	        else {
	        	imageGallery.outputCanvas(0);
	        }
	        // Returns nothing, so onPostExecute always receives null.
	        return null;
	           
	    }
	  
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	output("ALL DONE NOW!!");
	    }
	}

}
