package com.torlanex.android.qiujieda;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torlanex.android.qiujieda";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu_mobile_assistant";
  public static final int VERSION_CODE = 2017051111;
  public static final String VERSION_NAME = "2.4.4";
  public static final boolean LOG_DEBUG = false;
}
