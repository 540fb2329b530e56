package co.brivalix.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.brivalix.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cardboard_0_7_native";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "v1.0-cardboard_0.7";
}
