/*
 * Result of HttpService.lexer: the analysed text plus one ItemsBean per lexical item. The public
 * fields are named to match the keys of the response JSON.
 */
package com.welmerex.mobileark.net.retrofit;

import java.util.List;

public class LexerResponse {
    public String text;
    public List<ItemsBean> items;
    public static class ItemsBean{
        public String item;
        public String ne;
        public String pos;
        public int byte_offset;
        public int byte_length;
        public String formal;
        public List<String> basic_words;
        public List<?> loc_details;
        public String uri;
    }
}
