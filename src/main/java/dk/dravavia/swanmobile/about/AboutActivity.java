/*
 * Builds the about screen. The toolbar gets the app name as its title and becomes the action bar,
 * and a text view shows the app name, a space and the version string from Misc.getAppVersion.
 */
package dk.dravavia.swanmobile.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.util.Misc;

/**
 * Shows the application and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before findViewById, or both lookups below find no views.
        setContentView(R.layout.activity_about);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.swanmobile);
        setSupportActionBar(toolbar);

        final TextView aboutView = findViewById(R.id.aboutTv);
        aboutView.setText(getString(R.string.swanmobile) + " " + Misc.getAppVersion(this));
    }
}
