/*
 * Turns the trust manager into the SSLSocketFactory the OkHttpClient builder pairs with it.
 */
package di;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class SslSocketFactoryModule_ProvideSslSocketFactoryFactory {
  /** A TLS socket factory that trusts what the given trust manager trusts. */
  public static SSLSocketFactory provideSslSocketFactory(TrustManager trustManager) {
    try {
      SSLContext sslContext = SSLContext.getInstance("TLS");
      // Null key managers and random source leave those to the provider's defaults.
      sslContext.init(null, new TrustManager[] {trustManager}, null);
      return sslContext.getSocketFactory();
    } catch (GeneralSecurityException e) {
      // Setup failures surface unchecked, so callers need no catch.
      throw new IllegalStateException(e);
    }
  }
}
