// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.VizioService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finds TVs: SSDP M-SEARCH requests for the families that answer SSDP (each answer's LOCATION
 * device description gives names, model and port), mDNS (jmdns) for those that announce
 * themselves that way; an Android TV's remote service (port 6466) stands as its DIAL service. The
 * services of one IP address make one ConnectableDevice; listeners hear of devices added, updated
 * (a service more or less) and removed (no answer for three searches).
 */
public class DiscoveryManager {
    public enum PairingLevel { OFF, ON }

    /**
     * Where M-SEARCH requests go: the SSDP multicast group unless the system properties
     * connectsdk.ssdp.address / connectsdk.ssdp.port (or these fields) point elsewhere, as tests
     * point them at 127.0.0.1.
     */
    public static String ssdpAddress = System.getProperty("connectsdk.ssdp.address", "239.255.255.250");
    public static int ssdpPort = Integer.getInteger("connectsdk.ssdp.port", 1900);
    /** mDNS searches; -Dconnectsdk.mdns=false turns them off. */
    public static boolean mdnsEnabled = !"false".equals(System.getProperty("connectsdk.mdns"));
    /**
     * The address mDNS searches from: connectsdk.mdns.address (or this field), else the first IPv4
     * address not on loopback; tests use 127.0.0.1.
     */
    public static String mdnsAddress = System.getProperty("connectsdk.mdns.address");

    private static final long SEARCH_INTERVAL = 10000;
    private static final Map<String, String> SSDP_TARGETS = new LinkedHashMap<>();
    private static final Map<String, String> MDNS_TYPES = new LinkedHashMap<>();
    private static final String ANDROID_TV_REMOTE = "_androidtvremote2._tcp.local.";
    /** The families talked to on another port than their description's. */
    private static final Map<String, Integer> CONTROL_PORTS = new HashMap<>();
    private static final List<String> NEED_PAIRING = Arrays.asList("webOS TV", "Netcast TV", "Vizio");

    static {
        SSDP_TARGETS.put("roku:ecp", "Roku");
        SSDP_TARGETS.put("urn:dial-multiscreen-org:service:dial:1", "DIAL");
        SSDP_TARGETS.put("urn:schemas-upnp-org:device:MediaRenderer:1", "DLNA");
        SSDP_TARGETS.put("urn:lge-com:service:webos-second-screen:1", "webOS TV");
        SSDP_TARGETS.put("udap:rootservice", "Netcast TV");
        // Vizio SmartCast TVs answer this search too, so they are found where mDNS is off.
        SSDP_TARGETS.put("urn:schemas-kinoma-com:device:shell:1", "Vizio");
        MDNS_TYPES.put("_googlecast._tcp.local.", "Chromecast");
        MDNS_TYPES.put("_viziocast._tcp.local.", "Vizio");
        // The app reads an Android TV's remote port (6466) from its DIAL service, so this one
        // replaces a DIAL service found by SSDP, and no other replaces it.
        MDNS_TYPES.put(ANDROID_TV_REMOTE, "DIAL");
        CONTROL_PORTS.put("webOS TV", 3000);
        CONTROL_PORTS.put("Netcast TV", 8080);
        CONTROL_PORTS.put("Vizio", 7345);
    }

    private static DiscoveryManager instance;

