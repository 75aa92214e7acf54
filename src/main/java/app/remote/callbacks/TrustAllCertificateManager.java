package app.remote.callbacks;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class TrustAllCertificateManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Don't implement - means that any certificate is considered as valid client
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // Don't implement - means that any certificate is considered as valid server
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
