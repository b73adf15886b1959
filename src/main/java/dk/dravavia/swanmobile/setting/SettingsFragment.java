/*
 * Shows the settings screen from an XML resource and, each time the fragment starts, attaches
 * change listeners that copy each edit-text value into the preference's title and dialog title.
 * The own-phone and port entries share one helper, while the system address entry repeats that
 * logic with a domain-name check that can veto a change. The about entry opens a separate
 * activity. The preferences field must be filled in onStart before either setup path reads stored
 * values.
 */
package dk.dravavia.swanmobile.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.PatternsCompat;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.about.AboutActivity;

/**
 * The fragment related to the applications settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * The applications preferences.
     */
    private SharedPreferences preferences;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must be assigned before the setup calls below, which read stored values through this
        // field.
        preferences = getPreferenceManager().getSharedPreferences();
        // Setup edit text preference.
        setupEditPreference(getString(R.string.pref_own_phone),
                getString(R.string.own_phone_number));

        // Setup IP preference.
        final String key = getString(R.string.pref_system_ip);
        final String defaultVal = getString(R.string.system_ip_address);

        final EditTextPreference preference = (EditTextPreference) findPreference(key);
        final String notSet = getString(R.string.not_set);
        // An unsaved key returns the not-set text itself, so the title and dialog title both show
        // that text; the default value appears in the dialog title only when an empty string is
        // stored.
        final String value = preferences.getString(key, notSet);
        preference.setTitle(TextUtils.isEmpty(value) ? getString(R.string.not_set) : value);
        preference.setDialogTitle(TextUtils.isEmpty(value) ? defaultVal : value);
        preference.setOnPreferenceChangeListener((changed, newValue) -> {
            final String newStringValue = (String) newValue;
            // Returning false rejects the edit, so a value that does not match the domain-name
            // pattern is never stored and both titles stay unchanged.
            if (!PatternsCompat.DOMAIN_NAME.matcher(newStringValue).matches()) {
                return false;
            }

            changed.setTitle(!TextUtils.isEmpty(newStringValue) ? newStringValue : notSet);

            preference.setDialogTitle(!TextUtils.isEmpty(newStringValue) ? newStringValue : defaultVal);
            return true;
        });

        // Setup port preference.
        setupEditPreference(getString(R.string.pref_port), "5000");

        final Preference about = findPreference(getString(R.string.pref_about_app));
        about.setOnPreferenceClickListener(clicked -> {
            // Returning true marks the click as handled.
            startActivity(new Intent(getContext(), AboutActivity.class));
            return true;
        });
    }

    /**
     * Sets up the listener on a edit text preference.
     *
     * @param key          The key of the preference.
     * @param defaultValue The default value of the preference.
     */
    private void setupEditPreference(String key, String defaultValue) {
        final EditTextPreference preference = (EditTextPreference) findPreference(key);
        final String notSet = getString(R.string.not_set);
        final String value = preferences.getString(key, notSet);
        preference.setTitle(TextUtils.isEmpty(value) ? getString(R.string.not_set) : value);
        preference.setDialogTitle(TextUtils.isEmpty(value) ? defaultValue : value);
        // Accepts every new value; an empty entry shows the not-set text as the title and falls
        // back to the default value in the dialog title.
        preference.setOnPreferenceChangeListener((changed, newValue) -> {
            final String newStringValue = (String) newValue;

            changed.setTitle(!TextUtils.isEmpty(newStringValue) ? newStringValue : notSet);

            preference.setDialogTitle(!TextUtils.isEmpty(newStringValue) ? newStringValue : defaultValue);
            return true;
        });
    }
}
