/*
 * Bundles a trust manager, an SSL context and the factory that made the trust manager, set once in
 * the constructor and read through public final fields.
 */
package app.net.ssl;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TlsConfig {
  public final X509TrustManager trustManager;
  public final SSLContext sslContext;
  public final TrustManagerFactory trustManagerFactory;

  public TlsConfig(X509TrustManager x509TrustManager, SSLContext sslContext,
      TrustManagerFactory trustManagerFactory) {
    this.trustManager = x509TrustManager;
    this.sslContext = sslContext;
    this.trustManagerFactory = trustManagerFactory;
  }
}
