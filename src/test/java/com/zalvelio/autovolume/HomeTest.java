/*
 * Robolectric tests of the Home screen and of Util's summary lines, plus static helpers that
 * ConfigureTest also calls. launch() starts whichever activity the manifest marks as the launcher,
 * configure() writes the same two keys that Configure's Save writes, and text() and findSwitch()
 * read what the screen shows. Tests drive the configure button, the activity lifecycle and the
 * action bar switch, then compare the labels and the stored flag.
 */
package com.zalvelio.autovolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the activity that the package's launch intent names, as the launcher does. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving through the package manager means the test checks the manifest's launcher
        // entry instead of naming Home directly.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Idling runs work posted to the main thread during setup before any assertion reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException when the view is not a TextView and NullPointerException when
        // the id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The action bar's switch, found in the window once the options menu is prepared. */
    static SwitchCompat findSwitch(View view) {
        if (view instanceof SwitchCompat)
            return (SwitchCompat) view;
        // Depth-first search in child order; the instanceof test in the condition ends the loop at
        // once for views without children, and the first switch found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SwitchCompat found = findSwitch(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Saves a configuration, as Configure's Save does. */
    static void configure(String wifiNames, int volume) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Throws JSONException for text that is not a JSON array, which is why callers declare
        // throws Exception.
        Preferences.writeJsonArray(context, "wifinames", new JSONArray(wifiNames));
        Preferences.writeInteger(context, "volume", volume);
    }

    @Test
    public void launcherOpensHomeNotConfigured() throws Exception {
        Activity home = launch().get();
        assertEquals(Home.class, home.getClass());
        assertEquals("Aao! Configure and relax", text(home, R.id.infoTextView));
        assertEquals("Add Wifi and desired Volume by clicking the button below.", text(home, R.id.detailsTextView));
        assertEquals("", text(home, R.id.enabledTextView));
    }

    @Test
    public void configureButtonOpensConfigureAndSummaryRefreshesOnReturn() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity home = controller.get();
        home.findViewById(R.id.configureButton).performClick();
        // Robolectric records the intent instead of starting Configure, so the test writes the
        // configuration itself.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Configure.class.getName(), started.getComponent().getClassName());

        // The activity is stopped, the configuration is saved behind it, and it is brought back,
        // which is when Home must read the summary again.
        controller.pause().stop();
        configure("[\"A\",\"B\"]", 5);
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Configuration Summary", text(home, R.id.infoTextView));
        // Names are joined with ", " and a level of 5 is shown as a number.
        assertEquals("WiFi: A, B\nWhen connected: Volume Level: 5", text(home, R.id.detailsTextView));
        // configure() writes no "active" key, so Enabled here shows that an absent flag counts as
        // enabled.
        assertEquals("Enabled!", text(home, R.id.enabledTextView));
    }

    @Test
    public void switchTurnsFeatureOffAndOn() throws Exception {
        configure("[\"A\"]", 3);
        Activity home = launch().get();
        // The switch lives in the action bar, so the whole decor view is searched.
        SwitchCompat activeSwitch = findSwitch(home.getWindow().getDecorView());
        assertTrue(activeSwitch.isChecked());
        assertEquals("Enabled", activeSwitch.getText().toString());

        activeSwitch.performClick();
        assertFalse(Util.isEnabled(context));
        assertEquals("Disabled", activeSwitch.getText().toString());
        assertEquals("Disabled. Enable using top switch.", text(home, R.id.enabledTextView));

        activeSwitch.performClick();
        // Reading the raw "active" key with a default of false proves the switch wrote true, not
        // that the key is merely missing.
        assertTrue(Preferences.readBoolean(context, "active", false));
        assertEquals("Enabled", activeSwitch.getText().toString());
        assertEquals("Enabled!", text(home, R.id.enabledTextView));
    }

    @Test
    public void disabledFeatureShowsDisabledLineAndSwitchOff() throws Exception {
        configure("[\"A\"]", 0);
        Util.disable(context);
        Activity home = launch().get();
        // A saved level of 0 is described as vibration instead of a number.
        assertEquals("WiFi: A\nWhen connected: On Vibration.", text(home, R.id.detailsTextView));
        assertEquals("Disabled. Enable using top switch.", text(home, R.id.enabledTextView));
        SwitchCompat activeSwitch = findSwitch(home.getWindow().getDecorView());
        assertFalse(activeSwitch.isChecked());
        assertEquals("Disabled", activeSwitch.getText().toString());
    }

    @Test
    public void switchWithNothingConfiguredLeavesEnabledLineEmpty() throws Exception {
        Activity home = launch().get();
        SwitchCompat activeSwitch = findSwitch(home.getWindow().getDecorView());
        activeSwitch.performClick();
        assertFalse(Util.isEnabled(context));
        // The switch still changes the flag, but the enabled line only shows text once a
        // configuration exists.
        assertEquals("", text(home, R.id.enabledTextView));
    }

    @Test
    public void summaryLines() throws Exception {
        // Without any saved configuration the volume line reports a failed fetch; level 1 reads as
        // low volume and an empty name array gives an empty WiFi line.
        assertEquals("When connected: Failed to fetch. Try again", Util.getConfiguredVolumeInfo(context));
        configure("[]", 1);
        assertEquals("When connected: Low Volume", Util.getConfiguredVolumeInfo(context));
        assertEquals("", Util.getConfiguredWifiList(context));
    }
}
