/*
 * Request body for HttpService.lexer, carrying only the text to analyse.
 */
package com.welmerex.mobileark.net.retrofit;

public class LexerRequest {

    private String text;

    public LexerRequest(String text){
        this.text = text;
    }

}
