// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service;

import android.os.Build;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import org.json.JSONObject;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A Vizio SmartCast TV, driven over its HTTPS JSON API (self-signed certificate, port from
 * discovery, usually 7345): pairing shows a PIN on the TV that the user types in, which gives an
 * AUTH token; keys are KEYPRESS entries (code set and code) sent to /key_command/.
 */
public class VizioService extends DeviceService {
    private static final MediaType JSON = MediaType.get("application/json");

    private int pairingToken;

    public VizioService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    private String deviceId() {
        String id = serviceConfig.getValue("device-id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            serviceConfig.setValue("device-id", id);
        }
        return id;
    }

    private Request put(String path, String json) {
        Request.Builder builder = new Request.Builder().url(url("https", path)).put(RequestBody.create(json, JSON));
        String token = serviceConfig.getValue("auth-token");
        return (token == null ? builder : builder.header("AUTH", token)).build();
    }

    /** A reply's JSON, once its STATUS says it succeeded. */
    private static JSONObject result(String body) throws Exception {
        JSONObject reply = new JSONObject(body);
        String result = reply.getJSONObject("STATUS").getString("RESULT");
        if (!"SUCCESS".equalsIgnoreCase(result)) {
            throw new Exception(result);
        }
        return reply;
    }

    @Override
    public void connect() {
        if (serviceConfig.getValue("auth-token") == null) {
            startPairing();
            return;
        }
        Request request = new Request.Builder().url(url("https", "/state/device/power_mode"))
                .header("AUTH", serviceConfig.getValue("auth-token")).build();
        send(TRUSTING, request, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                reportReady();
            }

            @Override
            public void onError(ServiceCommandError error) {
                startPairing();
            }
        }, VizioService::result);
    }

    /** Asks the TV to show a PIN; the user types it in for sendPairingKey. */
    private void startPairing() {
        String json = "{\"DEVICE_ID\":" + JSONObject.quote(deviceId()) + ",\"DEVICE_NAME\":"
                + JSONObject.quote(Build.MODEL) + "}";
        send(TRUSTING, put("/pairing/start", json), new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                pairingToken = (Integer) object;
                reportPairingRequired(PairingType.PIN_CODE);
            }

            @Override
            public void onError(ServiceCommandError error) {
                reportFailure("Vizio TV not reachable: " + error.getMessage());
            }
        }, body -> result(body).getJSONObject("ITEM").getInt("PAIRING_REQ_TOKEN"));
    }

    private String challenge(String pin) {
        return "{\"DEVICE_ID\":" + JSONObject.quote(deviceId()) + ",\"CHALLENGE_TYPE\":1,\"RESPONSE_VALUE\":"
                + JSONObject.quote(pin) + ",\"PAIRING_REQ_TOKEN\":" + pairingToken + "}";
    }

    public void sendPairingKey(String pin) {
        send(TRUSTING, put("/pairing/pair", challenge(pin)), new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                serviceConfig.setValue("auth-token", (String) object);
                reportReady();
            }

            @Override
            public void onError(ServiceCommandError error) {
                reportFailure("Failed to pair with the TV: " + error.getMessage());
            }
        }, body -> result(body).getJSONObject("ITEM").getString("AUTH_TOKEN"));
    }

    /** Tells the TV the pairing is given up, which closes its PIN display. */
    public void cancelPairing() {
        send(TRUSTING, put("/pairing/cancel", challenge("1111")), null, VizioService::result);
    }

    private void key(int codeSet, int code, ResponseListener<Object> listener) {
        send(TRUSTING, put("/key_command/", "{\"KEYLIST\":[{\"CODESET\":" + codeSet + ",\"CODE\":" + code
                + ",\"ACTION\":\"KEYPRESS\"}]}"), listener, VizioService::result);
    }

    public void fastForward(ResponseListener<Object> listener) {
        key(2, 0, listener);
    }

    public void rewind(ResponseListener<Object> listener) {
        key(2, 1, listener);
    }

    public void play(ResponseListener<Object> listener) {
        key(2, 3, listener);
    }

    public void down(ResponseListener<Object> listener) {
        key(3, 0, listener);
    }

    public void left(ResponseListener<Object> listener) {
        key(3, 1, listener);
    }

    public void ok(ResponseListener<Object> listener) {
        key(3, 2, listener);
    }

    public void right(ResponseListener<Object> listener) {
        key(3, 7, listener);
    }

    public void up(ResponseListener<Object> listener) {
        key(3, 8, listener);
    }

    public void back(ResponseListener<Object> listener) {
        key(4, 0, listener);
    }

    public void info(ResponseListener<Object> listener) {
        key(4, 6, listener);
    }

    public void settings(ResponseListener<Object> listener) {
        key(4, 8, listener);
    }

    public void home(ResponseListener<Object> listener) {
        key(4, 15, listener);
    }

    /** The remote has no search key; search is on the SmartCast home screen. */
    public void search(ResponseListener<Object> listener) {
        key(4, 15, listener);
    }

    public void volumeDown(ResponseListener<Object> listener) {
        key(5, 0, listener);
    }

    public void volumeUp(ResponseListener<Object> listener) {
        key(5, 1, listener);
    }

    public void volumeMute(ResponseListener<Object> listener) {
        key(5, 4, listener);
    }

    public void channelDown(ResponseListener<Object> listener) {
        key(8, 0, listener);
    }

    public void channelUp(ResponseListener<Object> listener) {
        key(8, 1, listener);
    }

    /** The previous channel. */
    public void previous(ResponseListener<Object> listener) {
        key(8, 2, listener);
    }

    public void powerOff(ResponseListener<Object> listener) {
        key(11, 0, listener);
    }
}
