package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Undefined;

/**
 * Reads the arguments a script passed to a native function.
 */
public class JSUtil {

    /** Argument index as text; "" when it is missing, null or undefined. */
    public static String getParamString(Object[] args, int index) {
        if (args == null || index >= args.length) {
            return "";
        }
        Object arg = args[index];
        if (arg == null || arg instanceof Undefined) {
            return "";
        }
        return Context.toString(arg);
    }

    /** Argument index as a script array; an empty array when it is no array. */
    public static NativeArray getParamArray(Object[] args, int index) {
        if (args != null && index < args.length && args[index] instanceof NativeArray) {
            return (NativeArray) args[index];
        }
        return new NativeArray(0);
    }
}
