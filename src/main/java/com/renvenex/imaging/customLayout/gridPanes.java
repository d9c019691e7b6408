/*
 * Lays out a sequence of image locations as equally sized tiles, grouped into numbered panes that
 * each fill a parent rect. addFSImage computes each tile's rect from the previous one. It places
 * tiles left to right, wraps to a new row beneath, and starts a new pane at the grid origin when
 * neither another column nor another row fits. drawPanes then loads each stored image with the
 * saved context and draws it aspect-fit into its tile, pane by pane.
 */
package com.renvenex.imaging.customLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.renvenex.imaging.canvasItems;
import com.renvenex.util.logging;

import java.util.ArrayList;
import java.util.HashMap;

public class gridPanes {

    public Integer WIDTH = 100;
    public Integer HEIGHT = 100;

    private Rect gridItemRect;
    private Rect parentRect;

    /**
     * Null until the first image is added; each call to addFSImage places its tile relative to
     * this rect.
     */
    private Rect lastPaneItemRect;

    private Context ctxt;

    private ArrayList<String> paneImages = new ArrayList<String>();
    /**
     * Keys run 0, 1, 2 with no gaps, because currentPaneInt only ever grows by one; drawPanes
     * relies on this by looking up keys 0 to size minus 1.
     */
    private HashMap<Integer,ArrayList<paneItem>> panes = new HashMap<Integer,ArrayList<paneItem>>();

    private Integer currentPaneInt = 0;

    private canvasItems canvasItems = new canvasItems();

    private class paneItem {
        public String imageLocation;
        public Rect imgRect;
        public paneItem(String img, Rect rect){
            this.imageLocation = img;
            this.imgRect = rect;
        }
    }

    public gridPanes(){}

    /**
     * gridItemRect gives the first tile's position and the size of every tile; parentRect bounds
     * where further tiles may go.
     */
    public gridPanes(Context ctxt, String skey, Rect cItemRect, Rect parentRect) {

        gridItemRect = cItemRect;
        this.parentRect = parentRect;
        this.ctxt = ctxt;
    }

    public gridPanes addFSImage(String imgLocation){

        /*
        ** Calc the rect for this element.
         */

        Rect paneItemRect;

        // Example with tile (0,0,100,100) and parent (0,0,250,250): tiles go to x 0 and 100, the
        // third wraps to (0,100,100,200), the fourth goes to (100,100,200,200), and the fifth
        // overflows both ways and opens pane 1 at (0,0,100,100).
        if(lastPaneItemRect == null) {
            paneItemRect = new Rect(this.gridItemRect.left, this.gridItemRect.top, this.gridItemRect.right, this.gridItemRect.bottom);
        }else if((lastPaneItemRect.right+gridItemRect.width()) > this.parentRect.right && ((lastPaneItemRect.bottom)+this.gridItemRect.height()) > this.parentRect.bottom) {
            paneItemRect = new Rect(gridItemRect.left, gridItemRect.top, this.gridItemRect.right, this.gridItemRect.bottom);
            this.currentPaneInt++;
        }else if((lastPaneItemRect.right+gridItemRect.width()) > this.parentRect.right){
            // The new row starts at the grid's left edge, directly below the last tile.
            paneItemRect = new Rect(gridItemRect.left, lastPaneItemRect.bottom, gridItemRect.left + gridItemRect.width(), lastPaneItemRect.bottom + gridItemRect.height());
        }else{
            /*
            ** Let's just calc a rect for this item from the lastPaneItemRect.
             */

            paneItemRect = new Rect(lastPaneItemRect.right, lastPaneItemRect.top, lastPaneItemRect.right + gridItemRect.width(), lastPaneItemRect.top + gridItemRect.height());
        }

        paneItem newItem = new paneItem(imgLocation, paneItemRect);

        ArrayList<paneItem> panePicArray;

        // The first tile of a pane creates its list; later tiles append to the stored list.
        if (!panes.containsKey(currentPaneInt)) {
            panePicArray = new ArrayList<paneItem>();
        } else{
            panePicArray = panes.get(currentPaneInt);
        }

        panePicArray.add(newItem);

        panes.put(currentPaneInt, panePicArray);

        lastPaneItemRect = paneItemRect;

        return this;
    }

    public void drawPanes(Canvas canvas) {

        logging.output("drawing pane!");

        /*
        ** Let's loop through our panes.
        ** Grab each item in the pane and draw it into its rect.
         */

        for(int x = 0; x < panes.size(); x++) {

            ArrayList<paneItem> panePicArray = panes.get(x);

             for(int y = 0; y < panePicArray.size(); y++){

                 paneItem item = panePicArray.get(y);

                 logging.output("Drawing pane Item = " + item.imageLocation);

                 logging.output("paneitemrect = ", item.imgRect);

                 // The bitmap is loaded from its location string on every draw, with nothing
                 // cached between calls.
                 Bitmap bmp = canvasItems.getBMPFromString(ctxt, item.imageLocation);

                 canvasItems.addImage(canvas, bmp, item.imgRect, 0F, "Aspect Fit", "center", "middle");
             }
        }
    }
}
