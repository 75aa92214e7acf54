package app.remote.callbacks;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(final String hostname, final SSLSession sslSession) {
        return true;
    }
}
