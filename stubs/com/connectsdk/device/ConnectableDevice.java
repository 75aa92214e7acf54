// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A device at one IP address with the services found on it, one per name. connect() connects every
 * service and the device is ready once all of them are; its listeners hear it on the main thread.
 */
public class ConnectableDevice implements DeviceService.DeviceServiceListener {
    private final Map<String, DeviceService> services = new ConcurrentHashMap<>();
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private String ipAddress;
    private String lastKnownIPAddress;
    private String friendlyName;
    private String modelName;
    private String modelNumber;
    private volatile boolean connected;

    /** Stays the same for the same address, so what the app stores under it holds across runs. */
    public String getId() {
        // The id is derived from the IP address here, so a device that moves to another address
        // gets another id; the Connect SDK's ConnectableDevice instead keeps a stored id and gives
        // it a random UUID when it has none.
        return UUID.nameUUIDFromBytes(String.valueOf(ipAddress).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLastKnownIPAddress(String lastKnownIPAddress) {
        this.lastKnownIPAddress = lastKnownIPAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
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

    public void addService(DeviceService service) {
        services.put(service.getServiceName(), service);
        service.setListener(this);
    }

    public void removeService(String serviceName) {
        services.remove(serviceName);
    }

    public DeviceService getServiceByName(String serviceName) {
        return services.get(serviceName);
    }

    /** The first service that is a T, or null. */
    public <T> T getCapability(Class<T> capability) {
        for (DeviceService service : services.values()) {
            if (capability.isInstance(service)) {
                return capability.cast(service);
            }
        }
        return null;
    }

    /** The names of the device's services, comma-separated. */
    public String getConnectedServiceNames() {
        return String.join(", ", services.keySet());
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        for (DeviceService service : services.values()) {
            if (!service.isConnected()) {
                service.connect();
            }
        }
        onConnectionReady(null);
    }

    public void disconnect() {
        for (DeviceService service : services.values()) {
            service.disconnect();
        }
        onDisconnect(null);
    }

    private interface Event {
        void tell(ConnectableDeviceListener listener);
    }

    private void tell(final Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectableDeviceListener listener : listeners) {
                event.tell(listener);
            }
        });
    }

    @Override
    public synchronized void onConnectionReady(DeviceService service) {
        for (DeviceService s : services.values()) {
            if (!s.isConnected()) {
                return;
            }
        }
        if (!connected) {
            connected = true;
            tell(listener -> listener.onDeviceReady(this));
        }
    }

    @Override
    public void onPairingRequired(DeviceService service, DeviceService.PairingType pairingType) {
        tell(listener -> listener.onPairingRequired(this, service, pairingType));
    }

    @Override
    public void onConnectionFailure(DeviceService service, ServiceCommandError error) {
        tell(listener -> listener.onConnectionFailed(this, error));
    }

    @Override
    public synchronized void onDisconnect(DeviceService service) {
        if (connected) {
            connected = false;
            tell(listener -> listener.onDeviceDisconnected(this));
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", getId()).put("ipAddress", ipAddress).put("friendlyName", friendlyName)
                    .put("modelName", modelName).put("modelNumber", modelNumber);
            for (DeviceService service : services.values()) {
                json.put(service.getServiceName(), new JSONObject()
                        .put("port", service.getServiceDescription().getPort()).put("serviceID", service.getServiceName()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
