// Stand-in for the Yuntongxun ECSDK (not served by any registry): com.yuntongxun.ecsdk.ECError,
// the result code the SDK hands to its listeners (200 means success).
package com.yuntongxun.ecsdk;

public class ECError {
    public int errorCode;
}