    private final Context context;
    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS).build();
    private final Map<String, ConnectableDevice> devices = new ConcurrentHashMap<>();
    /** When each SSDP service ("IP|name") last answered. */
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();
    /** The address of each mDNS service found, by its name, since removals come without one. */
    private final Map<String, String> mdnsHosts = new ConcurrentHashMap<>();
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private volatile DatagramSocket socket;
    private volatile JmDNS jmdns;
    private WifiManager.MulticastLock multicastLock;

    private DiscoveryManager(Context context) {
        this.context = context;
        ServiceConfig.store = context.getSharedPreferences("connectsdk", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager(context.getApplicationContext());
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        // This stub gives null until init() has run, and DevicePickerListView checks for that; the
        // Connect SDK's DiscoveryManager throws an Error asking for init(Context) first.
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    /** With OFF, the services that need pairing (webOS, Netcast, Vizio) are left out. */
    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    public Map<String, ConnectableDevice> getAllDevices() {
        return new LinkedHashMap<>(devices);
    }

    /** Every device found; the services the pairing level leaves out are never added. */
    public Map<String, ConnectableDevice> getCompatibleDevices() {
        return new LinkedHashMap<>(devices);
    }

    public synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            failed(e);
            return;
        }
        final DatagramSocket search = socket;
        new Thread(() -> search(search), "SSDP search").start();
        if (mdnsEnabled) {
            new Thread(() -> listen(search), "mDNS search").start();
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        final JmDNS mdns = jmdns;
        jmdns = null;
        if (mdns != null) {
            new Thread(() -> {
                try {
                    mdns.close();
                } catch (IOException ignored) {
                }
            }).start();
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    private interface Event {
        void tell(DiscoveryManagerListener listener);
    }

    private void tell(final Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DiscoveryManagerListener listener : listeners) {
                event.tell(listener);
            }
        });
    }

    private void failed(Exception e) {
        final ServiceCommandError error = new ServiceCommandError("Discovery failed: " + e);
        tell(listener -> listener.onDiscoveryFailed(this, error));
    }

    private void search(DatagramSocket search) {
        byte[] buffer = new byte[8192];
        long next = 0;
        try {
            search.setSoTimeout(1000);
            InetAddress target = InetAddress.getByName(ssdpAddress);
            while (socket == search) {
                long now = System.currentTimeMillis();
                if (now >= next) {
                    for (String st : SSDP_TARGETS.keySet()) {
                        byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + ssdpAddress + ":" + ssdpPort
                                + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: " + st + "\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8);
                        search.send(new DatagramPacket(request, request.length, target, ssdpPort));
                    }
                    forgetSilent(now - 3 * SEARCH_INTERVAL);
                    next = now + SEARCH_INTERVAL;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    search.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                answered(packet.getAddress().getHostAddress(),
                        new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            if (socket == search) {
                failed(e);
            }
        }
    }

    private void forgetSilent(long before) {
        for (Map.Entry<String, Long> seen : lastSeen.entrySet()) {
            if (seen.getValue() < before) {
                lastSeen.remove(seen.getKey());
                String[] service = seen.getKey().split("\\|");
                lost(service[0], service[1], null);
            }
        }
    }

    /** Reads one SSDP answer and, for a service not known yet, its device description. */
    private void answered(String ip, String answer) {
        Map<String, String> headers = new HashMap<>();
        for (String line : answer.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
            }
        }
        String st = headers.get("ST");
        String serviceID = SSDP_TARGETS.get(st);
        String location = headers.get("LOCATION");
        HttpUrl url = location == null ? null : HttpUrl.parse(location);
        if (serviceID == null || url == null || lastSeen.put(ip + "|" + serviceID, System.currentTimeMillis()) != null) {
            return;
        }
        ServiceDescription description = new ServiceDescription(st, headers.get("USN"), ip);
        description.setServiceID(serviceID);
        description.setPort(CONTROL_PORTS.containsKey(serviceID) ? CONTROL_PORTS.get(serviceID) : url.port());
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            description.setApplicationURL(response.header("Application-URL"));
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(response.body().string())));
            description.setFriendlyName(text(xml, "friendlyName"));
            description.setManufacturer(text(xml, "manufacturer"));
            description.setModelName(text(xml, "modelName"));
            description.setModelNumber(text(xml, "modelNumber"));
            description.setDeviceType(text(xml, "deviceType"));
        } catch (Exception e) {
            lastSeen.remove(ip + "|" + serviceID);
            return;
        }
        found(description);
    }

    private static String text(Document xml, String tag) {
        NodeList nodes = xml.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    private void listen(DatagramSocket search) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && multicastLock == null) {
                multicastLock = wifi.createMulticastLock("connectsdk");
            }
            if (multicastLock != null && !multicastLock.isHeld()) {
                multicastLock.acquire();
            }
            JmDNS mdns = JmDNS.create(localAddress(), "connectsdk");
            synchronized (this) {
                if (socket != search) {
                    mdns.close();
                    if (multicastLock != null && multicastLock.isHeld()) {
                        multicastLock.release();
                    }
                    return;
                }
                jmdns = mdns;
            }
            for (final Map.Entry<String, String> type : MDNS_TYPES.entrySet()) {
                mdns.addServiceListener(type.getKey(), new ServiceListener() {
                    @Override
                    public void serviceAdded(ServiceEvent event) {
                        event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1000);
                    }

                    @Override
                    public void serviceRemoved(ServiceEvent event) {
                        String ip = mdnsHosts.remove(event.getInfo().getQualifiedName());
                        if (ip != null) {
                            lost(ip, type.getValue(), type.getKey());
                        }
                    }

                    @Override
                    public void serviceResolved(ServiceEvent event) {
                        announced(type.getKey(), type.getValue(), event.getInfo());
                    }
                });
            }
        } catch (IOException e) {
            failed(e);
        }
    }

    private static InetAddress localAddress() throws IOException {
        if (mdnsAddress != null) {
            return InetAddress.getByName(mdnsAddress);
        }
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (nif.isUp() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address;
                }
            }
        }
        return InetAddress.getLocalHost();
    }

    private void announced(String type, String serviceID, ServiceInfo info) {
        Inet4Address[] addresses = info.getInet4Addresses();
        if (addresses.length == 0) {
            return;
        }
        String ip = addresses[0].getHostAddress();
        mdnsHosts.put(info.getQualifiedName(), ip);
        ConnectableDevice device = devices.get(ip);
        if (device != null && device.getServiceByName(serviceID) != null && !type.equals(ANDROID_TV_REMOTE)) {
            return;
        }
        ServiceDescription description = new ServiceDescription(type, info.getKey(), ip);
        description.setServiceID(serviceID);
        description.setPort(info.getPort());
        String name = info.getPropertyString("fn");
        description.setFriendlyName(name != null ? name : info.getName());
        description.setModelName(info.getPropertyString("md"));
        found(description);
    }

    private synchronized void found(ServiceDescription description) {
        String serviceID = description.getServiceID();
        String ip = description.getIpAddress();
        if (pairingLevel == PairingLevel.OFF && NEED_PAIRING.contains(serviceID)
                || devices.containsKey(ip) && remote(devices.get(ip).getServiceByName(serviceID))) {
            return;
        }
        ServiceConfig config = new ServiceConfig(description);
        DeviceService service;
        switch (serviceID) {
            case "Roku":
                service = new RokuService(description, config);
                break;
            case "DIAL":
                service = new DIALService(description, config);
                break;
            case "webOS TV":
                service = new WebOSTVService(description, config);
                break;
            case "Netcast TV":
                service = new NetcastTVService(description, config);
                break;
            case "Vizio":
                service = new VizioService(description, config);
                break;
            default:
                service = new DeviceService(description, config);
        }
        final ConnectableDevice device = devices.containsKey(ip) ? devices.get(ip) : new ConnectableDevice();
        final boolean added = !devices.containsKey(ip);
        if (added) {
            device.setIpAddress(ip);
            device.setLastKnownIPAddress(ip);
            devices.put(ip, device);
        }
        if (device.getFriendlyName() == null) {
            device.setFriendlyName(description.getFriendlyName());
        }
        if (device.getModelName() == null) {
            device.setModelName(description.getModelName());
        }
        if (device.getModelNumber() == null) {
            device.setModelNumber(description.getModelNumber());
        }
        device.addService(service);
        tell(listener -> {
            if (added) {
                listener.onDeviceAdded(this, device);
            } else {
                listener.onDeviceUpdated(this, device);
            }
        });
    }

    /** mdnsType: the mDNS type that lost it, null for SSDP; only its own type removes the remote service. */
    private synchronized void lost(String ip, String serviceID, String mdnsType) {
        final ConnectableDevice device = devices.get(ip);
        if (device == null || device.getServiceByName(serviceID) == null
                || remote(device.getServiceByName(serviceID)) != ANDROID_TV_REMOTE.equals(mdnsType)) {
            return;
        }
        device.removeService(serviceID);
        // A service SSDP still finds (a DIAL service the remote one replaced) comes back with its next answer.
        lastSeen.remove(ip + "|" + serviceID);
        final boolean removed = device.getConnectedServiceNames().isEmpty();
        if (removed) {
            devices.remove(ip);
        }
        tell(listener -> {
            if (removed) {
                listener.onDeviceRemoved(this, device);
            } else {
                listener.onDeviceUpdated(this, device);
            }
        });
    }

    private static boolean remote(DeviceService service) {
        return service != null && ANDROID_TV_REMOTE.equals(service.getServiceDescription().getServiceFilter());
    }
}
