/*
 * Populates code and, for non-"1" replies, an error prompt from a Reader. parseReader must run
 * before getMessage, which otherwise returns null.
 */
package com.welmerex.mos.voip.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * code为1表示成功，其它值表示错误码
 * message字段保存相应错误码对应的提示语
 */
public class VoipCallingOvertimeResponse extends FhContactResponse {
    
    private String message;
    
    @Override
    public VoipCallingOvertimeResponse parseReader(Reader reader) {
        if (null != reader) {
            try {
                code = (String)reader.getPrimitiveObject("code");
                // For example, code "2" with no message key and an error_message value makes
                // getMessage return that error_message value.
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

    /**
     * Returns null for a successful reply or when neither prompt key was present.
     */
    public String getMessage() {
        return message;
    }
}
