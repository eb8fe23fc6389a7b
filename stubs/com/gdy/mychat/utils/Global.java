// Stand-in for the pull-extend widget's home project (com.gdy.mychat.utils.Global): its holder of the
// application context, which the app reads without setting it.
package com.gdy.mychat.utils;

import android.content.Context;

public class Global {
    /** The running application (android.app.ActivityThread.currentApplication()). */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
