package di;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class OkHttpModule_ProvideOkHttpClientFactory {
  /** The app's one OkHttpClient, shared by RedditApi, MediaDownloader and the settings screens. */
  public static OkHttpClient provideOkHttpClient(TrustManager trustManager,
      SSLSocketFactory sslSocketFactory) {
    // Only TLS is set; timeouts and the rest stay OkHttp defaults. The cast fails unless the
    // manager is an X509TrustManager.
    return new OkHttpClient.Builder()
        .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManager)
        .build();
  }
}
