package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The index bar element of a page: a searchable list grouped by the first letter of each row's
 * name (pinyin for Chinese), with a letter column to jump between groups. Its look is set through
 * the public fields (colours, pixel sizes, texts) before createLayout builds the list view.
 */
public class IndexbarView extends View {

    // header with the search box
    public boolean isshowheader = true;
    public int header_background_color = Color.rgb(0xee, 0xee, 0xee);
    public int text_border_color = Color.rgb(0xdd, 0xdd, 0xdd);
    public float text_border_size;
    public int text_color = Color.BLACK;
    public int text_background_color = Color.WHITE;
    public String prompt;
    public int text_prompt_color = Color.GRAY;
    public int cancel_text_color = Color.rgb(0x0f, 0xa6, 0xea);
    /** What the search matches: "1" phone, "2" name then phone, anything else name. */
    public String searchType = "0";

    // letter tip shown while the letter column is touched
    public boolean isshowtip = true;
    public float tipWidth;
    public float tipHeight;
    public int tip_color = Color.WHITE;
    public float tip_font_size;
    public int tip_background_color = 0x88000000;

    // footer
    public String footertext;
    public int footer_color = Color.GRAY;
    public float footer_font_size;

    // rows
    public int bgColor_ = Color.WHITE;
    public int backgroundClickColor = Color.rgb(0xdd, 0xdd, 0xdd);
    public int borderSize = 1;
    public int borderColor = Color.rgb(0xdd, 0xdd, 0xdd);
    public int fontColor = Color.BLACK;
    public float fontSize_;
    public int sndFontColor_ = Color.GRAY;
    public float sndFontSize_;
    public boolean isshowsectionheader = true;
    public int section_color = Color.rgb(0x66, 0x66, 0x66);
    public float section_font_size;
    public int section_background_color = Color.rgb(0xf2, 0xf2, 0xf2);

    // row icons
    public boolean isshowicon = true;
    public boolean iconround;
    public int iconWidth;
    public int iconHeight;
    public boolean cached = true;
    public Drawable defaultDrawable;
    public Drawable errorDrawable;
    public Drawable waitingDrawable;

    /** Url type of the row last opened. */
    public String urlType_;

    private final Context context_;
    private SortlistviewRelayout layout_;
    private List<SortModel> data_ = new ArrayList<SortModel>();

    public IndexbarView(Context context, HtmlPage page) {
        super(page);
        context_ = context;
        text_border_size = Utils.changeDipToPx(5);
        tipWidth = Utils.changeDipToPx(80);
        tipHeight = Utils.changeDipToPx(80);
        tip_font_size = Utils.sp2px(30);
        footer_font_size = Utils.sp2px(14);
        fontSize_ = Utils.sp2px(16);
        sndFontSize_ = Utils.sp2px(13);
        section_font_size = Utils.sp2px(14);
        iconWidth = Utils.changeDipToPx(40);
        iconHeight = Utils.changeDipToPx(40);
        prompt = context.getString(R.string.exmobi_indexbar_prompt);
    }

    /** Builds the list view (once) with the current look. */
    public SortlistviewRelayout createLayout() {
        if (layout_ == null) {
            layout_ = new SortlistviewRelayout(context_);
            layout_.initDatasortlistviewRelayout(this);
            layout_.setdata(data_);
        }
        return layout_;
    }

    /**
     * Shows rows: each row without a group gets the one of its name, then the rows are sorted by
     * group and name.
     */
    public void setData(List<SortModel> rows) {
        List<SortModel> sorted = new ArrayList<SortModel>(rows);
        CharacterParser parser = CharacterParser.getInstance();
        for (SortModel row : sorted) {
            if (row.getSortLetters() == null || "#".equals(row.getSortLetters())) {
                row.setSortLetters(parser.getSortLetter(row.getName()));
            }
        }
        Collections.sort(sorted, new PinyinComparator());
        data_ = sorted;
        if (layout_ != null) {
            layout_.setdata(data_);
        }
    }

    /** The groups of the rows, in list order, each once. */
    public List<String> getSectionLetters() {
        List<String> letters = new ArrayList<String>();
        for (SortModel row : data_) {
            if (!letters.contains(row.getSortLetters())) {
                letters.add(row.getSortLetters());
            }
        }
        return letters;
    }

    @Override
    public void onNetImageLoaded(String mark, String path) {
        for (SortModel row : data_) {
            if (mark.equals(row.icon)) {
                Drawable drawable = null;
                if (path != null) {
                    if (iconround) {
                        Bitmap bitmap = FileUtils.getBitmap(path, context_);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(context_.getResources(),
                                    DrawableUtil.toRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight()));
                        }
                    } else {
                        drawable = FileUtils.getDrawable(path, context_);
                    }
                }
                row.localDrawable = drawable;
                row.isNetImageError = drawable == null;
            }
        }
        if (layout_ != null && layout_.adapter != null) {
            layout_.adapter.notifyDataSetChanged();
        }
    }
}
