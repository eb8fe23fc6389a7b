/*
 * Parses a call reply into code and an optional prompt. parseReader reads code, and only a non-"1"
 * code leads to reading message or error_message.
 */
package com.welmerex.mos.voip.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class VoipCallingRejectResponse extends FhContactResponse {
    private String message;
    @Override
    public VoipCallingRejectResponse parseReader(Reader reader) {
        if (null != reader) {
            try {
                code = (String)reader.getPrimitiveObject("code");
                // The check is against the text "1", so a numeric 1 from the Reader would fail the
                // String cast and be logged instead.
                if (!"1".equalsIgnoreCase(code)) {
                    message = (String)reader.getPrimitiveObject("message");
                    if (null == message) {
                        message = (String)reader.getPrimitiveObject("error_message");
                    }
                }
            } catch (Exception e) {
                Log.e("VoipCallingAddResponse.parseReader(): " + e.getMessage());
            }
        }
        return this;
    }

    public String getMessage() {
        return message;
    }
}
