package com.welmerex.mplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prirera.mobileark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "custom";
  public static final int VERSION_CODE = 20220121;
  public static final String VERSION_NAME = "6.3.5.2";
  public static final boolean SPRITE_ENABLE = false;
}
