// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service.config;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * What a service keeps between connections: the keys a TV gave when it was paired. They are kept in
 * SharedPreferences once DiscoveryManager.init has given a Context, else for this run only.
 */
public class ServiceConfig {
    public static SharedPreferences store;
    private static final Map<String, String> memory = new HashMap<>();

    private final ServiceDescription description;

    public ServiceConfig(ServiceDescription description) {
        this.description = description;
    }

    private String key(String name) {
        return description.getServiceID() + "@" + description.getIpAddress() + ":" + name;
    }

    public String getValue(String name) {
        synchronized (memory) {
            return store != null ? store.getString(key(name), null) : memory.get(key(name));
        }
    }

    public void setValue(String name, String value) {
        synchronized (memory) {
            if (store != null) {
                store.edit().putString(key(name), value).apply();
            } else {
                memory.put(key(name), value);
            }
        }
    }
}
