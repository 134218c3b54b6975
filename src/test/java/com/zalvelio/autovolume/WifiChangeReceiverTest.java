/*
 * Robolectric tests of what happens to four audio streams when the app receives a WiFi network
 * state broadcast. Before each test Home and Office are saved with level 2 and the four streams
 * are set to 4. A test then fakes a connection with connectTo, sends the broadcast, and checks
 * that a listed network gets level 2, that an unlisted network and no WiFi give each stream's
 * maximum, and that a disabled feature leaves them at 4.
 */
package com.zalvelio.autovolume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiChangeReceiverTest {

    /**
     * assertStreams takes its expected values in this order.
     */
    private static final int[] STREAMS = {AudioManager.STREAM_SYSTEM, AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_DTMF, AudioManager.STREAM_RING};

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    /** Makes the phone connected to the given WiFi network, as the system reports it. */
    static void connectTo(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The SSID is given as raw bytes without quotes.
        WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes()).build();
        shadowOf(wifiManager).setConnectionInfo(info);
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the WiFi connection info and a connected WiFi NetworkInfo are set, so the phone
        // looks connected to whichever service is asked.
        shadowOf(connManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    @Before
    public void setUp() throws Exception {
        Preferences.writeJsonArray(context, "wifinames", new JSONArray("[\"Home\",\"Office\"]"));
        Preferences.writeInteger(context, "volume", 2);
        // 4 differs from the saved level 2, so a stream left untouched still reads 4.
        for (int stream : STREAMS)
            audioManager.setStreamVolume(stream, 4, 0);
    }

    private void broadcastWifiChange() {
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStreams(int... expected) {
        // expected needs at least as many values as STREAMS; fewer throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < STREAMS.length; i++)
            assertEquals("stream " + STREAMS[i], expected[i], audioManager.getStreamVolume(STREAMS[i]));
    }

    private void assertStreamsAtMax() {
        for (int stream : STREAMS)
            assertEquals("stream " + stream, audioManager.getStreamMaxVolume(stream), audioManager.getStreamVolume(stream));
    }

    @Test
    public void listedNetworkGetsSavedLevel() {
        connectTo("Office");
        broadcastWifiChange();
        assertStreams(2, 2, 2, 2);
    }

    @Test
    public void unlistedNetworkGetsMaximum() {
        connectTo("Cafe");
        broadcastWifiChange();
        assertStreamsAtMax();
    }

    @Test
    public void noWifiGetsMaximum() {
        // No connectTo here, so no WiFi connection is reported.
        broadcastWifiChange();
        assertStreamsAtMax();
    }

    @Test
    public void featureOffChangesNothing() {
        Util.disable(context);
        connectTo("Office");
        broadcastWifiChange();
        assertStreams(4, 4, 4, 4);
    }
}
