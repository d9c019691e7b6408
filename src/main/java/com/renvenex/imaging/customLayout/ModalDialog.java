/*
 * Builds a modal dialog that sits in a rectangle inside a full-page rectangle and owns content
 * items and template views stored by key. addContentItem places items by percentages of the dialog
 * rectangle, while addTemplate gives a view the whole dialog rectangle. drawModal draws only while
 * the visible flag is set: first a border-framed overlay across the whole page, then the dialog
 * background, then every content item, then every template view. Each later layer paints over the
 * earlier ones.
 */
package com.renvenex.imaging.customLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.customLayout.Template.TemplateView;
import com.renvenex.imaging.imageConversions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ModalDialog {
	
	   private Integer headerBgColor = Color.DKGRAY;
	   private Integer bgColor = Color.LTGRAY;
	   
	   private Integer borderColor = Color.BLACK;
	   
	   /**
	    * A semi-opaque grey overlay, with alpha 220 of 255.
	    */
	   private Integer overlayColor = Color.argb( 220, 100, 100, 100 );
	   private Integer overlayAlpha = 15;
	   private String headerString = "Header";
	   
	   /**
	    * Both maps are HashMaps, so adding an existing key replaces the earlier entry, and the
	    * drawing order within each map is not specified.
	    */
	   public Map<String, contentItem> contentItemList = new HashMap<String, contentItem>();
	   public Map<String, TemplateView> TemplateViewList = new HashMap<String, TemplateView>();

	   private Boolean isModalVisible = false;
	   private String contentString = "";
	   
	   
	   Paint myPaint = new Paint();
	    
	
	   canvasItems canvasItems = new canvasItems();
	   imageConversions imageConversions = new imageConversions();
	   
	   /**
		 * Rect object to store the coordinates 
		 */
	   private Rect modalDialogRect;
	   
	   private Rect totalRect;
	   
	   Context ctxt;
	   
	   
	   Table table;
	   
	   TableRow headerRow;
	   
	   TableRow contentRow;
	   
	   TableRow buttonRow;
	   
	   contentItem mainContentItem;
	   
	   public ModalDialog () {}
	   
	   public ModalDialog(String key, Rect rect, Rect totalRect, Context ctxt) {
		   this.modalDialogRect = rect;
		   this.totalRect = totalRect;
		   this.ctxt = ctxt;
	   }

	/**
	 * Positions are percentages of the dialog rectangle. For example, a dialog at
	 * (100,100,300,300) with width 50, height 25, left 0, top 0, align "center" and vAlign "top"
	 * gives a cell 100 by 50. Left becomes 100 + (200/2 - 100/2) = 150 and top stays 100, giving
	 * (150,100,250,150). The same rectangle is passed to both rectangle arguments of contentItem.
	 */
	public contentItem addContentItem(String key, Integer widthPercent, Integer heightPercent, Integer leftPercent, Integer topPercent, String align, String vAlign) {

		Rect contentItemRect = imageConversions.getDisplayRect(modalDialogRect, widthPercent, heightPercent, leftPercent, topPercent, align, vAlign);

		contentItem mContentItem = new contentItem(key, contentItemRect, contentItemRect );
		contentItemList.put(key, mContentItem);


		return mContentItem;
	}
		
	/**
	 * The template view covers the whole dialog rectangle. A template added with an existing key
	 * replaces the earlier one.
	 */
	public TemplateView addTemplate(String key ) {

		TemplateView mTemplateItem = new TemplateView(key, modalDialogRect, ctxt );
		TemplateViewList.put(key, mTemplateItem);

		return mTemplateItem;
	}
	
	   
	   public ModalDialog setBackgroundColor(Integer bgColor) {
		   this.bgColor = bgColor;
		   return this;
	   }
	   
	   
	   public ModalDialog setModalShown() {
		   this.isModalVisible = true;
		   return this;
	   }
	   
	   public ModalDialog setModalHidden() {
		   this.isModalVisible = false;
		   return this;
	   }
	   
	   public Boolean isModalShown() {
		   return this.isModalVisible;
	   }
	   
	   public ModalDialog setContentString(String contentString) { 
			this.contentString = contentString;
			return this;
		}
		
		public TableRow getContentRow () {
			return this.contentRow;
		}
	
		public TableRow getButtonRow () {
			return this.buttonRow;
		}
		
		/**
		 * Forces a fill style and full alpha on the shared paint before use, because
		 * drawOverlayBackground changes the same Paint object.
		 */
		public void drawBackground(Canvas mainCanvas) {
	    	
			
		
			if (bgColor != 0 ) {  // This means we actually have a color
				myPaint.setStyle(Paint.Style.FILL);
				myPaint.setAlpha(255);
				//Main Background
				
				String[] borderList = {"left", "top", "right", "bottom"};
		
				canvasItems.drawRectangle(mainCanvas, modalDialogRect, bgColor, borderColor,  myPaint, borderList );		
				
			}
			
			
		}
	
		
		/**
		 * Covers totalRect, meaning the whole page rather than just the dialog, so everything
		 * drawn earlier is dimmed behind the dialog.
		 */
		public void drawOverlayBackground(Canvas mainCanvas) {
	    	
		
			if (overlayColor != 0 ) {  // This means we actually have a color
				myPaint.setStyle(Paint.Style.FILL);
				myPaint.setAlpha(255);
				
				String[] borderList = {"left", "top", "right", "bottom"};
		
				canvasItems.drawRectangle(mainCanvas, totalRect, overlayColor, borderColor,  myPaint, borderList );		
				
			}
			
			
		}
		
		   
	   /**
	    * Does nothing while the modal is hidden. The order is overlay, dialog background, content
	    * items, then templates, and each layer paints over the one before.
	    */
	   public ModalDialog drawModal(Canvas mainCanvas  ) {
		   
		   if (isModalVisible) {
			   drawOverlayBackground(mainCanvas);
			   drawBackground(mainCanvas);
			   
			   
			   Iterator<Entry<String, contentItem>> iterator = this.contentItemList.entrySet().iterator(); 

			   while (iterator.hasNext()) {
			      Map.Entry<String, contentItem> mapElement = iterator.next();
					contentItem value = mapElement.getValue();
					value.drawContentItem(mainCanvas);
			   }
			   
			   Iterator<Entry<String, TemplateView>> iterator2 = this.TemplateViewList.entrySet().iterator(); 

			   while (iterator2.hasNext()) {
			      Map.Entry<String, TemplateView> mapElement = iterator2.next();
					TemplateView value = mapElement.getValue();
					value.drawTemplateView(mainCanvas);
			   }
			   

		   }
		   return this;
	   }


}
