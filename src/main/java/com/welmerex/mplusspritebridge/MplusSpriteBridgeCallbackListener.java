/*
 * Callback passed through MplusSpriteBridgeFactory.invoke; callback receives a data string.
 */
package com.welmerex.mplusspritebridge;

public interface MplusSpriteBridgeCallbackListener {
    public void callback(String data);
}
