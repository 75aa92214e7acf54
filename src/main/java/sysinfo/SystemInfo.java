/*
 * Gathers the connection type, the DHCP address and gateway, and the display size into fields and
 * strings. The static context must be set before refresh() or getDisplayInfo() runs, because both
 * reach system services through it. The shared instance keeps what the last refresh() found. The
 * address fields read "?" until a refresh gets DHCP info, and the connection flags stay false
 * until the first refresh.
 */
package sysinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

/**
 * The device, network and display facts written into the feedback mail. The callers set context,
 * then call refresh() before they read.
 */
public class SystemInfo {
    public static Context context;
    public static final SystemInfo instance = new SystemInfo();

    public boolean wifi;
    public boolean lan;
    public boolean mobile;
    private String ipAddress = "?";
    private String gateway = "?";

    public static boolean isAmazonFireTv() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.startsWith("AFT");
    }

    public static boolean isAmazonKindle() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.startsWith("KF");
    }

    public void refresh() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // -1 matches none of the three types, so with no active network or no connected one every
        // flag ends false.
        int type = info != null && info.isConnected() ? info.getType() : -1;
        wifi = type == ConnectivityManager.TYPE_WIFI;
        lan = type == ConnectivityManager.TYPE_ETHERNET;
        mobile = type == ConnectivityManager.TYPE_MOBILE;
        DhcpInfo dhcp = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        // Without DHCP info the previous values, or "?", stay as they were.
        if (dhcp != null) {
            ipAddress = Formatter.formatIpAddress(dhcp.ipAddress);
            gateway = Formatter.formatIpAddress(dhcp.gateway);
        }
    }

    public String ipAddress() {
        return ipAddress;
    }

    public String gateway() {
        return gateway;
    }

    public String getNetworkInfo() {
        return "IP: " + ipAddress + "\nGateway: " + gateway;
    }

    public String getDisplayInfo() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return "Display: " + dm.widthPixels + " x " + dm.heightPixels + ", " + dm.densityDpi + " dpi";
    }
}
