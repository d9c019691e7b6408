/*
 * Collects button and text-field descriptions, then on the first draw turns them into cells of one
 * TableRow over the given rectangle and draws that row. addButtonImage and addTextField only queue
 * items. createButtons, run by drawButtonRow, builds the cells once and then clears adjustLayout,
 * so items queued after the first draw never get a cell. cellList maps each key to its built cell
 * for getCell, getTextField and setButtonImage, so those work only after the first draw. The
 * two-argument constructor must be used, since the default one leaves the row and context null.
 */
package com.renvenex.imaging.customLayout.Template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvenex.imaging.DUTextField;
import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.customLayout.TableCell;
import com.renvenex.imaging.customLayout.TableRow;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class buttonRow {
	/*
	 * button row class
	 * 
	 * draws row of buttons at bottom of template
	 * 
	 * 
	 */
	private Integer bgColor = Color.TRANSPARENT;
	private Context ctxt;
	/**
	 * Receives every cell built by createButtons; drawButtonRow draws it.
	 */
	private TableRow buttonTableRow;
	private Rect buttonRowRect;
	/**
	 * buttonList holds only image-button cells. cellList holds both kinds, so a text key equal to
	 * a button key replaces the button's entry there.
	 */
	public Map<String, TableCell> buttonList = new HashMap<String,TableCell>();
	public Map<String, TableCell> textList = new HashMap<String,TableCell>();
	public Map<String, TableCell> cellList = new HashMap<String,TableCell>();
	public ArrayList<buttonListItemProperties> buttonListItems = new ArrayList<buttonListItemProperties>();
	public ArrayList<textListItemProperties> textListItems = new ArrayList<textListItemProperties>();
	private canvasItems canvasItems = new canvasItems();
	private imageConversions imageConversions = new imageConversions();
	/**
	 * Cleared at the end of createButtons so the cells are built only once.
	 */
	private Boolean adjustLayout = true;
	public buttonRow() {
	}
	public buttonRow(Context ctxt, Rect rect) {
		this.ctxt = ctxt;
		this.buttonRowRect = rect;
		this.buttonTableRow = new TableRow("header",buttonRowRect);
	}
	/**
	 * Only queues the item. width and height size the image's content item inside the cell; the
	 * cell width comes from the number of buttons.
	 */
	public buttonRow addButtonImage(String key,String imageString, Integer width,Integer height,Integer buttonColor){
		buttonListItemProperties buttonListItem = new buttonListItemProperties(key,imageString,buttonColor,width,height);
		buttonListItems.add(buttonListItem);
		return this;
	}
	/**
	 * Only queues the item; buttonColor becomes the cell background and textColor the text color.
	 */
	public buttonRow addTextField(String key,String text, Integer width,Integer height,Integer buttonColor,Integer textColor,String align, String vAlign, Boolean wrap){
		textListItemProperties textListItem = new textListItemProperties(key,text,buttonColor,textColor,width,height,align,vAlign,wrap);
		textListItems.add(textListItem);
		return this;
	}	
	public TableCell getCell(String cellKey){
		return this.cellList.get(cellKey);
	}
	/**
	 * Valid only for addTextField keys and only after the first draw. An unknown key makes getCell
	 * return null, and the chained call then throws NullPointerException.
	 */
	public DUTextField getTextField(String cellKey){
		return this.getCell(cellKey).getContentItem("textItem").getContentText("textField");
	}
	public Rect getRect() {
		return buttonRowRect;
	}
	/**
	 * Relies on the buttonItem and buttonImage names set in createButtons, so it works only for
	 * addButtonImage keys after the first draw.
	 */
	public buttonRow setButtonImage(String cellKey, String imageStr){
		this.getCell(cellKey).getContentItem("buttonItem").getContentImage("buttonImage").setImage(imageStr);
		return this;
	
	}
	public buttonRow outputRect(){
		logging.output("Button Row Rect",buttonRowRect);
		return this;
	}
	/**
	 * Fills the row rectangle only when bgColor is not transparent; drawButtonRow does not call
	 * this.
	 */
	public void drawBackground(Canvas mainCanvas) {
		if(bgColor != Color.TRANSPARENT){
			//draw Bg
			this.canvasItems.drawRectangle(mainCanvas, buttonRowRect, bgColor);
		}
	}
	/**
	 * Outlines all four sides of the row rectangle in red, with no fill.
	 */
	public void drawBorder(Canvas mainCanvas) {
			String[] borderList = {"left", "top", "right", "bottom"};
			this.canvasItems.drawRectangle(mainCanvas,buttonRowRect,Color.TRANSPARENT,Color.RED,new Paint(),borderList);
	}

  public void createButtons() {
		if(adjustLayout){
			// tot tracks the width left out of 100 and is shared by both loops.
			Integer tot = 100;
			buttonList = new HashMap<String,TableCell>();
		  for(int x = 0;x < buttonListItems.size();x++){
		  	buttonListItemProperties buttonListItem = buttonListItems.get(x);
		  	Integer cellWidth = 100;
		  	// Each loop splits 100 by its own item count, rounding down. With 3 buttons each cell
		  	// gets 33, tot falls 100, 67, 34, 1, and the last cell gets 33 + 1 = 34.
		  	if(buttonListItems.size() > 0)cellWidth = 100 / buttonListItems.size();
		  	tot = tot - cellWidth;
		  	//if cells are rounded down, the remainder is added to last cell
		  	if((x+1 == buttonListItems.size()) && (tot > 0))cellWidth = cellWidth + tot;
		  		// Each button cell holds a content item named buttonItem with an Aspect Fit image
		  		// named buttonImage; setButtonImage looks up those names.
		  		TableCell buttonCell = buttonTableRow.addCell(buttonListItem.key,cellWidth,100).setBackgroundColor(buttonListItem.buttonColor,true);
					buttonCell.addContentItem("buttonItem",buttonListItem.widthPercent,buttonListItem.heightPercent)
								.addImage(ctxt, "buttonImage", buttonListItem.imageString, 100, 100, false)
								.setResize("Aspect Fit");
								buttonList.put(buttonListItem.key,buttonCell);
								cellList.put(buttonListItem.key,buttonCell);
		  	
		  }
			// This loop starts from the tot the button loop left. For example, 3 buttons leave 1,
			// and 2 text fields then take tot to -49 and -99, so no text cell gets extra width.
			for(int x = 0;x < textListItems.size();x++){
		  	textListItemProperties textListItem = textListItems.get(x);
		  	Integer cellWidth = 100;
		  	if(textListItems.size() > 0)cellWidth = 100 / textListItems.size();
		  	tot = tot - cellWidth;
		  	//if cells are rounded down, the remainder is added to last cell
		  	if((x+1 == textListItems.size()) && (tot > 0))cellWidth = cellWidth + tot;
		  	logging.output("button message = " + textListItem.message);
		  		// Uses the names textItem and textField that getTextField looks up; outputRect
		  		// logs the cell and item rectangles on the way.
		  		TableCell buttonCell = buttonTableRow.addCell(textListItem.key,cellWidth,100).outputRect().setBackgroundColor(textListItem.buttonColor,true);
					buttonCell.addContentItem("textItem",textListItem.widthPercent,textListItem.heightPercent).outputRect()
								.addText("textField", textListItem.message, textListItem.widthPercent, textListItem.heightPercent, 0,0,textListItem.align,textListItem.vAlign)
								.setTextWrap(textListItem.wrap)
								.setTextColor(textListItem.textColor);
								cellList.put(textListItem.key,buttonCell);
		  	
		  }
			adjustLayout = false;
		}
	}
	/**
	 * Cells are built on the first call only; every call redraws the row.
	 */
	public void drawButtonRow(Canvas mainCanvas) {
		createButtons();
		buttonTableRow.drawRow(mainCanvas);

	}
	class buttonListItemProperties {
		  public String key;
		  public String imageString;
		  public Integer widthPercent;
		  public Integer heightPercent;
		  public Integer buttonColor;
		  
		  /**
		   * The argument order puts color before width and height, unlike addButtonImage, which
		   * passes buttonColor last.
		   */
		  public buttonListItemProperties(String k,String img,Integer color,Integer width,Integer height) {
		    this.key = k;
		    this.imageString = img;
		    this.buttonColor = color;
		    this.heightPercent = height;
		    this.widthPercent = width;
		  }
		}
	class textListItemProperties {
		  public String key;
		  public String message;
		  public Integer widthPercent;
		  public Integer heightPercent;
		  public Integer buttonColor;
		  public String align;
		  public String vAlign;
		  public Integer textColor;
		  public Boolean wrap;
		  
		  /**
		   * The argument order differs from addTextField: colors come before width and height.
		   */
		  public textListItemProperties(String k,String msg,Integer bColor,Integer color,Integer width,Integer height,String ALIGN,String VALIGN,Boolean WRAP) {
		    this.key = k;
		    this.message = msg;
		    this.heightPercent = height;
		    this.widthPercent = width;
		    this.textColor = color;
		    this.align = ALIGN;
		    this.vAlign = VALIGN;
		    this.buttonColor = bColor;
		    this.wrap = WRAP;
		  }
		}
}
