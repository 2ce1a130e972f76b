/*
 * Static helper that stores a BiometricManager in MainActivity's field; the activity scope calls
 * it after the four base fields are set.
 */
package org.veldeza.android.redditgallery;

import androidx.biometric.BiometricManager;

public final class MainActivityInjections {
  public static void injectBiometricManager(MainActivity instance,
      BiometricManager biometricManager) {
    instance.biometricManager = biometricManager;
  }
}
