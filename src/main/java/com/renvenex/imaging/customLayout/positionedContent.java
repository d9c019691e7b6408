/*
 * Stores a width, a height and an optional canvas. addContent only writes log lines: one when
 * center alignment is requested and another if no canvas has been set.
 */
package com.renvenex.imaging.customLayout;

import android.graphics.Canvas;

import com.renvenex.imaging.canvasItems;
import com.renvenex.util.logging;

public class positionedContent {

    private Integer WIDTH = 50;
    private Integer HEIGHT = 50;

    private logging logger = new logging("positionedContent");
    private canvasItems canvasItems = new canvasItems();

    Canvas globalCanvas;

    public positionedContent() {

    }

    /**
     * Replaces the 50 by 50 defaults.
     */
    public positionedContent(Integer WIDTH, Integer HEIGHT) {

        this.WIDTH = WIDTH;
        this.HEIGHT = HEIGHT;
    }

    public void setCanvas(Canvas canvas) {

        this.globalCanvas = canvas;

    }

    public void addContent(String context, String align, Integer marginTop, Integer padding) {

        // Calling equals on align throws NullPointerException if align is null.
        if (align.equals("center")) {
            logging.output("in center");

            if (globalCanvas == null) {
                logging.output("CANVAS IS NULL!!");
            }
        }

    }

    public void addPositionedContent() {

    }

}
