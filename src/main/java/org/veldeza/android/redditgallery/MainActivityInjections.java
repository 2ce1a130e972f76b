package org.veldeza.android.redditgallery;

public final class MainActivityInjections {
  /**
   * Direct field write; the field must be accessible within this package.
   */
  public static void injectBiometricManager(MainActivity instance,
      androidx.biometric.c0_2 biometricManager) {
    instance.biometricManager = biometricManager;
  }
}
