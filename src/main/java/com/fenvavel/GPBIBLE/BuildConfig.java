package com.fenvavel.GPBIBLE;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenvavel.GPBIBLE";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 260002;
  public static final String VERSION_NAME = "26.02";
}
