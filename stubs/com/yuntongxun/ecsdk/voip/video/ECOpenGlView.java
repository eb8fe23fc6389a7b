// Stand-in for the Yuntongxun ECSDK (not served by any registry): the GL view the SDK renders call
// video into. This stand-in renders nothing: it is a plain GLSurfaceView.
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class ECOpenGlView extends GLSurfaceView {

    public ECOpenGlView(Context context) {
        super(context);
    }

    public ECOpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
