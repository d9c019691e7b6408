/*
 * Renders a sample page through SinglePageLayout and saves it as a picture without asserting
 * anything, so the test fails only when a builder call throws. Each add call returns the part it
 * made, and the chained calls fill that part. The layout is drawn into a bitmap once, by
 * getBitmap, at the end.
 */
package com.renvenex.imaging.customLayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.renvenex.imaging.customLayout.Template.TemplateView;
import com.renvenex.liveViewGallery.testHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds one 220x176 page with the layout helpers: a template with a header, a main text and a
 * footer of an image button and a text field, a popup holding a progress bar, and a modal dialog
 * over them; writes it to target/screens/layout.png.
 * mvn -B -q test -Dtest=LayoutExample
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutExample {

	@Test
	public void run() throws Exception {
		Context ctxt = RuntimeEnvironment.getApplication();
		SinglePageLayout page = new SinglePageLayout(new Rect(0, 0, 220, 176), ctxt);

		TemplateView template = page.addTemplate("main");
		template.addHeader(100, 12).setLeftText("Gallery");
		template.addMainContentText(90, 25).setMessage("Main content").setTextColor(Color.BLACK);
		template.addFooter(100, 18)
				.addButtonImage("play", "drawable:playbutton", 90, 90, Color.DKGRAY)
				.addTextField("close", "Close", 90, 90, Color.BLUE, Color.WHITE, "center", "middle", false);

		page.addPopup("loading", 90, 12, 0, 0, "center", "bottom")
				.addContentItem("progress", 90, 70)
				.addProgressBar(ctxt, "bar", "basic", 40, 100, 100, 100, 0, 0, "center", "middle");

		// setModalShown returns the dialog itself, which lets its content be added on the next
		// line.
		ModalDialog dialog = page.addModalTemplate("dialog", 50, 12, 0, 76, "center", "top").setModalShown();
		dialog.addContentItem("message", 100, 100, 0, 0, "center", "middle")
				.addText("text", "Saved", 80, 80, 0, 0, "center", "middle");

		testHost.saveScreen(page.getBitmap(), "layout");
	}
}
