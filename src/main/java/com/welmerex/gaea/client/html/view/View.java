package com.welmerex.gaea.client.html.view;

import android.util.SparseArray;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;

/**
 * An element of an engine page: it belongs to a page, keeps its attributes by number and builds
 * the links its content points to. Elements that fetch network images get them back through
 * onNetImageLoaded.
 */
public abstract class View {

    /** Attribute number of a link's url type. */
    public static final int ATTR_URLTYPE = 287;
    /** Attribute number of a link's file name. */
    public static final int ATTR_FILENAME = 357;

    protected HtmlPage page_;
    private final Attributes attributes_ = new Attributes();

    protected View(HtmlPage page) {
        page_ = page;
    }

    public HtmlPage getPage() {
        return page_;
    }

    public Attributes getAttributes() {
        return attributes_;
    }

    /**
     * Whether url names a file on the device rather than a network address: "http://",
     * "https://" and "directurl:" addresses are not local.
     */
    public static boolean isUrlLocal(String url) {
        String lower = url.toLowerCase();
        return !(lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("directurl:"));
    }

    /** The link to href, or null when there is no address to go to. */
    public AttributeLink getAttributeLink(String href, String urlType, String fileName, int target) {
        if (href == null || href.length() == 0) {
            return null;
        }
        return new AttributeLink(href, urlType, fileName, target);
    }

    /**
     * An image this element asked for (mark is the address it asked with) has been downloaded to
     * path, or could not be (path null).
     */
    public abstract void onNetImageLoaded(String mark, String path);

    /** Attribute values of an element, by attribute number. */
    public static class Attributes {
        private final SparseArray<String> values_ = new SparseArray<String>();

        public void setAttribute(int key, String value) {
            values_.put(key, value);
        }

        public String getAttribute(int key) {
            return values_.get(key);
        }
    }
}
