/*
 * Collects device facts: identifiers (Android ID, IMEI, MAC), the current IP address, Build fields
 * and a root check. The Context and the TelephonyInfo are taken from the framework once, in the
 * constructor. Every getter then queries live system state, so repeated calls can differ as the
 * network changes. Most failures come back as null, or as "0" for the MAC, rather than being
 * thrown.
 */
package com.norrerix.etublecore.bi.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.norrerix.etublecore.framework.IFramework;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.telephony.TelephonyInfo;
import org.solsavia.components.util.AndroidID;

/**
 * 获取设备信息API
 */
public final class DeviceInfoProvider implements IDeviceInfo {
    private Context context;
    /**
     * Fetched once at construction, so getImei reads from this same instance rather than asking
     * the telephony utility again.
     */
    private TelephonyInfo telephonyInfo;

    public DeviceInfoProvider(IFramework framework) {
        context = framework.getContext();
        telephonyInfo = framework.getTelephonyUtility().getTelephonyInfo();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norrerix.etublecore.bi.info.IDeviceInfo#getAndroidID()
     */
    @Override
    public final String getAndroidID() {
        // A new AndroidID helper is built on each call, and nothing is cached here.
        AndroidID androidID = new AndroidID(context);
        return androidID.getAndroidID();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norrerix.etublecore.bi.info.IDeviceInfo#getImei()
     */
    @Override
    public final String getImei() {
        return telephonyInfo.getImei();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norrerix.etublecore.bi.info.IDeviceInfo#getIpAddress()
     */
    @Override
    public final String getIpAddress() {
        ConnectivityManager cm = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network this is null and the method returns null. Only the Wi-Fi and
        // mobile types are handled, and any other type also ends in null.
        NetworkInfo activeNwkInfo = cm.getActiveNetworkInfo();
        if (activeNwkInfo != null) {
            if (activeNwkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wm = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wi = wm.getConnectionInfo();
                    if (wi != null) {
                        int ipAddress = wi.getIpAddress();
                        String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF)
                                + "." + ((ipAddress >> 16) & 0xFF) + "."
                                + (ipAddress >> 24 & 0xFF);
                        return ip;
                    }
                }
            } else if (activeNwkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 取最后一个非回环地址
                String hostAddress = null;
                // On mobile data the address comes from the network interfaces. Each non-loopback
                // address overwrites the previous one, so the last one enumerated wins, and it may
                // be an IPv6 literal.
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface networkInterface = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = networkInterface
                                .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                hostAddress = inetAddress.getHostAddress().toString();
                            }
                        }
                    }
                } catch (SocketException ex) {
                    LogUtil.e("get local IP address error: " + ex.toString());
                }
                // Null if every address is loopback, or if listing the interfaces threw a
                // SocketException.
                return hostAddress;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norrerix.etublecore.bi.info.IDeviceInfo#getMac()
     */
    @Override
    public final String getMac() {
        try {
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    return wi.getMacAddress();
                }
            }

        } catch (Exception e) {
        }
        // "0" is returned when the Wi-Fi service or its connection info is missing, or when the
        // lookup throws. A null from getMacAddress itself is passed through unchanged.
        return "0";
    }

    /*
     * 手机厂商
     *
     * (non-Javadoc)
     *
     * @see
     * com.norrerix.etublecore.bi.info.IDeviceInfo#getManufacturer()
     */
    @Override
    public final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norrerix.etublecore.bi.info.IDeviceInfo#getModel()
     */
    @Override
    public final String getModel() {
        return Build.MODEL;
    }

    @Override
    public final String getDeviceName() {
        return Build.DEVICE;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norrerix.etublecore.bi.info.IDeviceInfo#getOSVer()
     */
    @Override
    public final String getOSVer() {
        return Build.VERSION.RELEASE;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norrerix.etublecore.bi.info.IDeviceInfo#getRootStatus()
     */
    @Override
    public final String getRootStatus() {
        boolean isRoot = false;
        try {
            // Root is reported when an su binary exists at either of these two fixed paths; no
            // other location is checked.
            if ((!new File("/system/bin/su").exists())
                    && (!new File("/system/xbin/su").exists())) {
                isRoot = false;
            } else {
                isRoot = true;
            }
        } catch (Exception e) {
            LogUtil.v("getRootStatus error: " + e);
        }
        // Returned as the string "true" or "false", and it is "false" when the file check throws.
        return String.valueOf(isRoot);
    }
}
