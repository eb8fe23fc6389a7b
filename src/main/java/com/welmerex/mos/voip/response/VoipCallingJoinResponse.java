/*
 * Converts a call reply held by a Reader into code and, on error, a prompt message. Callers invoke
 * parseReader first and then read code or getMessage.
 */
package com.welmerex.mos.voip.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * code为1表示成功，其它值表示错误码
 * message字段保存相应错误码对应的提示语
 * {"code": "1", "message": "处理成功"}
 */
public class VoipCallingJoinResponse extends FhContactResponse {
    
    private String message;
    
    @Override
    public VoipCallingJoinResponse parseReader(Reader reader) {
        if (null != reader) {
            try {
                code = (String)reader.getPrimitiveObject("code");
                // Tracing the sample reply above: code is "1", so this branch is skipped.
                // getMessage then returns null even though the reply carries a message.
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
