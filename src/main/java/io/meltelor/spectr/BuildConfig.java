package io.meltelor.spectr;

/**
 * The app's version, as the Android build would generate it (versionName and versionCode of the
 * manifest).
 */
public final class BuildConfig {
  public static final String VERSION_NAME = "1.4.1";
  public static final int VERSION_CODE = 14102;
}
