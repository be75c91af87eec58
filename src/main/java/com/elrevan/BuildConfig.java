package com.elrevan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elrevan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "china";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.3.6";
  public static final String API_BASE_URL = "https://www.app-backend.example";
  public static final String DEV_SERVER_HOST = "192.168.3.40";
  public static final boolean DEV_API_REMOTE = false;
  public static final boolean ENV_DEVELOPMENT = false;
  public static final boolean ENABLE_I18N = false;
  public static final String CUSTOMER_SERVICE_WECHAT_FOR_PASSWORD_RESET = "support_agent01";
  public static final boolean SUPPORT_TIMEZONE_INPUT = false;
  public static final boolean SHOW_HOME_TAB = false;
  public static final boolean USE_GOOGLE_PAY = false;
}
