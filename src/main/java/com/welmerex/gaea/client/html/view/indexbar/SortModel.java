package com.welmerex.gaea.client.html.view.indexbar;

import android.graphics.drawable.Drawable;

/**
 * One row of the index bar list: name and phone shown, the letter group it is sorted into
 * ("A".."Z", or "#" for anything else), its icon and the link it opens.
 */
public class SortModel {
    private String name = "";
    private String phone = "";
    private String sortLetters = "#";
    private String showLetters;

    public String icon;
    public String href;
    public String urltype;
    public String filename;
    public String target;

    /** The decoded icon, once loaded. */
    public Drawable localDrawable;
    /** The network icon could not be had. */
    public boolean isNetImageError;
    /** The network icon has been asked for. */
    public boolean imageRequest;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /** The section header text; the sort letter unless another was set. */
    public String getShowLetters() {
        return showLetters != null ? showLetters : sortLetters;
    }

    public void setShowLetters(String showLetters) {
        this.showLetters = showLetters;
    }
}
