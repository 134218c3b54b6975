package com.zalvelio.autovolume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Starts the activity that the package's launch intent names, as the launcher does. */
    static AppCompatActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends AppCompatActivity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class);
        AppCompatActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensHomeNotConfigured() throws Exception {
        AppCompatActivity home = launch();
        assertEquals(Home.class, home.getClass());
        assertEquals("Aao! Configure and relax", text(home, R.id.infoTextView));
        assertEquals("Add Wifi and desired Volume by clicking the button below.", text(home, R.id.detailsTextView));
        assertEquals("", text(home, R.id.enabledTextView));
    }
}
