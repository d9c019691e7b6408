/*
 * Both constructors are empty, so a RowTemplate keeps no context or rectangle.
 */
package com.renvenex.imaging.customLayout.Template;

import android.content.Context;
import android.graphics.Rect;

public class RowTemplate {
    public RowTemplate() {

    }

    public RowTemplate(Context ctxt,Rect layoutRect){
    }
}
