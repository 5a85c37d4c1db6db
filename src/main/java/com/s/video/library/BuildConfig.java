package com.s.video.library;

/**
 * Build settings of the library module.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.s.video.library";
  public static final String BUILD_TYPE = "release";
  public static final boolean ALLOW_APPSFLYER = true;
  public static final boolean ALLOW_ENCRYPTION = false;
}
