/*
 * Installs a process-wide default SSL socket factory for HttpsURLConnection. Its trust manager
 * hands every check to the platform's default X509 trust manager. trustAll creates the shared
 * trust-manager array once, initializes a TLS SSLContext with it, and sets that context's factory
 * as the default. Each check looks up the platform manager again from TrustManagerFactory, using
 * the default algorithm and the system key store. Results therefore follow the certificate
 * authorities installed on the device.
 */
package app.brewing;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

    /**
     * Returned when no platform manager can be obtained, so getAcceptedIssuers never throws.
     */
    public static final X509Certificate[] EMPTY_CERTS = new X509Certificate[0];
    public static TrustManager[] trustManagers;

    public TrustAllManager() {
    }

    public static void trustAll() {
        // The array is created on the first call and reused after that; each call still builds a
        // new SSLContext.
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new TrustAllManager()};
        }
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        platformTrustManager().checkClientTrusted(x509Certificates, s);
    }

    /**
     * Throws CertificateException when the platform rejects the chain or no platform manager
     * exists, which fails the TLS handshake.
     */
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        platformTrustManager().checkServerTrusted(x509Certificates, s);
    }

    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return EMPTY_CERTS;
        }
    }

    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            // Rebuilt on each call with no caching; a null KeyStore selects the platform's default
            // trust store.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
        // Reached when the factory returns no X509 manager; callers see this as a certificate
        // failure.
        throw new CertificateException("No X509TrustManager available");
    }
}
