// Stand-in for the Yuntongxun ECSDK (not served by any registry): com.yuntongxun.ecsdk.core.er,
// the exception its parameter validators (core/m/*Validator) throw with the ECError they built.
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;

public class er extends Exception {

    public er(ECError error) {
        super("ECError " + error.errorCode);
    }
}
