/*
 * Tests SettingsActivity and the Settings helper against the app's default shared preferences. It
 * covers the API URL built from address, port and SSL switch, and preference titles that show the
 * stored values. It also covers an address dialog that refuses bad input, the About screen, and a
 * volume seek bar that stores its value when the thumb is released.
 */
package dk.dravavia.swanmobile.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.about.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the settings screen writes, so each write there can be read
     * back here.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private SettingsFragment fragment;

    /**
     * The fragment is looked up in settingsFl after setupActivity has run the activity up to
     * resume.
     */
    private void open() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settingsFl);
    }

    private String title(String key) {
        return fragment.findPreference(key).getTitle().toString();
    }

    /**
     * Clicking opens an AlertDialog only after the main looper runs. The text goes into its
     * android.R.id.edit field and OK is pressed. The looper then runs again so the new value is
     * stored and the title updated before the caller checks.
     */
    private void edit(String key, String value) {
        fragment.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The API address: none without a server address, https or http by the SSL switch, the port. */
    @Test
    public void apiUrl() {
        assertEquals("https://127.0.0.1:5000/api/v1/", Settings.getApiUrl(context, preferences));
        preferences.edit().putString("pref_system_ip", "10.0.0.2").putString("pref_port", "8080")
                .putBoolean("pref_ssl_communication", false).commit();
        assertEquals("http://10.0.0.2:8080/api/v1/", Settings.getApiUrl(context, preferences));
        // An empty address makes getApiUrl return null, although port and SSL are still set.
        preferences.edit().putString("pref_system_ip", "").commit();
        assertNull(Settings.getApiUrl(context, preferences));
    }

    /** Jobs 5, 6: titles show the values; a bad server address is refused; "About" shows the version. */
    @Test
    public void settingsScreen() {
        TestSupport.configure(TestSupport.PHONE);
        open();
        assertEquals(TestSupport.PHONE, title("pref_own_phone"));
        // An unset address shows "Not set" as its title, while the port shows its default 5000.
        assertEquals("Not set", title("pref_system_ip"));
        assertEquals("5000", title("pref_port"));
        // The refused value leaves both the title and the stored preference unchanged, the
        // preference still missing.
        edit("pref_system_ip", "no address!");
        assertEquals("Not set", title("pref_system_ip"));
        assertNull(preferences.getString("pref_system_ip", null));
        edit("pref_system_ip", "10.0.0.2");
        assertEquals("10.0.0.2", title("pref_system_ip"));
        edit("pref_own_phone", "87654321");
        assertEquals("87654321", title("pref_own_phone"));
        fragment.findPreference("pref_about_app").performClick();
        // The About click starts an activity, which is built from that started intent so its text
        // can be read.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("SwanMobile 1.0", ((TextView) about.findViewById(R.id.aboutTv)).getText().toString());
    }

    /** Job 5: the volume bar starts at 100 and keeps the value where the user lets go of the thumb. */
    @Test
    public void volumePersistedOnRelease() {
        open();
        // Scrolling binds the volume row to a view so its SeekBar can be found in the list.
        fragment.scrollToPreference("pref_volume");
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = fragment.getListView().findViewById(R.id.seekbar);
        assertEquals(100, bar.getProgress());
        // Pressing and releasing at a quarter of the width moves the thumb away from 100. The
        // stored value must then match the bar's progress.
        float x = bar.getWidth() / 4f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        assertNotEquals(100, bar.getProgress());
        assertEquals(bar.getProgress(), preferences.getInt("pref_volume", -1));
    }
}
