package net.pririnor.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.os.Build;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

import net.pririnor.app.MApplication;

/**
 * 网络状态工具类. Only the device's own state is read; no outside service is called.
 */
public class NetworkUtil {

    private static String sNetIp;
    private static String sDNS;

    private static ConnectivityManager cm(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = cm(MApplication.getContext());
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the active network is a connected Wi-Fi.
     */
    public static boolean isWIFI() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The device's own IPv4 address (first non-loopback address of an interface that is up),
     * kept after the first success; "" when there is none.
     */
    public static String getNetIp() {
        if (sNetIp != null) {
            return sNetIp;
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface ni : Collections.list(interfaces)) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        sNetIp = address.getHostAddress();
                        return sNetIp;
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return "";
    }

    /**
     * The DNS servers of the active network, comma separated, kept after the first success; ""
     * when unknown.
     */
    public static String getDNS(Context context) {
        if (sDNS != null) {
            return sDNS;
        }
        ConnectivityManager cm = cm(context);
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
        if (lp == null || lp.getDnsServers().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (InetAddress dns : lp.getDnsServers()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(dns.getHostAddress());
        }
        sDNS = sb.toString();
        return sDNS;
    }

    /**
     * Whether a proxy (host) is set for the default network.
     */
    public static boolean isWifiProxy(Context context) {
        ConnectivityManager cm = cm(context);
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        ProxyInfo proxy = cm.getDefaultProxy();
        return proxy != null && !TextUtils.isEmpty(proxy.getHost());
    }

    /**
     * "unopened" unless the active network is a VPN; then the VPN's address ("opened" when it
     * has none).
     */
    public static String vpnAddress() {
        ConnectivityManager cm = cm(MApplication.getContext());
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "unopened";
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "unopened";
        }
        LinkProperties lp = cm.getLinkProperties(network);
        if (lp != null) {
            for (LinkAddress la : lp.getLinkAddresses()) {
                if (la.getAddress() instanceof Inet4Address) {
                    return la.getAddress().getHostAddress();
                }
            }
            if (!lp.getLinkAddresses().isEmpty()) {
                return lp.getLinkAddresses().get(0).getAddress().getHostAddress();
            }
        }
        return "opened";
    }
}
