package com.welmerex.gaea.client.html.model;

/**
 * A link of a page element: the address, how it is fetched (urltype), the file name it is saved
 * under and where it opens (TARGET_SELF or TARGET_BLANK).
 */
public class AttributeLink {
    public static final int TARGET_SELF = 0;
    public static final int TARGET_BLANK = 1;

    public String href_;
    public String urlType_;
    public String fileName_;
    public int target_;

    public AttributeLink(String href, String urlType, String fileName, int target) {
        href_ = href;
        urlType_ = urlType;
        fileName_ = fileName;
        target_ = target;
    }

    @Override
    public String toString() {
        return "AttributeLink{" + href_ + ", type " + urlType_ + ", file " + fileName_ + ", target " + target_ + '}';
    }
}
