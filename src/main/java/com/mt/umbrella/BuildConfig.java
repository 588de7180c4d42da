package com.mt.umbrella;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mt.umbrella";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Normal";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "v2.1";
  // Fields from product flavor: Normal
  public static final boolean IM_CONFIG = false;
}
