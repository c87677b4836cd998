package com.obvetec.school;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvetec.school";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.4.028";
  public static final int VERSION_CODE = 4028;
}
