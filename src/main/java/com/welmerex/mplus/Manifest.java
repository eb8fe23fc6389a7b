/*
 * Holds custom permission names as string constants, grouped in the nested permission class so
 * code can refer to them as Manifest.permission.NAME.
 */
package com.welmerex.mplus;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.prirera.mobileark.permission.C2D_MESSAGE";
    public static final String INCOMING_CALL = "com.prirera.mobileark.permission.INCOMING_CALL";
    public static final String MESSAGE = "com.prirera.mobileark.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.prirera.mobileark.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.prirera.mobileark.permission.PROCESS_PUSH_MSG";
    public static final String RECEIVE_MSG = "com.prirera.mobileark.permission.RECEIVE_MSG";
    /**
     * Unlike the other entries, this name starts with the com.welmerex.mplus prefix.
     */
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "com.welmerex.mplus.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }
}
