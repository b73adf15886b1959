/*
 * Drives the main activity's settings menu through PinActivity. The menu starts PinActivity for a
 * result. Wrong PINs keep it open with a snackbar, and the right PIN finishes it with RESULT_OK.
 * Passing that result back to the main activity then opens SettingsActivity. With the PIN
 * preference off, the menu opens the settings directly.
 */
package dk.dravavia.swanmobile.pin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.preference.PreferenceManager;
import android.widget.EditText;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.application.SwanMobileActivity;
import dk.dravavia.swanmobile.setting.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static dk.dravavia.swanmobile.TestSupport.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the settings menu behind the PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Sends a battery state of 80% with no charger before any activity starts.
        TestSupport.sendBattery(80, 0);
    }

    /**
     * Each call builds a fresh PinActivity from the same request intent, types the PIN into the
     * field and presses OK.
     */
    private static PinActivity enter(Intent intent, String pin) {
        PinActivity activity = Robolectric.buildActivity(PinActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.pinTiet)).setText(pin);
        activity.findViewById(R.id.okBtn).performClick();
        return activity;
    }

    /**
     * Fails with a NullPointerException when the activity started nothing.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Empty and wrong PINs are refused; the right one returns RESULT_OK and the settings open. */
    @Test
    public void settingsMenuOpensSettingsAfterRightPin() throws Exception {
        SwanMobileActivity main = Robolectric.setupActivity(SwanMobileActivity.class);
        // clickMenuItem returns true only when the menu item was found and handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.settingsMenu));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PinActivity.class.getName(), request.intent.getComponent().getClassName());
        // Both the empty PIN and a wrong one must show the snackbar and leave the activity
        // running.
        for (String pin : new String[]{"", "1234"}) {
            PinActivity refused = enter(request.intent, pin);
            TestSupport.await(() -> "Incorrect PIN code".equals(snackbar(refused)));
            assertFalse(refused.isFinishing());
        }
        PinActivity accepted = enter(request.intent, "87935000");
        assertTrue(accepted.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        // Robolectric does not deliver the result by itself, so it is handed to the main activity
        // by hand.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(SettingsActivity.class.getName(), nextStarted(main));
    }

    /** With the PIN switched off the settings menu opens the settings at once. */
    @Test
    public void settingsMenuWithoutPin() {
        // Written before the activity is created, so the menu sees the PIN switched off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_pin_required", false).commit();
        SwanMobileActivity main = Robolectric.setupActivity(SwanMobileActivity.class);
        shadowOf(main).clickMenuItem(R.id.settingsMenu);
        assertEquals(SettingsActivity.class.getName(), nextStarted(main));
    }
}
