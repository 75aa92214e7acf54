// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A Roku's External Control Protocol server (HTTP, port 8060). The app sends its keys and launches
 * itself; connecting asks the Roku for /query/device-info and is ready once any reply comes (a Roku
 * with limited network access answers 403, which the app handles on its own requests).
 */
public class RokuService extends DeviceService {
    private boolean customChannel;

    public RokuService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    @Override
    public void connect() {
        Request request = new Request.Builder().url(url("http", "/query/device-info")).build();
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reportFailure("Roku not reachable: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                reportReady();
            }
        });
    }

    /** Tells the service whether the app's own channel is installed on this Roku. */
    public void setRokuCustomChannel(boolean installed) {
        customChannel = installed;
    }
}
