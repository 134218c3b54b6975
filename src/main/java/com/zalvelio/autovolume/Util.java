/*
 * Holds static helpers shared by Configure, Home and WifiChangeReceiver. They read the current
 * WiFi name, add to a list without duplicates, and read or write the "wifinames", "volume" and
 * "active" keys through Preferences. Those key strings must match the ones the callers use.
 */
package com.zalvelio.autovolume;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Util {

    /**
     * Returns null when WiFi is not connected or the SSID is empty. Otherwise returns the SSID
     * without its quotes, so "\"Office\"" becomes "Office"; a hex SSID has none and stays whole.
     */
    public static String getCurrentSsid(Context context) {

        String ssid = null;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Asks WifiManager for the SSID only when the WiFi network reports connected.
        if (networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
                if (ssid.startsWith("\""))
                    ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * Linear scan with case-sensitive equals, so "home" and "Home" are both kept.
     */
    public static void addNoDuplicateToArrayList(ArrayList<String> list, String newItem) {

        boolean duplicate = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(newItem)) {
                duplicate = true;
                break;
            }
        }

        if (!duplicate)
            list.add(newItem);
    }

    /**
     * Configure writes or removes these two keys together.
     */
    public static boolean isConfigured(Context context) {

        //both volume and wifi setting is done.
        return Preferences.exists(context, "volume") && Preferences.exists(context, "wifinames");
    }

    public static String getConfiguredWifiList(Context context) {

        String ret = "";
        // Home calls this only after isConfigured returns true.
        JSONArray wifiJson = Preferences.readJsonArray(context, "wifinames", null);
        for (int i = 0; i < wifiJson.length(); i++) {
            try {
                String savedSSID = wifiJson.getString(i);
                // Each name gets ", " appended; ["A", "B"] builds "A, B, ".
                ret = ret.concat(savedSSID).concat(", ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Trims the trailing separator, giving "A, B"; an empty array leaves "".
        if (ret.length() > 2)
            ret = ret.substring(0, ret.length() - 2);

        return ret;
    }

    public static String getConfiguredVolumeInfo(Context context) {

        String ret = "";
        // The default of -1 marks a missing level.
        int savedVolumeLevel = Preferences.readInteger(context, "volume", -1);

        // Levels 0 and 1 get fixed texts, and -1 means missing; any other level shows its number,
        // e.g. 5 gives "Volume Level: 5".
        switch (savedVolumeLevel) {
            case -1:
                ret = "When connected: Failed to fetch. Try again";
                break;
            case 0:
                ret = "When connected: On Vibration.";
                break;
            case 1:
                ret = "When connected: Low Volume";
                break;
            default:
                ret = "When connected: Volume Level: " + savedVolumeLevel;
        }

        return ret;
    }

    public static boolean isEnabled(Context context) {
        // A missing flag reads as true, so the feature counts as enabled before the switch is ever
        // used.
        return Preferences.readBoolean(context, "active", true);
    }

    public static void enable(Context context) {
        Preferences.writeBoolean(context, "active", true);
    }

    public static void disable(Context context) {
        Preferences.writeBoolean(context, "active", false);
    }

}
