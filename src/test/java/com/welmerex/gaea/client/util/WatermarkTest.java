/*
 * Checks that GaeaMain adds a watermark view over its content when the static WATER_MASK_TEXT is
 * not empty, and adds none when it is. Each case builds its own page after setting the text, and
 * tearDown empties the text again so later tests start without a watermark.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.GaeaMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watermark with the user's name lies over an engine page once the user is known. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {

    @After
    public void tearDown() {
        // Resets the static text so pages built in later tests carry no watermark.
        GaeaMain.WATER_MASK_TEXT = "";
    }

    /**
     * Builds a GaeaMain for app id crm through the full lifecycle and returns the
     * android.R.id.content frame, whose children are the page layout and, when present, the
     * watermark layer.
     */
    private static ViewGroup pageContent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaeaMain.class);
        intent.putExtra(GaeaMain.EXTRA_APPID, "crm");
        GaeaMain page = Robolectric.buildActivity(GaeaMain.class, intent).setup().get();
        return page.findViewById(android.R.id.content);
    }

    @Test
    public void userPageCarriesAScreenSizedWatermarkLayer() {
        // With empty text the frame holds only the page layout.
        assertEquals("no user, no layer", 1, pageContent().getChildCount());

        GaeaMain.WATER_MASK_TEXT = "Amy amy01";
        ViewGroup content = pageContent();
        assertEquals(2, content.getChildCount());
        View layer = content.getChildAt(1);
        Bitmap mark = ((BitmapDrawable) layer.getBackground()).getBitmap();
        // The bitmap is sized to the whole screen, not to the view, while the layer itself fills
        // its parent.
        assertEquals(Utils.getScreenWidth(), mark.getWidth());
        assertEquals(Utils.getScreenHeight(), mark.getHeight());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layer.getLayoutParams().height);
        // The bitmap must have an alpha channel so the page stays visible under it.
        assertTrue(mark.hasAlpha());
    }
}
