/*
 * Hosts the settings screen. It sets its layout, makes a toolbar titled with the app name the
 * action bar, and places a SettingsFragment into the settingsFl container on first creation.
 */
package dk.dravavia.swanmobile.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import dk.dravavia.swanmobile.R;

/**
 * Shows the applications settings in a SettingsFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the layout first is what lets findViewById locate the toolbar, and lets the
        // fragment transaction locate the settingsFl container.
        setContentView(R.layout.activity_settings);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.swanmobile);
        setSupportActionBar(toolbar);

        // A recreated activity already holds the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settingsFl, new SettingsFragment())
                    .commit();
        }
    }
}
