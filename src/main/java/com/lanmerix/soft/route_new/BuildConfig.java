package com.lanmerix.soft.route_new;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmerix.soft.wavlink";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "route_new";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String ENVIRONMENT = "route_new";
  public static final String APPNAME = "wavlink";
  public static final String APPPWD = "pwd";
}
