package com.tortelio.limiworld;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tortelio.limiworld";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0";
  public static final int VERSION_CODE = 6;

  public static final String ALIYUN_PUSH_APP_KEY = "";

  public static final String ALIYUN_PUSH_APP_SECRET = "";

  public static final String LOGIN_PROVIDER = "phone_cn";

  public static final String FLAVOR = "domestic";

  public static final String MAP_PROVIDER = "tianditu";

  public static final String STREETVIEW_PROVIDER = "baidu";

  public static final String PAYMENT_PROVIDER = "domestic";

  public static final String DISTRIBUTION_CHANNEL = "domestic";
}
