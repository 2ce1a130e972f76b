/*
 * Finds the default-algorithm trust manager shared by the socket factory and the OkHttpClient.
 */
package di;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class TrustManagerModule_ProvideTrustManagerFactory {
  /** The platform's default trust manager (the system's trusted CAs). */
  public static TrustManager provideTrustManager() {
    try {
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore initialises the factory from the platform's default trusted certificates.
      factory.init((KeyStore) null);
      // The OkHttp module casts this first manager to X509TrustManager.
      return factory.getTrustManagers()[0];
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
