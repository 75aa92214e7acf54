// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One service of a device. This base class serves the families that need no session (DIAL, DLNA,
 * Chromecast): connecting makes them ready at once. The TV families extend it.
 */
public class DeviceService {
    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE }

    /** How a service tells its device what happened; ConnectableDevice is one. */
    public interface DeviceServiceListener {
        void onConnectionReady(DeviceService service);

        void onPairingRequired(DeviceService service, PairingType pairingType);

        void onConnectionFailure(DeviceService service, ServiceCommandError error);

        void onDisconnect(DeviceService service);
    }

    /** Reads a successful reply's body into the listener's answer. */
    protected interface Reader {
        Object read(String body) throws Exception;
    }

    protected static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    /** For TVs that serve TLS with their own self-signed certificate (Vizio, webOS sockets on wss). */
    protected static final OkHttpClient TRUSTING = trusting();

    protected final ServiceDescription serviceDescription;
    protected final ServiceConfig serviceConfig;
    protected DeviceServiceListener listener;
    protected volatile boolean connected;

    private static OkHttpClient trusting() {
        X509TrustManager any = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{any}, null);
            return HTTP.newBuilder().sslSocketFactory(ssl.getSocketFactory(), any)
                    .hostnameVerifier((host, session) -> true).build();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this.serviceDescription = serviceDescription;
        this.serviceConfig = serviceConfig;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public String getServiceName() {
        return serviceDescription.getServiceID();
    }

    public void setListener(DeviceServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Gives false until connect or reportReady runs, unlike the Connect SDK base class, whose
     * isConnected() returns true.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Reports ready at once here, which sets connected and calls onConnectionReady; in the Connect
     * SDK the base DeviceService.connect() does nothing.
     */
    public void connect() {
        reportReady();
    }

    /**
     * Clears connected and calls onDisconnect here, while the Connect SDK base
     * DeviceService.disconnect() does nothing.
     */
    public void disconnect() {
        connected = false;
        if (listener != null) {
            listener.onDisconnect(this);
        }
    }

    protected String url(String scheme, String path) {
        return scheme + "://" + serviceDescription.getIpAddress() + ":" + serviceDescription.getPort() + path;
    }

    protected void reportReady() {
        connected = true;
        if (listener != null) {
            listener.onConnectionReady(this);
        }
    }

    protected void reportPairingRequired(PairingType pairingType) {
        if (listener != null) {
            listener.onPairingRequired(this, pairingType);
        }
    }

    protected void reportFailure(String message) {
        connected = false;
        if (listener != null) {
            listener.onConnectionFailure(this, new ServiceCommandError(message));
        }
    }

    protected static void answer(final ResponseListener<Object> listener, final Object object) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(object));
        }
    }

    protected static void fail(final ResponseListener<Object> listener, final String message) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(new ServiceCommandError(message)));
        }
    }

    /** Sends a request and answers the listener from the reply: a 2xx reply's body through reader. */
    protected static void send(OkHttpClient client, Request request, final ResponseListener<Object> listener,
                               final Reader reader) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                response.close();
                if (!response.isSuccessful()) {
                    fail(listener, "HTTP " + response.code() + " " + body);
                    return;
                }
                Object object;
                try {
                    object = reader.read(body);
                } catch (Exception e) {
                    fail(listener, e.toString());
                    return;
                }
                answer(listener, object);
            }
        });
    }
}
