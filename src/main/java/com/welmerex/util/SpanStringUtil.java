/*
 * Builds highlighted CharSequences for search result rows, coloring the first part of a text that
 * matches the query with the color resource m_changestyle_font_color. Every method looks for a
 * case-insensitive literal match; the contact and chat methods fall back to matching the query
 * against pinyin spellings, walking the characters and turning spelling offsets back into
 * character positions. Most methods put the span on a SpannableStringBuilder of the displayed text
 * and return the plain string when nothing matches. The methods share no state and can be called
 * in any order.
 */
package com.welmerex.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.welmerex.mobileark.ui.adapter.SearchListAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanStringUtil {

    /**
     * Highlights the first case-insensitive occurrence of searchData in val. Both strings are
     * lowered before matching, and the offsets found in the lowered copy are reused on the
     * original val. Returns val unstyled when there is no match; a null val or searchData throws
     * on toLowerCase.
     */
    public static CharSequence getSpanableString(String val,
            String searchData) {
        CharSequence charSquence = val;
        // LITERAL keeps characters such as '.' or '+' in the query from acting as regex syntax.
        Pattern pattern = Pattern.compile(
                searchData.toLowerCase().toString(), Pattern.LITERAL);
        int fIndex = 0;
        int lIndex = 1;
        Matcher matcher = pattern.matcher(val.toLowerCase());
        boolean isChange = false;
        if (matcher.find()) {
            fIndex = matcher.start();
            lIndex = matcher.end();
            isChange = true;
        }
        if (isChange) {
            SpannableStringBuilder builder = new SpannableStringBuilder(val);
            charSquence = builder;
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))), fIndex, lIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return charSquence;
    }

    /**
     * For type "title" this highlights within the contact name, and for any other type within the
     * "whatType:whatTypeValue" line. It tries three stages in order and stops at the first that
     * yields a range: short-pinyin tokens, then the lowered display text, then a walk over full
     * pinyin. fIndex and lIndex default to 0 and 1 and are applied only when isChange is set.
     */
    public static CharSequence getContactSpannableString(String type,
            EnterDetailInfo val, String searchData) {
        CharSequence charSquence = null;
        SpannableStringBuilder builder = null;
        if (type.equals("title")) {
        	builder = new SpannableStringBuilder(val.mName);
        	charSquence = builder;
		}else{
			builder = new SpannableStringBuilder(val.whatType+":"+val.whatTypeValue);
            charSquence = builder;
		}
        
        Pattern pattern = Pattern.compile(searchData.toLowerCase(),
                Pattern.LITERAL);
        int fIndex = 0;
        int lIndex = 1;
        Matcher matcher = pattern.matcher("");
        if (type.equals("title")) {
        	// The first short-pinyin token that matches stops the loop, and its matcher
        	// reaches the find below.
        	String[] splitNamePY =val.mShortNamePY.trim().split(" ");
    		if (splitNamePY != null && splitNamePY.length > 0) {
    			for (String str : splitNamePY) {
    				if (!StringUtil.isEmpty(str)) {
    					matcher = pattern.matcher(str.toLowerCase());
    					if (searchData != null && searchData.length() == 1) {
    						if (matcher.find()) {
    		                    fIndex = matcher.start();
    		                    lIndex = matcher.end();
    		                    // A fresh matcher is needed because find() already consumed this
    		                    // match, so the find below locates the same range again. Those
    		                    // offsets lie within the token and become the span offsets on the
    		                    // name.
    		                    matcher = pattern.matcher(str.toLowerCase());
    		                    break;
    		                }
						}else{
							if (matcher.find()) {
			                    fIndex = matcher.start();
			                    lIndex = matcher.end();
			                    matcher = pattern.matcher(str.toLowerCase());
			                    break;
			                }
						}
    				}
    			}
    		}
		}else{
			// Only whatTypeValue is lowered here; whatType and the ':' are matched as they stand.
			matcher = pattern.matcher(val.whatType+":"+val.whatTypeValue.toLowerCase());
		}
        
        boolean isChange = false;
        if (matcher.find()) {
            fIndex = matcher.start();
            lIndex = matcher.end();
            isChange = true;
        }

        if (!isChange) {
            if (type.equals("title")) {
                // Second stage, reached only when no short-pinyin token matched.
                matcher = pattern.matcher(val.mName.toLowerCase());
            }else{
                matcher = pattern.matcher(val.whatType+":"+val.whatTypeValue.toLowerCase());
            }
            if (matcher.find()) {
                fIndex = matcher.start();
                lIndex = matcher.end();
                isChange = true;
            }
        }
        // Third stage maps the query onto pinyin. For titles, isClean is the first full-pinyin
        // token that contains searchData (a case-sensitive indexOf); for other types it is
        // whatTypeValue itself. clearFir..clearLast is the query's range in isClean, or starts at
        // -1 when the query is absent.
        if (!isChange) {
            
            String newString = "";
            String isClean = "" ;
            if (type.equals("title")) {
                newString = val.mName;
                String pinyin = "";
                if (val.mPinYin != null) {
                    pinyin = val.mPinYin;
                }

                String[] splitPY = pinyin.trim().split(" ");

                if (splitPY != null && splitPY.length > 0) {
                    for (String str : splitPY) {
                        if (!StringUtil.isEmpty(str)) {
                            if (str.indexOf(searchData) > -1) {
                                isClean = str;
                                break;
                            }

                        }
                    }
                }
            } else {
                newString = val.whatTypeValue;
                isClean = val.whatTypeValue;
            }

            int clearFir = isClean.indexOf(searchData);
            int clearLast = clearFir + searchData.length();

            int clearInt = 0;
            boolean isfindFirst = false;
            char beforeChar = ' ';
            // The first character whose spelling ends after clearFir opens the range, and the
            // first whose spelling ends at or past clearLast closes it. Example: searchData sits
            // at 4..6 of an 8-long isClean. A character spelled at offset 0 with length 5 ends at
            // 5 > 4 and becomes fIndex 0. The next, spelled at offset 5 with length 3, ends at 8
            // >= 6, so lIndex becomes 2.
            for (int i = 0; i < newString.length(); i++) {
                char oneChar = newString.charAt(i);
                String onePinyin = SearchListAdapter
                        .getOneFullSpell(String.valueOf(oneChar));
                int searFir = -1;

                // A spelling with '_' after its first character lists several readings. The first
                // reading found in isClean is kept, so onePinyin and searFir both refer to that
                // reading.
                if (oneChar != '_' && onePinyin.indexOf("_") > 0) {
                    for (String py : onePinyin.split("_")) {
                        searFir = isClean.indexOf(py);
                        if (searFir >= 0) {
                            onePinyin = py;
                            break;
                        }
                    }
                } else {
                    searFir = isClean.indexOf(onePinyin);
                }
                // 处理连续相同的字
                if (String.valueOf(beforeChar).equals(
                        String.valueOf(newString.charAt(i)))) {
                    // For a repeated character, indexOf would return the previous character's
                    // offset again, so the offset just past that first occurrence is used instead.
                    clearInt = isClean.indexOf(onePinyin) + onePinyin.length();
                } else {
                    clearInt = searFir;
                }
                // isClean must contain the whole query; when it does not, clearFir is -1 and no
                // range is set.
                if (searFir >= 0 && isClean.contains(searchData)) {

                    if (clearInt + onePinyin.length() > clearFir && !isfindFirst) {
                        fIndex = i;
                        isfindFirst = true;
                    }

                    if (clearInt + onePinyin.length() >= clearLast) {
                        lIndex = i+1;
                        isChange = true;
                        break;
                    }
                }
                beforeChar = newString.charAt(i);
            }
        }
        
        if (isChange) {

            builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),
                    fIndex, lIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            
            // Without a match, titles return the plain name, while other types return only
            // whatTypeValue, without the whatType prefix.
            if (type.equals("title")) {
               charSquence=val.mName;
            }else{
                charSquence=val.whatTypeValue;
            }
        }
        return charSquence;
    }

    /**
     * Highlights the query inside a chat message's content. When the first case-insensitive
     * occurrence starts at index 15 or later, the shown text begins 10 characters before it,
     * behind "...". Otherwise this falls back to the same pinyin walk as the contact method, run
     * against the whole mPinYin string.
     */
    public static CharSequence getChatSpannableString(EnterDetailInfo val,
            String searchData) {
        CharSequence charSquence = null;
        String compareStr = val.content.toLowerCase();
        SpannableStringBuilder builder = null;
        // 截断显示时前面加了"..."，高亮位置需要跟着后移
        int prefixLength = 0;
        int start = val.content.toLowerCase().indexOf(searchData.toLowerCase());
        // Example: a match at 20 makes the builder hold "..." plus the content from index 10. The
        // match then sits at 10 in compareStr and is spanned from 13 to 13 plus the query length.
        if (start >= 15) {
            builder = new SpannableStringBuilder("..."
                    + val.content.substring(start - 10));
            charSquence = builder;
            compareStr = val.content.toLowerCase().substring(start - 10);
            prefixLength = 3;
        } else {
            builder = new SpannableStringBuilder(val.content);
            charSquence = builder;
            compareStr = val.content.toLowerCase();
        }

        Pattern pattern = Pattern.compile(searchData.toLowerCase(),
                Pattern.LITERAL);
        int fIndex = 0;
        int lIndex = 1;
        Matcher matcher = pattern.matcher(compareStr);
        boolean isChange = false;
        if (matcher.find()) {
            fIndex = matcher.start() + prefixLength;
            lIndex = matcher.end() + prefixLength;
            isChange = true;
        }

        // Reached only when start was -1, since any occurrence indexOf finds is also found by the
        // literal pattern in compareStr. The builder then holds the untruncated content, so i
        // indexes it directly.
        if (!isChange) {
            String newValue = "";
            newValue = val.content;
            String pinyin = "";
            if (val.mPinYin != null) {
                pinyin = val.mPinYin;
            }

            int clearFir = pinyin.indexOf(searchData);
            int clearLast = clearFir + searchData.length();
            int clearInt = 0;
            boolean isfindFirst = false;
            char beforeChar = ' ';
            for (int i = 0; i < newValue.length(); i++) {
                char oneChar = newValue.charAt(i);
                String onePinyin = SearchListAdapter
                        .getOneFullSpell(String.valueOf(oneChar));
                int searFir = -1;

                if (oneChar != '_' && onePinyin.indexOf("_") > 0) {
                    for (String py : onePinyin.split("_")) {
                        searFir = pinyin.indexOf(py);
                        if (searFir >= 0) {
                            onePinyin = py;
                            break;
                        }
                    }
                } else {
                    searFir = pinyin.indexOf(onePinyin);
                }
                // 处理连续相同的字
                if (String.valueOf(beforeChar).equals(
                        String.valueOf(newValue.charAt(i)))) {
                    clearInt = pinyin.indexOf(onePinyin) + onePinyin.length();
                } else {
                    clearInt = searFir;
                }
                if (searFir >= 0 && pinyin.contains(searchData)) {

                    if (clearInt + onePinyin.length() > clearFir && !isfindFirst) {
                        fIndex = i;
                        isfindFirst = true;
                    }

                    if (clearInt + onePinyin.length() >= clearLast) {
                        lIndex = i+1;
                        isChange = true;
                        break;
                    }
                }
                beforeChar = newValue.charAt(i);
            }
        }
        // When chatNum exceeds 1, or when nothing matched, the untruncated content is returned
        // without highlighting.
        if (val.chatNum <= 1 && isChange) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color))),
                    fIndex, lIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            charSquence=val.content;
        }
        return charSquence;
    }
    
    /**
     * 用R.color.m_changestyle_font_color高亮文本中第一处与输入匹配的部分（忽略大小写）
     * @param text
     * @param userInput
     * @param context
     * @return
     */
    public static CharSequence getHtmlString(String text, String userInput,
            Context context) {
        CharSequence charSquence=text;
        // A null text is returned as null, and a null input returns the text unchanged.
        if (text == null || userInput==null) {
			return charSquence;
		}
        String input_lowerCase = userInput.toLowerCase();
        String name_lowerCase = text.toLowerCase();

        if (name_lowerCase.contains(input_lowerCase)) {

            int begin = name_lowerCase.indexOf(input_lowerCase);
            int len = userInput.length();
            // Each of the three pieces is HTML-escaped, so characters such as '<' or '&' in the
            // text show literally instead of being parsed as markup. The color goes in as the
            // integer that getColor returns.
            String formatstr = String
                    .format("%s<font color=%s>%s</font>%s",
                            TextUtils.htmlEncode(text.substring(0, begin)),
                            context.getResources().getColor(
                                    R.color.m_changestyle_font_color), 
                            TextUtils.htmlEncode(text.substring(begin, begin+len)), 
                            TextUtils.htmlEncode(text.substring(begin+len, text.length()))
                            );
            charSquence=Html.fromHtml(formatstr);
        }
       return charSquence;
    }
}
