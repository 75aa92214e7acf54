// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.service.config;

/**
 * One service a device offers, as discovery found it: its name ("Roku", "DIAL", "DLNA", "webOS TV",
 * "Netcast TV", "Vizio", "Chromecast"), address, port and what the device description says.
 */
public class ServiceDescription {
    private final String serviceFilter;
    private final String uuid;
    private final String ipAddress;
    private String serviceID;
    private int port;
    private String friendlyName;
    private String manufacturer;
    private String modelName;
    private String modelNumber;
    private String deviceType;
    private String applicationURL;

    /** serviceFilter: the SSDP search target or mDNS type that found the service; uuid: its USN or key. */
    public ServiceDescription(String serviceFilter, String uuid, String ipAddress) {
        this.serviceFilter = serviceFilter;
        this.uuid = uuid;
        this.ipAddress = ipAddress;
    }

    public String getServiceFilter() {
        return serviceFilter;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /** True when the device description calls the device a TV (its UPnP device type names one). */
    public boolean isTV() {
        return deviceType != null && deviceType.toLowerCase().contains("tv");
    }

    /** The DIAL server's Application-URL, sent with its device description. */
    public String getApplicationURL() {
        return applicationURL;
    }

    public void setApplicationURL(String applicationURL) {
        this.applicationURL = applicationURL;
    }
}
