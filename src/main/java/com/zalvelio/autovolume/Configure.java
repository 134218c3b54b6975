/*
 * Lets the user pick WiFi networks and one volume level, and saves them for WifiChangeReceiver to
 * apply on later network changes. Names come from three sources: a multi-choice dialog of the
 * device's configured networks, the currently connected network, or a typed name. All of them land
 * in selectedItems, which is shown sorted in wifiSelectedView. Save writes the list as a JSON
 * array under "wifinames" and the level under "volume". If the current network is in the list, it
 * also applies the level at once; an empty list removes both keys instead. onCreate's order
 * matters: views are looked up first, the saved list is loaded, and the dialog is built before
 * checkSelectedWifiInDialog ticks entries in it.
 */
package com.zalvelio.autovolume;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Configure extends AppCompatActivity {


    public static final String TAG = "Configure.java";
    AlertDialog dialog;
    AlertDialog.Builder builder;
    /**
     * Starts as a single placeholder entry. initWifiListDialog replaces it with the configured
     * network names only when the fetch returns a list, so a null fetch leaves this one entry in
     * the dialog.
     */
    CharSequence[] items = {" No WiFi "};
    /**
     * Parallel to items: entry i is the checked state of items[i] handed to the dialog builder;
     * sized in initWifiListDialog after items is final.
     */
    private boolean[] isWifiSelected;
    /**
     * Names chosen on this screen. Adds from the dialog, the connected-network button and the text
     * field go through Util.addNoDuplicateToArrayList; each updateSelectWifiListView call re-sorts
     * the list in place.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();

    private Button selectWifiButton, connectedWifiButton, configureCancelButton, configureSaveButton, configureResetButton;
    private EditText wifiNameText;
    private SeekBar seekVolume;
    private TextView wifiSelectedView;
    private DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener;
    /**
     * Holds a value in 0..max of STREAM_SYSTEM, the range given to seekVolume.
     */
    private int volumeLevel;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run first; the next helpers write into seekVolume and wifiSelectedView.
        initViews();

        initAndPopulateVolumeBar();

        // Loads saved names before the dialog exists, so checkSelectedWifiInDialog below can tick
        // them.
        populateSelectWifiFromPreferences();

        initWifiListDialog();
        // Without a WifiManager, initWifiListDialog has finished the screen and made no dialog.
        if (isFinishing())
            return;

        // Ticks only names that exactly equal a dialog entry; a saved name not among the
        // configured networks stays in selectedItems but appears in no row.
        checkSelectedWifiInDialog();

        selectWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same dialog object is reused, so ticks persist between openings.
                dialog.show();
            }
        });

        connectedWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //get the Wifi currently connected
                String ssid = Util.getCurrentSsid(Configure.this);
                if (ssid == null) {
                    Log.i(TAG, "No Wifi connected");
                    Toast.makeText(Configure.this, "No WiFi currently connected.", Toast.LENGTH_SHORT).show();
                } else {
                    //Add it to the list, if not duplicate, and update.
                    Log.i(TAG, "SSID Connected is: " + ssid);
                    // Exact, case-sensitive match: if "Home" is already selected, the list is
                    // unchanged.
                    Util.addNoDuplicateToArrayList(selectedItems, ssid);
                    updateSelectWifiListView();
                }
            }
        });

        configureSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //get volume

                volumeLevel = seekVolume.getProgress();

                // A typed network name is added to the selection, like a checked one.
                String wifiName = wifiNameText.getText().toString();
                // An empty field adds nothing, so saving with only checked names works.
                if (!TextUtils.isEmpty(wifiName)) {
                    Util.addNoDuplicateToArrayList(selectedItems, wifiName);
                    updateSelectWifiListView();
                }

                //if no item selected in list, clear the saved configuration.
                if (selectedItems.size() == 0) {
                    Toast.makeText(Configure.this, "No Wifi Selected. Saving.", Toast.LENGTH_SHORT).show();
                    // Removing both keys makes Util.isConfigured false, so Home shows its
                    // not-configured text.
                    Preferences.remove(getApplicationContext(), "wifinames");
                    Preferences.remove(getApplicationContext(), "volume");

                } else {
                    //update volume, if currently connected to one of the selected wifis
                    updateVolumeIfCurrentWifiInList(volumeLevel);

                    //serialize the selected wifi list and save it and volume used.
                    JSONArray wifiJson = new JSONArray(selectedItems);
                    // Logs the JSON form, e.g. ["Cafe","Home"].
                    Log.i(TAG, wifiJson.toString());

                    Log.i(TAG, "Saving wifi names and volume in shared preferences");
                    // Same key is read by WifiChangeReceiver and Util.getConfiguredWifiList.
                    Preferences.writeJsonArray(getApplicationContext(), "wifinames", wifiJson);

                    // The raw seek bar progress; the receiver applies it unchanged to four
                    // streams.
                    Preferences.writeInteger(getApplicationContext(), "volume", volumeLevel);

                    //if not already, should be active by default
                    Util.enable(getApplicationContext());

                    Toast.makeText(Configure.this, "Success. Sit and relax forever.", Toast.LENGTH_SHORT).show();
                }

                // Finishes in both branches, so Home's onResume redraws the summary.
                finish();
            }
        });

        configureResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "Resetting items");
                // Reset clears the selection and saved keys at once without finishing the screen;
                // the volume bar keeps its position.
                selectedItems.clear();
                updateSelectWifiListView();

                // Clears both the list view ticks and isWifiSelected, so reopening the dialog
                // shows nothing checked.
                for (int i = 0; i < items.length; i++) {
                    dialog.getListView().setItemChecked(i, false);
                    isWifiSelected[i] = false;
                }

                Preferences.remove(getApplicationContext(), "wifinames");
                Preferences.remove(getApplicationContext(), "volume");

                //if not already, should be active by default
                Util.enable(getApplicationContext());

            }
        });

        configureCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //no changes
                finish();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes the screen like Cancel, leaving preferences
            // unchanged.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initViews() {

        selectWifiButton = findViewById(R.id.selectWifiButton);
        connectedWifiButton = findViewById(R.id.connectedWifiButton);
        wifiNameText = findViewById(R.id.wifiNameText);
        seekVolume = findViewById(R.id.seekVolume);
        wifiSelectedView = findViewById(R.id.wifiSelectedView);
        configureSaveButton = findViewById(R.id.configureSaveButton);
        configureResetButton = findViewById(R.id.configureResetButton);
        configureCancelButton = findViewById(R.id.configureCancelButton);

    }

    private void initAndPopulateVolumeBar() {

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Bar range is 0..max of the system stream; with a max of 7, progress runs 0 to 7.
        seekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        // With no saved level, the bar starts at the current system volume.
        volumeLevel = Preferences.readInteger(getApplicationContext(), "volume", audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        Log.v(TAG, "VolumeLevel = " + volumeLevel);
        seekVolume.setProgress(volumeLevel);

    }

    private void populateSelectWifiFromPreferences() {

        //Add existing list from preferences
        JSONArray wifiJson = Preferences.readJsonArray(getApplicationContext(), "wifinames", null);
        if (wifiJson == null) {
            Log.i(TAG, "Empty Wifi list in preferences");
        } else {
            for (int i = 0; i < wifiJson.length(); i++) {
                String thisSSID = null;
                try {
                    thisSSID = wifiJson.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Appended in stored order; sorting happens in updateSelectWifiListView.
                selectedItems.add(thisSSID);
            }
        }
        updateSelectWifiListView();

    }

    private void checkSelectedWifiInDialog() {

        List itemList = Arrays.asList(items);
        ListView dialogListView = dialog.getListView();
        // Multiple choice mode lets setItemChecked mark more than one row.
        dialogListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        for (String item : selectedItems) {
            int index = itemList.indexOf(item);
            if (index != -1) {
                dialog.getListView().setItemChecked(index, true);
                // Mirrors the tick into isWifiSelected, the array the dialog reads for checked
                // state.
                isWifiSelected[index] = true;
            }
        }
    }

    private void updateVolumeIfCurrentWifiInList(int volume) {

        // At most one volume change: the first matching name sets the four streams and returns; a
        // null current SSID changes nothing.
        if (selectedItems != null) {
            String currentWifi = Util.getCurrentSsid(getApplicationContext());
            for (int i = 0; i < selectedItems.size(); i++) {
                if (currentWifi != null && currentWifi.equals(selectedItems.get(i))) {
                    // Same level for system, notification, DTMF and ring, with flags 0 so no
                    // volume UI appears.
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, 0);
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
                    audioManager.setStreamVolume(AudioManager.STREAM_DTMF, volume, 0);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
                    return;
                }
            }
        }


    }

    private void updateSelectWifiListView() {

        if (selectedItems == null) {
            Log.e(TAG, "Empty Selected WiFi List");
            wifiSelectedView.setText("");
        } else {
            // Sorts in place, ignoring case: ["home", "Cafe"] becomes ["Cafe", "home"] and shows
            // as "Cafe, home".
            Collections.sort(selectedItems, new Comparator<CharSequence>() {
                public int compare(CharSequence s1, CharSequence s2) {
                    return s1.toString().compareToIgnoreCase(s2.toString());
                }
            });

            wifiSelectedView.setText(TextUtils.join(", ", selectedItems));

        }
    }

    private void initWifiListDialog() {

        builder = new AlertDialog.Builder(this);

        builder.setTitle("Select The WiFis");


        // indexSelected indexes the sorted items array given to setMultiChoiceItems; checking adds
        // without duplicates, unchecking removes only a present name.
        multiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                if (isChecked) {
                    // If the user checked the item, add it to the selected items
                    Util.addNoDuplicateToArrayList(selectedItems, items[indexSelected].toString());
                } else if (selectedItems.contains(items[indexSelected].toString())) {
                    // Else, if the item is already in the array, remove it
                    selectedItems.remove(items[indexSelected].toString());
                }

                updateSelectWifiListView();
            }
        };

        // OK only logs, because each tick already changed selectedItems; closing the dialog undoes
        // nothing.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, selectedItems.toString());
            }
        }).setIcon(R.drawable.ic_network_wifi_black_48dp);

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        //init wifilist
        if (wifiManager == null) {
            Log.e(TAG, "wifiManager NULL. Failed. Exiting.");
            Toast.makeText(this, "Error. Please try other options.", Toast.LENGTH_SHORT).show();
            // finish only marks the activity; dialog stays null and onCreate returns before using
            // it.
            finish();
        } else {
            // The user message below asks to turn WiFi on when this returns null.
            List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
            if (wifiList == null) {
                Log.e(TAG, "WifiList fetch failed. ");
                // This alert does not stop setup: the code falls through to build the dialog over
                // the placeholder items, and its OK closes the screen.
                new AlertDialog.Builder(this)
                        .setTitle("Oops.")
                        .setMessage("Please turn on WiFi and try again. Thanks.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setIcon(R.drawable.ic_network_wifi_black_48dp)
                        .show();
            } else {
                int i = 0;
                items = new CharSequence[wifiList.size()];
                for (WifiConfiguration wifi : wifiList) {
                    Log.i(TAG, wifi.toString());
                    // Drops the quotes around the SSID, so "\"Home\"" becomes "Home" and matches
                    // the names from Util.getCurrentSsid. A hex SSID has no quotes and stays whole.
                    items[i++] = wifi.SSID.startsWith("\"") ? wifi.SSID.substring(1, wifi.SSID.length() - 1) : wifi.SSID;
                }
                // Sorting before isWifiSelected and setMultiChoiceItems keeps row indices, ticks
                // and items in step.
                Arrays.sort(items, new Comparator<CharSequence>() {
                    public int compare(CharSequence s1, CharSequence s2) {
                        return s1.toString().compareToIgnoreCase(s2.toString());
                    }
                });
            }
            // All false at first; checkSelectedWifiInDialog then sets the saved ones.
            isWifiSelected = new boolean[items.length];
            builder.setMultiChoiceItems(items, isWifiSelected, multiChoiceClickListener);

            // Built once and shared by the select button, reset and checkSelectedWifiInDialog.
            dialog = builder.create();

        }
    }

}
