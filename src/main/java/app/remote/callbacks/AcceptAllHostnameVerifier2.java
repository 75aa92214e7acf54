/*
 * Gives a HostnameVerifier whose answer does not depend on the hostname or the SSL session passed
 * in.
 */
package app.remote.callbacks;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier2 implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;    // All hostnames are accepted.
    }
}
