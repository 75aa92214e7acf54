// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

/**
 * A DIAL server. The app reads its description (port, manufacturer, Application-URL, which
 * discovery fetched over HTTP) and launches apps on it by itself; it needs no session.
 */
public class DIALService extends DeviceService {
    public DIALService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }
}
