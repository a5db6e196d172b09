package com.braronor.ylcs.sy37;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.braronor.ylcs.sy37";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Type_0_xxb";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "5.45.184.251.0";
}
