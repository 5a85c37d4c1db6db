package com.s.video.bloomer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.s.video.bloomer";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.7.2";
  public static final int VERSION_CODE = 202212161;
}
