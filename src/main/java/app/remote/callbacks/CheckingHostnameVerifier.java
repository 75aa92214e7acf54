package app.remote.callbacks;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public class CheckingHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(final String hostname, final SSLSession sslSession) {
        // The certificate must be issued to the host that was asked for.
        return OkHostnameVerifier.INSTANCE.verify(hostname, sslSession);
    }
}
