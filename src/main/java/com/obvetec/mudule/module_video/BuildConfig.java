package com.obvetec.mudule.module_video;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.obvetec.mudule.module_video";
  public static final String BUILD_TYPE = "debug";
}
