/*
 * Puts together one page image from a grid table, template views, popups and modal dialogs, all
 * placed inside the page rectangle. Popups and modals are positioned by percentages of that
 * rectangle, and templates get the whole rectangle. getBitmap builds a new RGB_565 bitmap on every
 * call and draws the table, then templates, then popups, then modals, so modals end up on top of
 * everything else. Each kind is kept in a HashMap by key, so the draw order within one kind is not
 * specified.
 */
package com.renvenex.imaging.customLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.renvenex.imaging.canvasItems;
import com.renvenex.imaging.customLayout.Template.TemplateView;
import com.renvenex.imaging.imageConversions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SinglePageLayout  {
	private canvasItems canvFuncs = new canvasItems();
	
    public Integer HEADERHEIGHTPERCENT = 14;
    public float HEADER_HEIGHT = 10f;
    public Integer CONTENT_TOP = 0;
    public Integer CONTENT_LEFT = 0;

    public Map<String, popup> popupList = new HashMap<String, popup>();
    public Map<String, ModalDialog> modalTemplateList = new HashMap<String, ModalDialog>();
    public Map<String, TemplateView> TemplateViewList = new HashMap<String, TemplateView>();
    private imageConversions imageConversions = new imageConversions();
	
	

	Canvas globalCanvas;
	Bitmap globalBitmap;
    
	
	public Rect singlePageLayoutRect;
	
	Context ctxt;
	
	/**
	 * Table to help position all other objects on the page.
	 */
	public Table table;
	
	public SinglePageLayout () {
		
	}
	
	/**
	 * The table and the page rectangle used by every add method and by createBlankPage are set
	 * only here, so the no-argument constructor leaves an object that cannot draw.
	 */
	public SinglePageLayout (Rect _singlePageLayout, Context _ctxt) {
		singlePageLayoutRect = _singlePageLayout;
		
		/**
		 * This table is hidden and used to position all items on the page
		 */
		table = new Table("", singlePageLayoutRect );
	
		ctxt = _ctxt;
	}
	
/**
 * For example, a page at (0,0,800,600) with width 50, height 50, left 0, top 0, "center" and
 * "middle" gives a cell 400 by 300. It is shifted by 200 and 150, giving (200,150,600,450).
 * Reusing a key replaces the earlier popup.
 */
public popup addPopup(String key, Integer widthPercent, Integer heightPercent, Integer leftPercent, Integer topPercent, String align, String vAlign) {
		
		Rect popupRect = imageConversions.getDisplayRect(singlePageLayoutRect, widthPercent, heightPercent, leftPercent, topPercent, align, vAlign);
		
		popup newPopup = new popup(key, popupRect);
		popupList.put(key, newPopup);
	
		return newPopup;
	}
	
	/**
	 * Uses the same percentage placement as addPopup, and also gives the dialog the whole page
	 * rectangle so its overlay can dim the full page.
	 */
	public ModalDialog addModalTemplate(String key, Integer widthPercent, Integer heightPercent, Integer leftPercent, Integer topPercent, String align, String vAlign) {
		Rect popupRect = imageConversions.getDisplayRect(singlePageLayoutRect, widthPercent, heightPercent, leftPercent, topPercent, align, vAlign);

		ModalDialog newTemplateModalRef = new ModalDialog(key, popupRect, singlePageLayoutRect, ctxt );
		modalTemplateList.put(key, newTemplateModalRef);
		
		return newTemplateModalRef;
	}

	/**
	 * The template spans the whole page rectangle.
	 */
	public TemplateView addTemplate( String key ) {
		TemplateView newTemplate = new TemplateView(key, singlePageLayoutRect, ctxt );
		TemplateViewList.put(key, newTemplate);
		
		return newTemplate;
	}
	
	/**
	 * Removing a key that is not in the map leaves the map unchanged.
	 */
	public void removePopup( String key) {
		popupList.remove(key);
	}
	
	/**
	 * RGB_565 has no alpha channel, so translucent fills such as the modal overlay blend into what
	 * is already drawn instead of leaving see-through pixels. The table gets the new canvas each
	 * time.
	 */
	public void createBlankPage() {
        Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
	
		globalBitmap = Bitmap.createBitmap( singlePageLayoutRect.width(), singlePageLayoutRect.height(), BITMAP_CONFIG );
		globalBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
	    globalCanvas = new Canvas(globalBitmap);
		table.setCanvas(globalCanvas);
		
	}
	
		/**
		 * Each call starts a new blank bitmap and redraws every layer, so the result always
		 * reflects the current contents of the maps.
		 */
		public Bitmap getBitmap () { 
			createBlankPage();
			table.drawTable(globalCanvas);
		
		Iterator<Entry<String, TemplateView>> iterator = this.TemplateViewList.entrySet().iterator(); 
		
		while (iterator.hasNext()) {
		      Map.Entry<String, TemplateView> mapElement = iterator.next();
				TemplateView value = mapElement.getValue();
				value.drawTemplateView(globalCanvas);
		}
		 
		Iterator<Entry<String, popup>> iterator3 = this.popupList.entrySet().iterator(); 
		 

		 while (iterator3.hasNext()) {
		  	Map.Entry<String, popup> mapElement = iterator3.next();
			popup value = mapElement.getValue();
			value.drawPopup(globalCanvas);
		}
		 	
		 
		 // Modals are drawn last so they sit above all other layers. Hidden modals draw nothing.
		 Iterator<Entry<String, ModalDialog>> iterator2 = this.modalTemplateList.entrySet().iterator(); 

		 while (iterator2.hasNext()) {
			  	Map.Entry<String, ModalDialog> mapElement = iterator2.next();
				ModalDialog value = mapElement.getValue();
				value.drawModal(globalCanvas);
		} 
		
		return globalBitmap;

			
	}
	
}
