/*
 * Robolectric tests of the Configure screen: each builds the activity after seeding saved WiFi
 * networks in the shadow WifiManager and, when needed, a saved configuration through
 * HomeTest.configure, then clicks its buttons, the WiFi dialog or the volume bar. Results are read
 * back from the selection label, the stored preferences, the audio streams and whether the
 * activity is finishing. Helpers from HomeTest and WifiChangeReceiverTest set up the configuration
 * and the current connection.
 */
package com.zalvelio.autovolume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    /** A WifiManager that, like one with WiFi off, can read no configured networks. */
    @Implements(WifiManager.class)
    public static class ShadowWifiManagerWithoutList extends ShadowWifiManager {
        @Override
        protected List<WifiConfiguration> getConfiguredNetworks() {
            // Null is the case the test below expects Configure to answer with an "Oops." dialog
            // while staying open.
            return null;
        }
    }

    private Configure start(String... savedNetworks) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Networks are added before the activity is built, so they exist whenever Configure reads
        // them.
        for (String ssid : savedNetworks) {
            WifiConfiguration config = new WifiConfiguration();
            // Configured SSIDs are stored in double quotes, and the dialog is expected to show
            // them without, as the names checked further down show.
            config.SSID = "\"" + ssid + "\"";
            wifiManager.addNetwork(config);
        }
        // setup() runs the activity through create, start and resume, so its views are filled in
        // before the helper returns.
        return Robolectric.buildActivity(Configure.class).setup().get();
    }

    private AlertDialog openWifiDialog(Configure configure) {
        configure.findViewById(R.id.selectWifiButton).performClick();
        // Idling the main looper runs work posted by the click, so the dialog is showing when the
        // latest one is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private String selected(Configure configure) {
        return HomeTest.text(configure, R.id.wifiSelectedView);
    }

    @Test
    public void wifiDialogListsSavedNetworksSortedAndChecksUpdateSelection() throws Exception {
        // Saved before start so the activity begins with Gamma already selected.
        HomeTest.configure("[\"Gamma\"]", 3);
        Configure configure = start("beta", "Gamma", "Alpha");
        assertEquals("Gamma", selected(configure));
        AlertDialog dialog = openWifiDialog(configure);
        ListView list = dialog.getListView();
        assertEquals(3, list.getCount());
        // Order ignores case: plain String order would put "beta" after "Gamma", since capitals
        // sort first, but here it lies between Alpha and Gamma.
        assertArrayEquals(new Object[]{"Alpha", "beta", "Gamma"},
                new Object[]{list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)});
        assertTrue(list.isItemChecked(2));
        assertFalse(list.isItemChecked(0));

        shadowOf(dialog).clickOnItem(0);
        // Alpha is placed before the earlier Gamma, so the label does not follow click order;
        // clicking the checked Gamma next removes it.
        assertEquals("Alpha, Gamma", selected(configure));
        shadowOf(dialog).clickOnItem(2);
        assertEquals("Alpha", selected(configure));
    }

    @Test
    @Config(shadows = ShadowWifiManagerWithoutList.class)
    public void unreadableWifiListShowsOopsAndMissingWifiManagerCloses() {
        Configure configure = start();
        assertEquals("Oops.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(configure.isFinishing());

        // Built but not created, so the WiFi service can be taken out of its base context before
        // onCreate asks for it.
        ActivityController<Configure> noWifiManager = Robolectric.buildActivity(Configure.class);
        ((ShadowContextImpl) Shadow.extract(noWifiManager.get().getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
        assertTrue(noWifiManager.create().get().isFinishing());
        assertEquals("Error. Please try other options.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectedWifiButtonAddsCurrentNetworkOnce() {
        WifiChangeReceiverTest.connectTo("Home");
        Configure configure = start();
        // Clicking twice checks that the current network is not added a second time.
        configure.findViewById(R.id.connectedWifiButton).performClick();
        configure.findViewById(R.id.connectedWifiButton).performClick();
        assertEquals("Home", selected(configure));
    }

    @Test
    public void connectedWifiButtonWithoutWifiShowsToast() {
        Configure configure = start();
        configure.findViewById(R.id.connectedWifiButton).performClick();
        assertEquals("No WiFi currently connected.", ShadowToast.getTextOfLatestToast());
        assertEquals("", selected(configure));
    }

    @Test
    public void volumeBarStartsAtSavedLevelElseSystemVolume() throws Exception {
        // No saved volume exists yet, so the bar must fall back to this system stream level of 5.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        SeekBar bar = start().findViewById(R.id.seekVolume);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), bar.getMax());
        assertEquals(5, bar.getProgress());

        HomeTest.configure("[\"Home\"]", 2);
        // With a saved level of 2 the bar starts there, not at the system level of 5.
        assertEquals(2, ((SeekBar) start().findViewById(R.id.seekVolume)).getProgress());
    }

    @Test
    public void saveStoresSelectionEnablesAndSetsVolumesOnListedNetwork() {
        // Disabled first so the assertion below shows that Save turns the feature back on.
        Util.disable(context);
        WifiChangeReceiverTest.connectTo("Home");
        Configure configure = start("Home", "Office");
        // Item 0 is Home, the first of the sorted names.
        shadowOf(openWifiDialog(configure)).clickOnItem(0);
        ((SeekBar) configure.findViewById(R.id.seekVolume)).setProgress(1);
        ((EditText) configure.findViewById(R.id.wifiNameText)).setText("Cafe");
        configure.findViewById(R.id.configureSaveButton).performClick();

        // The typed name and the checked network are saved together, with Cafe first in the stored
        // array.
        assertEquals("[\"Cafe\",\"Home\"]", Preferences.readJsonArray(context, "wifinames", null).toString());
        assertEquals(1, Preferences.readInteger(context, "volume", -1));
        assertTrue(Util.isEnabled(context));
        // The phone is on Home, one of the saved names, so Save applies level 1 to all four
        // streams at once.
        assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_DTMF));
        assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(configure.isFinishing());
    }

    @Test
    public void saveWithNothingSelectedRemovesConfiguration() throws Exception {
        // The configuration is written after the activity started, so its selection stays empty
        // while the preferences hold data; Save with that empty selection then deletes both keys.
        Configure configure = start("Home");
        HomeTest.configure("[\"Home\"]", 2);
        configure.findViewById(R.id.configureSaveButton).performClick();
        assertFalse(Preferences.exists(context, "wifinames"));
        assertFalse(Preferences.exists(context, "volume"));
        assertTrue(configure.isFinishing());
    }

    @Test
    public void resetClearsSelectionAndConfigurationAtOnce() throws Exception {
        HomeTest.configure("[\"Home\"]", 2);
        Util.disable(context);
        Configure configure = start("Home", "Office");
        AlertDialog dialog = openWifiDialog(configure);
        assertTrue(dialog.getListView().isItemChecked(0));

        // Reset clears the label, the dialog's checks and the stored configuration and turns the
        // feature on, yet keeps the screen open.
        configure.findViewById(R.id.configureResetButton).performClick();
        assertEquals("", selected(configure));
        assertFalse(dialog.getListView().isItemChecked(0));
        assertFalse(Util.isConfigured(context));
        assertTrue(Util.isEnabled(context));
        assertFalse(configure.isFinishing());
    }

    @Test
    public void cancelAndUpCloseWithoutSaving() {
        Configure configure = start("Home");
        shadowOf(openWifiDialog(configure)).clickOnItem(0);
        // Cancel finishes after a selection was made, without writing a configuration.
        configure.findViewById(R.id.configureCancelButton).performClick();
        assertTrue(configure.isFinishing());
        assertFalse(Util.isConfigured(context));

        configure = start();
        // android.R.id.home is the action bar's Up item.
        shadowOf(configure).clickMenuItem(android.R.id.home);
        assertTrue(configure.isFinishing());
    }
}
