// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.core;

import org.json.JSONObject;

/** An app installed on the TV, as the TV listed it. */
public class AppInfo {
    private final String id;
    private final String name;
    private final JSONObject rawData;

    public AppInfo(String id, String name, JSONObject rawData) {
        this.id = id;
        this.name = name;
        this.rawData = rawData;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The TV's own record of the app. */
    public JSONObject getRawData() {
        return rawData;
    }
}
