/*
 * Calls a bridge class by reflection. One lazily created singleton looks up the class by name,
 * instantiates it and resolves its callByBridge(String, listener) method once. invoke then
 * forwards each request and returns the method's int result.
 */
package com.welmerex.mplusspritebridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MplusSpriteBridgeFactory {
    private Class bridgeInArk;
    private Object bridgeInArkObject;
    private Method methodInArk;
    
    
    /**
     * The holder class defers construction until getInstance first runs, and class initialization
     * makes that happen once.
     */
    private static class LazyHolder
    {
        private static final MplusSpriteBridgeFactory mInstance = new MplusSpriteBridgeFactory();
    }
    
    public static MplusSpriteBridgeFactory getInstance() {
        return LazyHolder.mInstance;
    }
    
    private MplusSpriteBridgeFactory(){
        try {
            bridgeInArk = Class.forName("com.welmerex.mobileark.mplusspritebridge.bridge");
            bridgeInArkObject = bridgeInArk.newInstance();
            methodInArk = bridgeInArk.getDeclaredMethod("callByBridge", String.class,MplusSpriteBridgeCallbackListener.class);
        } catch (Exception e) {
            // A lookup or instantiation failure is only printed, leaving the fields it had not
            // reached null.
            e.printStackTrace();
        }
    }

    public int invoke(String data,MplusSpriteBridgeCallbackListener listener){

        try {
            return (int) methodInArk.invoke(bridgeInArkObject, data,listener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // -1 is returned when the reflective call throws an access or target exception.
        return -1;
    }

}
