package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a page is shown in. When the engine's own keyboard comes up or goes away it tells the
 * screen its new size, and the screen takes that height so the page stays above the keyboard.
 */
public class ScreenView extends FrameLayout {

    public ScreenView(Context context) {
        super(context);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (params != null && params.height != h) {
            params.height = h;
            setLayoutParams(params);
        }
    }
}
