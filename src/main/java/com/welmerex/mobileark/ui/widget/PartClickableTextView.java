/*
 * Shows a short item made of a first name, an optional joining text with a second name, and
 * content, and reports taps on each part through OnPartClickListener. It works in two ways.
 * setText with four strings fills four separate text views, while getSpannable builds one styled
 * string with clickable regions that setText(SpannableString) places into the content view alone.
 * getSpannable also turns @mentions of the given users into clickable spans and covers the gaps
 * between them with spans that report content taps. Every tap handler checks the listener when the
 * tap happens, so the listener may be set before or after the text.
 */
package com.welmerex.mobileark.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.ui.widget.circleat.ClickAtUserSpan;
import com.welmerex.mobileark.ui.widget.circleat.SpanAtUserCallBack;
import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartClickableTextView extends RelativeLayout {

    private TextView firstTV;
    private TextView firstIntervalTV;
    private TextView secondTV;
    private TextView contentTV;
    private OnPartClickListener onPartClickListener;

    public PartClickableTextView(Context context) {
        super(context);
        initView(context);
    }

    public PartClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PartClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnPartClickListener(OnPartClickListener l) {
        this.onPartClickListener = l;
    }

    /**
     * Inflates the layout into this view itself so the four lookups find its children; every
     * constructor calls it, and the fields stay null until it runs.
     */
    public void initView(Context context) {
        inflate(context, R.layout.mobark_widget_part_clickable_textview, this);
        firstTV = (TextView) findViewById(R.id.mobark_first_textview);
        firstIntervalTV = (TextView) findViewById(R.id.mobark_first_interval);
        secondTV = (TextView) findViewById(R.id.mobark_second_textview);
        contentTV = (TextView) findViewById(R.id.mobark_content_textview);
    }

    /**
     * 设置内容
     *
     * @param firstText    前面第一个文字
     * @param secondText   前面第二个文字
     * @param content      内容
     */
    public void setText(String firstText, String intervalText, String secondText, String content) {
        // The content view always gets the full concatenation starting with the names, whether or
        // not the separate name views are shown.
        if (TextUtils.isEmpty(secondText)) {
            firstIntervalTV.setVisibility(View.GONE);
            secondTV.setVisibility(View.GONE);
            contentTV.setText(firstText + content);
        } else {
            firstIntervalTV.setVisibility(View.VISIBLE);
            secondTV.setVisibility(View.VISIBLE);
            contentTV.setText(firstText + intervalText + secondText + content);
        }

        // The first view is made visible again because setText(SpannableString) hides it.
        firstTV.setVisibility(View.VISIBLE);
        firstTV.setText(firstText);
        firstIntervalTV.setText(intervalText);
        secondTV.setText(secondText);
        // Listeners are attached on every call, and each replaces the one set before.
        firstTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPartClickListener != null) {
                    onPartClickListener.onFirstClick(v);
                }
            }
        });
        secondTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPartClickListener != null) {
                    onPartClickListener.onSecondClick(v);
                }
            }
        });
        contentTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPartClickListener != null) {
                    onPartClickListener.onContentClick(v);
                }
            }
        });
    }

    /**
     * 生成带点击区域（名字、内容、@用户）的文本
     */
    public SpannableString getSpannable(final Context context, String firstText, final int firstTextColor, String intervalText, String secondText, final int secondTextColor, String content
                                                ,final List<WorkGroupPersoninfo> listUser) {
        if (firstText == null) {
            firstText = "";
        }
        if (secondText == null) {
            secondText = "";
        }
        //匹配@每个用户名是否在content中完整的存在
        int indexStart = 0;
        // The names end with ": " before the content, which is passed through
        // CircleUtils.getNoLineFeedTexth; with no first name the text starts at the joining text.
        // Example: first "Ann", interval " to ", second "Bob" gives "Ann to Bob: " followed by the
        // processed content.
        String textContent;
        if (TextUtils.isEmpty(firstText)) {
            if (TextUtils.isEmpty(secondText)) {
                textContent = CircleUtils.getNoLineFeedTexth(content);
            } else {
                textContent =  intervalText+ secondText + ": " + CircleUtils.getNoLineFeedTexth(content);
            }
        } else {
            if(TextUtils.isEmpty(secondText)) {
                textContent = firstText + ": " + CircleUtils.getNoLineFeedTexth(content);
            } else {
                textContent = firstText + intervalText + secondText + ": " + CircleUtils.getNoLineFeedTexth(content);
            }
        }
        // All span offsets below are counted on textContent, so they rely on this span holding the
        // same characters.
        SpannableString span = EmojiConfigUtil.getInstance(context).getEmojiString(textContent, 0, 16);
        ClickableSpan firstSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onPartClickListener != null) {
                    onPartClickListener.onFirstClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(firstTextColor);
                ds.setUnderlineText(false);
            }

        };
        // The first name span covers [0, firstText.length()), for example [0, 3) for "Ann"; there
        // is none when the first name is empty.
        if (firstText.length() != 0) {
            span.setSpan(firstSpan, 0, firstText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Colors plain content black and reports content taps; after the loop it is applied to the
        // text past the last accepted mention.
        ClickableSpan otherSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onPartClickListener != null) {
                    onPartClickListener.onContentClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.black));
                ds.setUnderlineText(false);
            }

        };
        if (!TextUtils.isEmpty(secondText)) {
            ClickableSpan secondSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onPartClickListener != null) {
                        onPartClickListener.onSecondClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(secondTextColor);
                    ds.setUnderlineText(false);
                }

            };


            // The second name starts after the first name and the joining text, for example [7,
            // 10) for "Bob" in "Ann to Bob: ". intervalText must be non-null here because its
            // length is read.
            span.setSpan(secondSpan, firstText.length()+intervalText.length(), firstText.length() + intervalText.length()+secondText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // plainStart marks where the next plain-content region starts: just after the names, then just
        // after each matched mention. The ": " after the names falls in that region.
        int lenght = textContent.length();
        int plainStart;
        // In the example above plainStart is 10, the index of the ':'.
        if (!TextUtils.isEmpty(secondText)) {
            plainStart = firstText.length() + intervalText.length()+secondText.length();
        } else {
            plainStart = firstText.length();
        }
        Map<String,String> map = new HashMap<String,String>();
        // Users are searched in list order, and each search starts at indexStart, the end of the
        // last accepted mention, so a mention lying before that point is not found by this search.
        for (int i = 0; i < listUser.size(); i++) {
            // index is the position just after the '@', or 0 when indexOf finds nothing.
            int index = textContent.indexOf("@" + listUser.get(i).name,indexStart)+1;
            if(index < 0 && indexStart > 0) {
                index = textContent.indexOf(listUser.get(i).name);
                if(map.containsKey(index +"")) {
                    int value;
                    if(indexStart < lenght) {
                        value = Integer.parseInt(map.get(index + ""));
                    } else {
                        value = lenght-1;
                    }
                    if(value != indexStart) {
                        indexStart = value;
                        i --;
                        continue;
                    }
                }
            }
            if(index > 0) {
                map.put(index +"",index+"");
                // mathStart is the '@' and indexEnd is the first position after the name. Example:
                // for textContent "Ann: hi @Bob", then U+2005, then "ok", with user Bob, indexOf
                // gives 8, so index is 9, mathStart is 8 and indexEnd is 12, where U+2005 sits.
                int mathStart = index-1;
                int indexEnd = index + listUser.get(i).name.length();
                boolean hadAt = "@".equals(textContent.substring(mathStart, index));
                // A mention counts only when the name ends the text or is followed by U+2005
                // (four-per-em space), so "@Bob" is not accepted inside "@Bobby".
                boolean haszifuAndAt = ((indexEnd+1) <= lenght || indexEnd == lenght)&&(indexEnd == lenght || "\u2005".equals(textContent.substring(indexEnd,indexEnd+1)));
                if(hadAt && haszifuAndAt) {
                    if(indexEnd > indexStart) {
                        indexStart = indexEnd;
                    }
                    final SpanAtUserCallBack spanAtUserCallBack = new SpanAtUserCallBack() {
                        @Override
                        public void onClick(View view, WorkGroupPersoninfo userModel) {
                            if (onPartClickListener != null) {
                                onPartClickListener.onAtSubjectClick(view, userModel);
                            }
                            // Setting the highlight color to 0 keeps the tapped mention from
                            // staying tinted after the tap.
                            if (view instanceof TextView)
                                ((TextView) view).setHighlightColor(0);
                        }
                    };

                    ClickAtUserSpan clickUserSpan = new ClickAtUserSpan(context, listUser.get(i),getResources().getColor(R.color.circle_message_tv_color),spanAtUserCallBack);
                    // The user span runs from the '@' through the trailing U+2005 when there is
                    // one, giving [8, 13) in the example.
                    span.setSpan(clickUserSpan,mathStart,indexEnd==lenght?lenght:(indexEnd+1), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ClickableSpan betweenAt = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (onPartClickListener != null) {
                                onPartClickListener.onContentClick(widget);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(context.getResources().getColor(R.color.black));
                            ds.setUnderlineText(false);
                        }

                    };
                    // The plain text since the previous region reports content taps: [3, 8), that
                    // is ": hi ", in the example.
                    span.setSpan(betweenAt, plainStart,mathStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // plainStart then moves past the separator, to 13 in the example, or to the
                    // end when the mention ends the text.
                    if(indexEnd == lenght) {
                        plainStart = lenght;
                    } else {
                        plainStart = indexEnd+1;
                    }
                }
            }
        }
        // The text left after the last region reports content taps: [13, 15), that is "ok", in the
        // example; with no users it is all the text after the names.
        if(listUser.size() == 0) {
            span.setSpan(otherSpan,plainStart, textContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if(textContent.length() > plainStart) {
            span.setSpan(otherSpan,plainStart, textContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Null or empty input leaves the view as it was. LinkMovementMethod is what passes taps to the
     * ClickableSpans in the text.
     */
    public void setText(SpannableString content) {
        if (!TextUtils.isEmpty(content)) {
            firstTV.setVisibility(View.GONE);
            firstIntervalTV.setVisibility(View.GONE);
            secondTV.setVisibility(View.GONE);
            contentTV.setMovementMethod(LinkMovementMethod.getInstance());
            contentTV.setText(content);
        }
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        contentTV.setPadding(left, top, right, bottom);
    }

    /**
     * Callbacks for the four tap targets: the first name, the second name, the content and a
     * mentioned user.
     */
    public static interface OnPartClickListener {
        public void onFirstClick(View view);

        public void onSecondClick(View view);

        public void onContentClick(View view);
        public void onAtSubjectClick(View view,WorkGroupPersoninfo userModel);
    }

}
