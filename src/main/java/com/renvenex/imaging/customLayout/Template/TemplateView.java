/*
 * Builds a screen layout as one Table over the given rectangle. Each add method creates a TableRow
 * in mainTable and keeps a handle to what it built. The header is wrapped in a headerTemplate and
 * the footer in a buttonRow. drawTemplateView draws those two through their own draw methods and
 * draws the content through contentTableRow. The three-argument constructor must run first, since
 * every add method calls mainTable. Each content method replaces contentTableRow, so only the most
 * recently added content row is drawn.
 */
package com.renvenex.imaging.customLayout.Template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.renvenex.imaging.DUTextField;
import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.customLayout.Image;
import com.renvenex.imaging.customLayout.Table;
import com.renvenex.imaging.customLayout.TableCell;
import com.renvenex.imaging.customLayout.TableRow;
import com.renvenex.imaging.customLayout.contentItem;
import com.renvenex.imaging.customLayout.gridPanes;
import com.renvenex.imaging.imageConversions;
import com.renvenex.util.logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TemplateView {
	private Rect templateRect;
	private Context ctxt;
	public Table mainTable;
	private Boolean adjustLayout = true;

	/**
	 * Set by addHeader; while null, drawTemplateView draws no header.
	 */
	public headerTemplate headerRow = null;
    private Integer headerHeightPercent = 0;
    private Integer headerWidthPercent = 0;
    private TableRow headerTableRow;
    /**
     * Overwritten by every content add method and nulled by clearContentRow; it decides which
     * content row gets drawn.
     */
    public TableRow contentTableRow;

    public DUTextField mainContentTextField = null;
    private Integer contentWidthPercent = 0;
    private Integer contentHeightPercent = 0;
    /**
     * These maps use fixed keys, or the row count for contentRowList, so repeated calls of one add
     * method replace the same entry.
     */
    public Map<String,Image> contentImageList = new HashMap<String,Image>();
    public Map<String,DUTextField> contentTextFieldList = new HashMap<String,DUTextField>();
    public Map<String, TableRow> contentRowList = new HashMap<String,TableRow>();
  	public Map<String, gridPanes> gridPanesList = new HashMap<String,gridPanes>();
	/**
	 * Set by addFooter; while null, no footer is drawn.
	 */
	public buttonRow footerRow = null;
    private TableRow footerTableRow;
    private Integer totalHeightPercent = 100;
    private Integer footerWidthPercent = 0;
    private Integer footerHeightPercent = 0;

    
    private imageConversions imageConversions = new imageConversions();
	private canvasItems canvasItems = new canvasItems();
    private contentItem mainContentItem;

	public TemplateView() {
	}
	/**
	 * Stores the context used by the header, grid and footer builders and creates mainTable, named
	 * "table", over rect.
	 */
	public TemplateView(String templateID,Rect rect,Context ctxt) {
		this.templateRect = rect;
		this.ctxt = ctxt;
		mainTable = new Table("table",templateRect);
	}
	public headerTemplate addHeader(Integer widthPercent,Integer heightPercent){
        // The header row gets a dark gray background, and headerTemplate reads its rectangle from
        // this row, so the row must exist before the wrapper is built.
        headerTableRow = mainTable.addRow("header",widthPercent,heightPercent,0,0).setBackgroundColor(Color.DKGRAY,true);
        headerRow = new headerTemplate(ctxt,headerTableRow);
        return headerRow;
        
        
	}
	public DUTextField addMainContentText(Integer widthPercent,Integer heightPercent	){
        // The row always spans width 100; widthPercent and heightPercent size the text inside the
        // single cell and content item instead.
        contentTableRow = mainTable.addRow("content",100,heightPercent,0,0);
        mainContentTextField = contentTableRow.addCell("contentCell", 100, 100).addContentItem("contentItem",100,100)
							.addText("contentString","Content",widthPercent,heightPercent,0,0,"center","middle");
		  contentTextFieldList.put("contentText",mainContentTextField);
      return mainContentTextField;
		
	}
	public Image addMainContentImage(Context ctxt, String imageString, Integer widthPercent, Integer heightPercent, Boolean loadImage){
			// Borders are switched on for the row, the cell and the content item, and the image
			// fills its item at 100 by 100 with Aspect Fit resizing.
			contentTableRow = mainTable.addRow("content",100,heightPercent,0,0).setDrawBorder(true);
			Image contentImage = contentTableRow.addCell("contentCell", 100, 100).setDrawBorder(true).addContentItem("contentItem",100,100).setDrawBorder(true)
					.addImage(ctxt,"contentImage",imageString,100,100,false).setResize("Aspect Fit");
			contentImageList.put("contentImage",contentImage);	
			return contentImage;							
	}
	public TableRow addMainContentRowPlain(String message,Integer widthPercent, Integer heightPercent, Integer padding){
		// The row name and the map key both come from the map size before the put, so with two
		// rows stored the new row is named and keyed "2".
		contentTableRow = mainTable.addRow(""+contentRowList.size(),100,heightPercent,0,0);
		// Padding is taken off both top and bottom of the text height: padding 10 gives 100 - 20 =
		// 80.
		mainContentTextField = contentTableRow.addCell("contentCell", 100, 100).addContentItem("contentItem",100,100)
										.addText("contentString",message,widthPercent,100 - (padding*2),0,0,"center","middle");
		contentRowList.put(""+contentRowList.size(),contentTableRow);  
		return contentTableRow;
	}
	public TableCell addMainContentGridCellwImageWallandText(String title, ArrayList<String> imageWall,Integer widthPercent, Integer heightPercent, Integer padding){
		// The row name uses contentRowList.size(), but this row is never put into contentRowList.
		contentTableRow = mainTable.addRow(""+contentRowList.size(),widthPercent,heightPercent,0,0);
		TableCell contentCell = contentTableRow.addCell("contentCell", 100, 100);
		gridPanes gridPane = contentCell.addGridPanes(ctxt,"contentGrid",widthPercent,heightPercent);
		logging.output("adding Grid Row!!");
		//only the first image of the list is added
		// Only index 0 is read, and an empty list adds no image.
		if(imageWall.size() > 0){
			String imageLocation = "fs:"+imageWall.get(0);
			logging.output("ADDING IMAGE "+imageLocation);
			gridPane.addFSImage(imageLocation);
		}
		// Fixed key, so only the latest grid pane stays in the map; the cell is returned so the
		// caller can change it further.
		gridPanesList.put("contentGridPane",gridPane);
		return contentCell;
}
	/**
	 * Only this view's tracking is reset, and drawTemplateView then skips content; mainTable is
	 * not touched, and numbering in addMainContentRowPlain restarts at 0.
	 */
	public void clearContentRow(){
    	contentRowList = new HashMap<String, TableRow>();
    	contentTableRow = null;
	}
	public buttonRow addFooter(Integer widthPercent, Integer heightPercent){
		// The buttonRow fills the whole footer row; buttons and text fields are queued on the
		// returned object and become cells on its first draw.
		footerTableRow = mainTable.addRow("footerRow",widthPercent,heightPercent,0,0);
		footerRow = footerTableRow.addButtonRow(ctxt,"buttonRow",100,100);
		return footerRow;
	}
	/**
	 * Logs the template rectangle and returns this so calls can be chained.
	 */
	public TemplateView outputRect(){
		logging.output("Table Cell Rect",templateRect);
		return this;
	}
	public void createItems(){
		if(adjustLayout){
			if(headerHeightPercent > 0){
				headerWidthPercent.intValue();
			}
		}
	}
	/**
	 * Draws header, content and footer in that order, so later parts paint over earlier ones where
	 * they overlap; each part is skipped while its field is null.
	 */
	public void drawTemplateView(Canvas mainCanvas){
		if(headerRow != null){
			headerRow.drawHeader(mainCanvas);
		}
		//draw content
		if(contentTableRow != null){
			contentTableRow.drawRow(mainCanvas);
		}
		//draw footer
		if(footerRow != null){
			footerRow.drawButtonRow(mainCanvas);
		}
	}
}
