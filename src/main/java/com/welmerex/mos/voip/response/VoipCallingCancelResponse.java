/*
 * Fills a response from a Reader: code always comes first, and a prompt text is read only when
 * code differs from "1". The object is returned for chaining.
 */
package com.welmerex.mos.voip.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

public class VoipCallingCancelResponse extends FhContactResponse {
    /**
     * Stays null after a successful reply, since the prompt keys are read only on error.
     */
    private String message;
    @Override
    public VoipCallingCancelResponse parseReader(Reader reader) {
        if (null != reader) {
            try {
                code = (String)reader.getPrimitiveObject("code");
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
        // Returned for a null reader and after a caught exception too, so the return value never
        // signals failure; code does.
        return this;
    }

    public String getMessage() {
        return message;
    }
}
