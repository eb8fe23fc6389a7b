package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script's window object: the page that the script runs in.
 */
public class JSWindowValue extends ScriptableObject {

    private static final long serialVersionUID = 1L;

    private HtmlPage page_;

    public JSWindowValue(HtmlPage page) {
        page_ = page;
    }

    public HtmlPage getPageWindow() {
        return page_;
    }

    @Override
    public String getClassName() {
        return "Window";
    }
}
