// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service;

import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * An LG Netcast TV (2011-2013), driven over its HTTP/XML protocol on port 8080: pairing shows a
 * key on the TV (/roap/api/auth AuthKeyReq) that the user types in (AuthReq); keys are
 * HandleKeyInput commands and apps start by AppExecute with the id from the TV's app list.
 */
public class NetcastTVService extends DeviceService {
    private static final MediaType XML = MediaType.get("application/atom+xml");
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private String session = "";

    public NetcastTVService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    private Request post(String path, String xml) {
        return new Request.Builder().url(url("http", path)).header("User-Agent", "UDAP/2.0")
                .post(RequestBody.create(HEADER + xml, XML)).build();
    }

    private Request get(String path) {
        return new Request.Builder().url(url("http", path)).header("User-Agent", "UDAP/2.0").build();
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    @Override
    public void connect() {
        String key = serviceConfig.getValue("pairing-key");
        if (key == null) {
            showKey();
            return;
        }
        send(HTTP, post("/roap/api/auth", "<auth><type>AuthReq</type><value>" + key + "</value></auth>"),
                new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        session = (String) object;
                        reportReady();
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        showKey();
                    }
                }, body -> tag(body, "session"));
    }

    /** Asks the TV to show its pairing key; the user types it in for sendPairingKey. */
    private void showKey() {
        send(HTTP, post("/roap/api/auth", "<auth><type>AuthKeyReq</type></auth>"), new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                reportPairingRequired(PairingType.PIN_CODE);
            }

            @Override
            public void onError(ServiceCommandError error) {
                reportFailure("Netcast TV not reachable: " + error.getMessage());
            }
        }, body -> body);
    }

    public void sendPairingKey(final String key) {
        send(HTTP, post("/roap/api/auth", "<auth><type>AuthReq</type><value>" + key + "</value></auth>"),
                new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        session = (String) object;
                        serviceConfig.setValue("pairing-key", key);
                        reportReady();
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        reportFailure("Failed to pair with the TV: " + error.getMessage());
                    }
                }, body -> tag(body, "session"));
    }

    /** Tells the TV the pairing is given up, which closes its key display. */
    public void cancelPairing() {
        send(HTTP, post("/roap/api/event", "<event><name>byebye</name></event>"), null, body -> body);
    }

    private void key(int code, ResponseListener<Object> listener) {
        send(HTTP, post("/roap/api/command", "<command><session>" + session
                + "</session><name>HandleKeyInput</name><value>" + code + "</value></command>"), listener, body -> body);
    }

    public void powerOff(ResponseListener<Object> listener) {
        key(1, listener);
    }

    public void up(ResponseListener<Object> listener) {
        key(12, listener);
    }

    public void down(ResponseListener<Object> listener) {
        key(13, listener);
    }

    public void left(ResponseListener<Object> listener) {
        key(14, listener);
    }

    public void right(ResponseListener<Object> listener) {
        key(15, listener);
    }

    public void ok(ResponseListener<Object> listener) {
        key(20, listener);
    }

    public void home(ResponseListener<Object> listener) {
        key(21, listener);
    }

    public void settings(ResponseListener<Object> listener) {
        key(22, listener);
    }

    public void back(ResponseListener<Object> listener) {
        key(23, listener);
    }

    public void volumeUp(ResponseListener<Object> listener) {
        key(24, listener);
    }

    public void volumeDown(ResponseListener<Object> listener) {
        key(25, listener);
    }

    public void channelUp(ResponseListener<Object> listener) {
        key(27, listener);
    }

    public void channelDown(ResponseListener<Object> listener) {
        key(28, listener);
    }

    public void blue(ResponseListener<Object> listener) {
        key(29, listener);
    }

    public void green(ResponseListener<Object> listener) {
        key(30, listener);
    }

    public void red(ResponseListener<Object> listener) {
        key(31, listener);
    }

    public void yellow(ResponseListener<Object> listener) {
        key(32, listener);
    }

    public void play(ResponseListener<Object> listener) {
        key(33, listener);
    }

    public void pause(ResponseListener<Object> listener) {
        key(34, listener);
    }

    public void fastForward(ResponseListener<Object> listener) {
        key(36, listener);
    }

    public void rewind(ResponseListener<Object> listener) {
        key(37, listener);
    }

    public void getMute(VolumeControl.MuteListener listener) {
        send(HTTP, get("/roap/api/data?target=volume_info"), listener,
                body -> Boolean.parseBoolean(tag(body, "mute")));
    }

    /** The TV has only a mute toggle, so it is pressed when the state differs. */
    public void setMute(final boolean mute, final ResponseListener<Object> listener) {
        getMute(new VolumeControl.MuteListener() {
            @Override
            public void onSuccess(Object object) {
                if ((Boolean) object == mute) {
                    answer(listener, null);
                } else {
                    key(26, listener);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                fail(listener, error.getMessage());
            }
        });
    }

    /** Starts the first app in the TV's list whose name holds one of the names given. */
    private void launch(final String contentId, final Launcher.AppLaunchListener listener, final String... names) {
        send(HTTP, get("/roap/api/data?target=applist_get&type=1&index=0&number=0"), new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                for (String app : ((String) object).split("<data>")) {
                    String auid = tag(app, "auid");
                    String name = tag(app, "name");
                    for (String wanted : names) {
                        if (auid != null && name != null && name.toLowerCase().contains(wanted)) {
                            send(HTTP, post("/roap/api/command", "<command><name>AppExecute</name><auid>" + auid
                                    + "</auid><appname>" + name + "</appname><contentId>"
                                    + (contentId == null ? "" : contentId) + "</contentId></command>"),
                                    listener, body -> new LaunchSession(auid, null));
                            return;
                        }
                    }
                }
                fail(listener, "No such app on the TV: " + names[0]);
            }

            @Override
            public void onError(ServiceCommandError error) {
                fail(listener, error.getMessage());
            }
        }, body -> body);
    }

    public void launchBrowser(String url, Launcher.AppLaunchListener listener) {
        launch(url, listener, "browser", "internet");
    }

    public void launchAppStore(String appId, Launcher.AppLaunchListener listener) {
        launch(appId, listener, "smart world", "store");
    }

    public void launchNetflix(String contentId, Launcher.AppLaunchListener listener) {
        launch(contentId, listener, "netflix");
    }

    public void launchYouTube(String contentId, Launcher.AppLaunchListener listener) {
        launch(contentId, listener, "youtube");
    }
}
