package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Base of the script objects a page creates (such as DB): they belong to the page's window, and
 * are told when the page goes away so they can free what they hold.
 */
public abstract class JSBaseValue extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    public JSWindowValue glob_;

    /** The page is gone; the object lets go of its window. */
    public void onDestroy() {
        glob_ = null;
    }
}
