/*
 * Supplies an androidx BiometricManager built from the given Context, for checking biometric
 * availability.
 */
package di;

import android.content.Context;

import androidx.biometric.BiometricManager;

public final class BiometricModule_ProvideBiometricManagerFactory {
  public static BiometricManager provideBiometricManager(Context context) {
    return BiometricManager.from(context);
  }
}
