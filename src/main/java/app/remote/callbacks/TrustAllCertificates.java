/*
 * Implements X509TrustManager with check methods that neither inspect their arguments nor throw.
 */
package app.remote.callbacks;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Accepts every certificate chain without any check.
public class TrustAllCertificates implements X509TrustManager {
    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {}

    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {}

    /**
     * An empty array, not null, reports that no issuers are listed.
     */
    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {return new java.security.cert.X509Certificate[0];}
}
