/*
 * Adjusts volumes on each received broadcast while the enabled flag is set, and does nothing while
 * it is cleared. When the connected WiFi name is in the saved "wifinames" list, the system,
 * notification, DTMF and ring streams get the saved "volume" level. When no network is connected
 * or the name is not listed, each of those streams goes to its own maximum. The name comes from
 * Util.getCurrentSsid, and both keys are those Configure writes.
 */
package com.zalvelio.autovolume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class WifiChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("WifiChangeReceiver.java", "Received Broadcast");
        Log.i("WifiChangeReceiver.java", intent.toString());

        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String ssid = Util.getCurrentSsid(context);


        // While disabled, no stream is touched.
        if(Util.isEnabled(context))
        {
            // No WiFi connection counts as leaving every saved network, so volumes go to maximum.
            if (ssid == null || TextUtils.isEmpty(ssid)) {
                Log.i("WifiChangeReceiver.java", "SSID NULL");
                // Only the system stream is checked; if it is already at maximum, the other three
                // streams keep their current levels.
                if (mgr.getStreamVolume(AudioManager.STREAM_SYSTEM) != mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)) {
                    mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
                    mgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mgr.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
                    mgr.setStreamVolume(AudioManager.STREAM_DTMF, mgr.getStreamMaxVolume(AudioManager.STREAM_DTMF), 0);
                    mgr.setStreamVolume(AudioManager.STREAM_RING, mgr.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                }
            } else {
                Log.i("WifiChangeReceiver.java", "SSID Not null " + ssid);
                //there seems to be an extra double-quotes ""  added at start and end of SSID.
                if (ssid.charAt(0) == '"')
                    ssid = ssid.substring(1, ssid.length() - 1);

                //check list and volume and set.

                //Get existing list
                JSONArray wifiJson = Preferences.readJsonArray(context, "wifinames", null);

                // Falls back to level 1 when no volume is saved.
                int savedVolumeLevel = Preferences.readInteger(context, "volume", 1);

                boolean SSIDMatched = false;
                // A null list skips the loop, leaving SSIDMatched false so the maximum branch
                // runs.
                for (int i = 0; wifiJson != null && i < wifiJson.length(); i++) {
                    String savedSSID = null;
                    try {
                        savedSSID = wifiJson.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Exact match; a read error leaves savedSSID null, which never equals ssid.
                    if (ssid.equals(savedSSID)) {
                        SSIDMatched = true;
                        break;
                    }
                }

                if (SSIDMatched) {
                    // The single saved level, taken from the system stream's range in Configure,
                    // is applied to all four streams.
                    mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolumeLevel, 0);
                    mgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolumeLevel, 0);
                    mgr.setStreamVolume(AudioManager.STREAM_DTMF, savedVolumeLevel, 0);
                    mgr.setStreamVolume(AudioManager.STREAM_RING, savedVolumeLevel, 0);
                } else {
                    // Same guard as the disconnected case: nothing changes when the system stream
                    // is already at maximum.
                    if (mgr.getStreamVolume(AudioManager.STREAM_SYSTEM) != mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)) {
                        mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
                        mgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mgr.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
                        mgr.setStreamVolume(AudioManager.STREAM_DTMF, mgr.getStreamMaxVolume(AudioManager.STREAM_DTMF), 0);
                        mgr.setStreamVolume(AudioManager.STREAM_RING, mgr.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                    }
                }
            }
        }

    }
}
