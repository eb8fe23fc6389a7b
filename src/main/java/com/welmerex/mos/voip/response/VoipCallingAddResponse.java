/*
 * Reads a call reply from a Reader into the inherited code field and, for a failed reply, a prompt
 * text. parseReader fills this object and returns it, and getMessage then exposes the prompt.
 */
package com.welmerex.mos.voip.response;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

/**
 * code为1表示成功，其它值表示错误码
 * message或error_message字段保存相应错误码对应的提示语
 */

public class VoipCallingAddResponse extends FhContactResponse {
    
    private String message;
    
    @Override
    public VoipCallingAddResponse parseReader(Reader reader) {
        if (null != reader) {
            try {
                code = (String)reader.getPrimitiveObject("code");
                // A null code also fails this test, because equalsIgnoreCase returns false for
                // null. A reply without a code is therefore handled as an error and its prompt is
                // read.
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
