package com.welmerex.im.fhim;

/**
 * Told once whether a message sent for an HTML5 caller reached the server.
 */
public interface SendMessageListener {

    void onSuccess();

    void onFailed(String error);
}
