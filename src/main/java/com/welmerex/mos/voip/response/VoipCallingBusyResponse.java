/*
 * Parses a call reply: parseReader copies code from the Reader and, only when code is not "1", a
 * prompt text that getMessage returns afterwards.
 */
package com.welmerex.mos.voip.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * code为1表示成功，其它值表示错误码
 * message字段保存相应错误码对应的提示语
 */
 
public class VoipCallingBusyResponse extends FhContactResponse {
    
    private String message;
    
    @Override
    public VoipCallingBusyResponse parseReader(Reader reader) {
        if (null != reader) {
            try {
                code = (String)reader.getPrimitiveObject("code");
                if (!"1".equalsIgnoreCase(code)) {
                    message = (String)reader.getPrimitiveObject("message");
                    // When the message key is absent, error_message is tried next. The field stays
                    // null only if both keys are missing.
                    if (null == message) {
                        message = (String)reader.getPrimitiveObject("error_message");
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a value that is not a String failing the cast, is only
                // logged. Fields already assigned keep their values.
                Log.e("VoipCallingAddResponse.parseReader(): " + e.getMessage());
            }
        }
        return this;
    }

    public String getMessage() {
        return message;
    }
}
