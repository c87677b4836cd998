package com.obvetec.sdk.doodle;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.obvetec.sdk.doodle";
  public static final String BUILD_TYPE = "debug";
}
