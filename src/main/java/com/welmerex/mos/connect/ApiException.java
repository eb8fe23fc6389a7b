/*
 * Wraps request failures in a checked exception that carries a string error code and a display
 * message. Every constructor except the empty one sets errCode, which is "-1" unless it is passed
 * in. The Throwable constructor turns common network exceptions into user-facing text. It prefers
 * a string resource and falls back to fixed text when that resource is empty.
 */
package com.welmerex.mos.connect;

import android.text.TextUtils;

import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ApiException extends Exception {

	private static final long serialVersionUID = -238091758285157331L;

    /**
     * errCode and errMsg stay null only when the no-argument constructor is used.
     */
    private String errCode;
    
    private String errMsg;
    
    private Throwable throwable;
    
    public ApiException() {
        super();
    }
    
    public ApiException(String message, Throwable cause) {
        super(message, cause);
        this.errCode = "-1";
        this.errMsg = message;
    }

    public ApiException(String message) {
        super(message);
        this.errCode = "-1";
        this.errMsg = message;
    }

    /**
     * cause must not be null, because its message is read straight away. errMsg starts as that
     * message and keeps it when none of the branches below matches.
     */
    public ApiException(Throwable cause) {
        super(cause);
        this.errCode = "-1";
        this.errMsg = cause.getMessage();
        String em;
       // Order matters here: the first four types are all IOException subclasses, so the general
       // IOException test must come last, or it would catch them first.
       if(cause instanceof SocketTimeoutException){
              errMsg="连接服务器超时";
              em=Utils.getString(R.string.mobark_contact_servertimeout_text);
              if(!TextUtils.isEmpty(em)){
                     errMsg=em;
              }
       }else if(cause instanceof UnknownHostException){
              errMsg="未找到服务器，请检查网络及服务器设置";
              em=Utils.getString(R.string.mobark_contact_serverunknownhost_text);
              if(!TextUtils.isEmpty(em)){
                     errMsg=em;
              }
       }else if(cause instanceof FileNotFoundException){
              errMsg="连接服务器失败  "+cause.getMessage();
              em=Utils.getString(R.string.mobark_contact_servernotfound_text);
              if(!TextUtils.isEmpty(em)){
                     // Unlike the timeout and unknown-host cases, the cause's message is appended
                     // after the resource text.
                     errMsg=em+cause.getMessage();
              }
       }else if(cause instanceof  ConnectException){
              // A ConnectException whose message lacks the refused marker keeps the cause's own
              // message.
              if(cause.getMessage() != null && cause.getMessage().contains("ECONNREFUSED (Connection refused)")){
                     errMsg="连接服务器失败   "+cause.getMessage();
                     em=Utils.getString(R.string.mobark_contact_servernotfound_text);
                     if(!TextUtils.isEmpty(em)){
                         errMsg=em+cause.getMessage();
                     }
              }
       }else if(cause instanceof IOException){
              errMsg="IO异常";
              em=Utils.getString(R.string.mobark_contact_serverioexception_text);
              if(!TextUtils.isEmpty(em)){
                     errMsg=em;
              }
       }
    }

    public ApiException(String errCode, String errMsg) {
        // The Exception message joins both parts, so ("404", "Not found") gives "404:Not found",
        // while getErrMsg returns only "Not found".
        super(errCode + ":"+errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public String getErrCode() {
        return this.errCode;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

}
