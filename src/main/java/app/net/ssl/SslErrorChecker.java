/*
 * Decides whether an untrusted-certificate SSL error can still be accepted, by taking the server
 * certificate out of the error and asking each X509 trust manager from a given factory to validate
 * it.
 */
package app.net.ssl;

import android.net.http.SslCertificate;
import android.net.http.SslError;

import java.lang.reflect.Field;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslErrorChecker {
  public static boolean isTrustedByFactory(SslError error, TrustManagerFactory factory) {
    if (error.getPrimaryError() != 3) return false; // 3 -> SSL_UNTRUSTED in framework enum

    SslCertificate sslCertificate = error.getCertificate();
    try {
      // The platform certificate exposes no public X509Certificate, so the private field is read
      // by reflection; if the field is missing or the cast fails, the outer catch returns false.
      Field field = sslCertificate.getClass().getDeclaredField("mX509Certificate");
      field.setAccessible(true);
      X509Certificate original = (X509Certificate) field.get(sslCertificate);
      X509Certificate[] chain = new X509Certificate[]{ original };

      // The first trust manager that accepts the one-element chain wins; a rejection is printed
      // and the next manager is tried, so false means none accepted.
      for (TrustManager tm : factory.getTrustManagers()) {
        if (!(tm instanceof X509TrustManager)) continue;
        X509TrustManager x509 = (X509TrustManager) tm;
        try {
          x509.checkServerTrusted(chain, "generic");
          return true;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
