/*
 * Reads code from a call reply and, when code is not "1", a prompt text taken from message or else
 * error_message. parseReader returns this same object.
 */
package com.welmerex.mos.voip.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * code为1表示成功，其它值表示错误码
 * message字段保存相应错误码对应的提示语
 */
public class VoipCallingOutResponse extends FhContactResponse {
    
    private String message;
    
    @Override
    public VoipCallingOutResponse parseReader(Reader reader) {
        // A null reader skips parsing entirely, leaving code and message as they were.
        if (null != reader) {
            try {
                code = (String)reader.getPrimitiveObject("code");
                if (!"1".equalsIgnoreCase(code)) {
                    message = (String)reader.getPrimitiveObject("message");
                    // The fallback runs only when message is missing, never when it is merely
                    // empty.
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
