/*
 * Shows the main screen: a summary of the saved networks and volume, a button that opens
 * Configure, and a toolbar switch for the enabled flag. onResume rebuilds the summary from
 * preferences through Util each time the screen comes back, such as after Configure finishes. It
 * then calls invalidateOptionsMenu so onPrepareOptionsMenu syncs the switch with the stored flag,
 * which Configure's save and reset may also have changed.
 */
package com.zalvelio.autovolume;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

public class Home extends AppCompatActivity {

    private Button configureButton;
    private TextView infoTextView, detailsTextView, enabledTextView;

    /**
     * Label texts for the toolbar switch; the following strings fill the three text views.
     */
    private String switchEnabledText = "Enabled";
    private String switchDisabledText = "Disabled";
    private String enabledInfoText = "Enabled!";
    private String disabledInfoText = "Disabled. Enable using top switch.";
    private String notConfiguredInfoText = "Aao! Configure and relax";
    private String configuredInfoText = "Configuration Summary";
    private String configureInstruction = "Add Wifi and desired Volume by clicking the button below.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        infoTextView = findViewById(R.id.infoTextView);
        enabledTextView = findViewById(R.id.enabledTextView);
        detailsTextView = findViewById(R.id.detailsTextView);
        configureButton = findViewById(R.id.configureButton);

        configureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(Home.this, Configure.class));

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Configured means both "volume" and "wifinames" exist, which the detail reads below rely
        // on.
        if (Util.isConfigured(getApplicationContext())) {

            infoTextView.setText(configuredInfoText);
            // Shows saved names comma-separated, e.g. "WiFi: Cafe, Home".
            detailsTextView.setText("WiFi: " + Util.getConfiguredWifiList(getApplicationContext()));
            detailsTextView.append("\n" + Util.getConfiguredVolumeInfo(getApplicationContext()));
            // A flag never written counts as enabled.
            if (Util.isEnabled(getApplicationContext()))
                enabledTextView.setText(enabledInfoText);
            else
                enabledTextView.setText(disabledInfoText);

        } else {
            infoTextView.setText(notConfiguredInfoText);
            detailsTextView.setText(configureInstruction);
            // The enabled state is shown only once a configuration exists.
            enabledTextView.setText("");
        }

        // Forces onPrepareOptionsMenu, so the switch matches a flag changed elsewhere.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_home, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem switchItem = menu.findItem(R.id.myswitch);

        final SwitchCompat activeSwitch = (SwitchCompat) switchItem.getActionView();
        // The listener is attached before setChecked below; a state change there fires it and
        // writes back the same stored value.
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Action to perform when Switch Button is checked
                if (isChecked) {
                    // Written at once; WifiChangeReceiver reads the flag on its next broadcast.
                    Util.enable(getApplicationContext());
                    activeSwitch.setText(switchEnabledText);
                    if (Util.isConfigured(getApplicationContext()))
                        enabledTextView.setText(enabledInfoText);
                    else
                        enabledTextView.setText("");

                } else {
                    Util.disable(getApplicationContext());
                    activeSwitch.setText(switchDisabledText);
                    // Blank text when unconfigured, matching onResume.
                    if (Util.isConfigured(getApplicationContext()))
                        enabledTextView.setText(disabledInfoText);
                    else
                        enabledTextView.setText("");

                }
            }
        });

        // Syncs the switch with the stored flag each time the menu is prepared.
        if (Util.isEnabled(getApplicationContext())) {
            activeSwitch.setChecked(true);
            activeSwitch.setText(switchEnabledText);
        } else {
            activeSwitch.setChecked(false);
            activeSwitch.setText(switchDisabledText);
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
