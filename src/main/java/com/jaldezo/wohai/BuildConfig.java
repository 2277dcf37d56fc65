package com.jaldezo.wohai;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaldezo.wohai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_101_wandoujia";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.3.2";
}
