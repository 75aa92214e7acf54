// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * An LG webOS TV, driven over its websocket (ws://IP:3000, the port in the description): the app
 * registers with the TV's stored client key, or the TV asks its user to allow it; requests go to
 * ssap:// URIs and remote keys go to the pointer input socket the TV hands out.
 */
public class WebOSTVService extends DeviceService {
    private static final String REGISTER_ID = "register_0";
    private static final List<String> PERMISSIONS = Arrays.asList("LAUNCH", "LAUNCH_WEBAPP", "APP_TO_APP",
            "CONTROL_AUDIO", "CONTROL_INPUT_MEDIA_PLAYBACK", "CONTROL_POWER", "READ_INSTALLED_APPS",
            "CONTROL_INPUT_TV", "CONTROL_MOUSE_AND_KEYBOARD", "READ_RUNNING_APPS");

    private interface PayloadReader {
        Object read(JSONObject payload) throws Exception;
    }

    private static final class Pending {
        final ResponseListener<Object> listener;
        final PayloadReader reader;

        Pending(ResponseListener<Object> listener, PayloadReader reader) {
            this.listener = listener;
            this.reader = reader;
        }
    }

    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();
    private WebSocket socket;
    private volatile WebSocket pointer;
    private volatile boolean ended;

    public WebOSTVService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    @Override
    public void connect() {
        ended = false;
        socket = TRUSTING.newWebSocket(new Request.Builder().url(url("ws", "/")).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // The manifest sent here holds only the version and permissions; Connect SDK's own
                // registration manifest also carries a signed block and its signatures.
                webSocket.send(json("type", "register", "id", REGISTER_ID, "payload", json(
                        "forcePairing", false, "pairingType", "PROMPT",
                        "client-key", serviceConfig.getValue("client-key"),
                        "manifest", json("manifestVersion", 1, "permissions", new JSONArray(PERMISSIONS)))).toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handle(text);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                closed(t.toString());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed("closed " + code + " " + reason);
            }
        });
    }

    @Override
    public void disconnect() {
        ended = true;
        if (socket != null) {
            socket.close(1000, null);
        }
        if (pointer != null) {
            pointer.close(1000, null);
        }
        super.disconnect();
    }

    private void closed(String why) {
        pointer = null;
        for (String id : pending.keySet()) {
            Pending p = pending.remove(id);
            if (p != null) {
                fail(p.listener, why);
            }
        }
        if (ended) {
            return;
        }
        ended = true;
        if (connected) {
            super.disconnect();
        } else {
            reportFailure("Failed to connect: " + why);
        }
    }

    private void handle(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        String type = message.optString("type");
        JSONObject payload = message.optJSONObject("payload");
        if (REGISTER_ID.equals(message.optString("id"))) {
            if ("registered".equals(type) && payload != null) {
                serviceConfig.setValue("client-key", payload.optString("client-key"));
                reportReady();
            } else if ("error".equals(type)) {
                ended = true;
                socket.cancel();
                reportFailure("Failed to pair with the TV: " + message.optString("error"));
            } else if (payload != null && "PROMPT".equals(payload.optString("pairingType"))) {
                reportPairingRequired(PairingType.FIRST_SCREEN);
            }
            return;
        }
        Pending p = pending.remove(message.optString("id"));
        if (p == null) {
            return;
        }
        if ("error".equals(type) || payload == null || !payload.optBoolean("returnValue", true)) {
            fail(p.listener, message.optString("error", text));
            return;
        }
        try {
            answer(p.listener, p.reader.read(payload));
        } catch (Exception e) {
            fail(p.listener, e.toString());
        }
    }

    private void request(String uri, JSONObject payload, ResponseListener<Object> listener, PayloadReader reader) {
        String id = "req_" + nextId.incrementAndGet();
        if (!connected) {
            fail(listener, "webOS TV not connected");
            return;
        }
        pending.put(id, new Pending(listener, reader));
        socket.send(json("type", "request", "id", id, "uri", uri, "payload", payload).toString());
    }

    private void request(String uri, ResponseListener<Object> listener) {
        request(uri, null, listener, payload -> payload);
    }

    /** Sends a remote key on the pointer input socket, which it asks the TV for the first time. */
    private void button(final String name, final ResponseListener<Object> listener) {
        if (pointer != null) {
            press(name, listener);
            return;
        }
        request("ssap://com.webos.service.networkinput/getPointerInputSocket", null, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object socketPath) {
                TRUSTING.newWebSocket(new Request.Builder().url((String) socketPath).build(), new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        pointer = webSocket;
                        press(name, listener);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        pointer = null;
                        fail(listener, t.toString());
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        pointer = null;
                    }
                });
            }

            @Override
            public void onError(ServiceCommandError error) {
                fail(listener, error.getMessage());
            }
        }, payload -> payload.getString("socketPath"));
    }

    private void press(String name, ResponseListener<Object> listener) {
        if (pointer.send("type:button\nname:" + name + "\n\n")) {
            answer(listener, null);
        } else {
            fail(listener, "pointer socket closed");
        }
    }

    private static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void up(ResponseListener<Object> listener) {
        button("UP", listener);
    }

    public void down(ResponseListener<Object> listener) {
        button("DOWN", listener);
    }

    public void left(ResponseListener<Object> listener) {
        button("LEFT", listener);
    }

    public void right(ResponseListener<Object> listener) {
        button("RIGHT", listener);
    }

    public void ok(ResponseListener<Object> listener) {
        button("ENTER", listener);
    }

    public void back(ResponseListener<Object> listener) {
        button("BACK", listener);
    }

    public void home(ResponseListener<Object> listener) {
        button("HOME", listener);
    }

    public void red(ResponseListener<Object> listener) {
        button("RED", listener);
    }

    public void green(ResponseListener<Object> listener) {
        button("GREEN", listener);
    }

    public void yellow(ResponseListener<Object> listener) {
        button("YELLOW", listener);
    }

    public void blue(ResponseListener<Object> listener) {
        button("BLUE", listener);
    }

    public void info(ResponseListener<Object> listener) {
        button("INFO", listener);
    }

    public void settings(ResponseListener<Object> listener) {
        button("MENU", listener);
    }

    public void volumeUp(ResponseListener<Object> listener) {
        request("ssap://audio/volumeUp", listener);
    }

    public void volumeDown(ResponseListener<Object> listener) {
        request("ssap://audio/volumeDown", listener);
    }

    public void setMute(boolean mute, ResponseListener<Object> listener) {
        request("ssap://audio/setMute", json("mute", mute), listener, payload -> payload);
    }

    public void getMute(VolumeControl.MuteListener listener) {
        request("ssap://audio/getMute", null, listener, payload -> payload.getBoolean("mute"));
    }

    public void channelUp(ResponseListener<Object> listener) {
        request("ssap://tv/channelUp", listener);
    }

    public void channelDown(ResponseListener<Object> listener) {
        request("ssap://tv/channelDown", listener);
    }

    public void play(ResponseListener<Object> listener) {
        request("ssap://media.controls/play", listener);
    }

    public void pause(ResponseListener<Object> listener) {
        request("ssap://media.controls/pause", listener);
    }

    public void rewind(ResponseListener<Object> listener) {
        request("ssap://media.controls/rewind", listener);
    }

    public void fastForward(ResponseListener<Object> listener) {
        request("ssap://media.controls/fastForward", listener);
    }

    public void powerOff(ResponseListener<Object> listener) {
        request("ssap://system/turnOff", listener);
    }

    public void getAppList(Launcher.AppListListener listener) {
        request("ssap://com.webos.applicationManager/listApps", null, listener, payload -> {
            JSONArray apps = payload.getJSONArray("apps");
            List<AppInfo> list = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                list.add(new AppInfo(app.getString("id"), app.optString("title"), app));
            }
            return list;
        });
    }

    private void launch(final String appId, JSONObject params, Launcher.AppLaunchListener listener) {
        request("ssap://system.launcher/launch", json("id", appId, "params", params), listener,
                payload -> new LaunchSession(payload.optString("id", appId), payload.optString("sessionId", null)));
    }

    public void launchApp(String appId, Launcher.AppLaunchListener listener) {
        launch(appId, null, listener);
    }

    public void launchBrowser(final String url, Launcher.AppLaunchListener listener) {
        request("ssap://system.launcher/open", json("target", url), listener,
                payload -> new LaunchSession(payload.optString("id", null), payload.optString("sessionId", null)));
    }

    /** Opens the TV's app store (LG Content Store) at the given app. */
    public void launchAppStore(String appId, Launcher.AppLaunchListener listener) {
        // This stub passes the app id as a target parameter, whereas Connect SDK opens the store
        // with a query parameter naming the app's category.
        launch("com.webos.app.discovery", json("target", appId), listener);
    }

    /** Opens the TV's app store without a target, for TVs that refuse one. */
    public void launchAppStoreFixed(Launcher.AppLaunchListener listener) {
        launch("com.webos.app.discovery", null, listener);
    }
}
