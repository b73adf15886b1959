/*
 * Starts SwanMobileActivity against the test ApiServer and drives its status fragment. It checks
 * registration, activation and confirmed deactivation, with their effects on server, preferences,
 * vibrator and repeating alarm. It also checks battery text, colour and icon by level. Finally it
 * covers reactivation of a saved availability once the server knows the phone, and the error shown
 * when the server is gone.
 */
package dk.dravavia.swanmobile.status;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.application.SwanMobileActivity;
import dk.dravavia.swanmobile.application.SwanMobilePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The status screen: phone state, activation, deactivation and their failures. */
@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private SharedPreferences preferences;
    /**
     * Kept so tests can cycle the activity and read its snackbar; start sets it.
     */
    private ActivityController<SwanMobileActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Battery level 25, which activation later reports to the server as BatteryLevel.
        server = TestSupport.prepare(25, 0);
        // Gives every media source a 100 ms length and no preparation delay, since
        // ShadowMediaPlayer needs media info for any source the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        preferences = TestSupport.configure(TestSupport.PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void activatesAndAfterConfirmationDeactivates() throws Exception {
        View root = start();
        // The activity registers on start; the screen is only checked once that has finished.
        TestSupport.await(SwanMobilePresenter::isRegistered);
        ApiServer.Client client = server.clients.get(TestSupport.PHONE);
        TextView status = root.findViewById(R.id.currentStatusTv);
        assertEquals("Unavailable", status.getText().toString());
        // The connection icon is tinted dark green while connected.
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.dark_green), PorterDuff.Mode.SRC_ATOP),
                ((TextView) root.findViewById(R.id.connectionTv)).getCompoundDrawables()[0].getColorFilter());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        root.findViewById(R.id.statusChangeBtn).performClick();
        // Activation is asynchronous; both the scheduled alarm and the status text must have
        // changed before the asserts.
        TestSupport.await(() -> !alarms.getScheduledAlarms().isEmpty()
                && status.getText().toString().equals("Available"));
        assertTrue(client.active && StatusPresenter.isActivated());
        assertEquals(25, client.status.get("BatteryLevel").getAsInt());
        assertTrue(preferences.getBoolean(app.getString(R.string.pref_availability), false));
        assertTrue(shadowOf(vibrator).isVibrating());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The status report repeats every half hour, and its PendingIntent targets StatusReceiver.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertEquals(StatusReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent()
                .getClassName());
        // Stopping the vibration now makes the later isVibrating check prove that deactivation
        // vibrates again.
        vibrator.cancel();

        // Deactivating asks for confirmation first; running the looper shows the dialog, and its
        // positive button confirms.
        root.findViewById(R.id.statusChangeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirmation cancels the repeating alarm as well as turning the status back.
        TestSupport.await(() -> alarms.getScheduledAlarms().isEmpty()
                && status.getText().toString().equals("Unavailable"));
        assertFalse(client.active || StatusPresenter.isActivated());
        assertFalse(preferences.getBoolean(app.getString(R.string.pref_availability), true));
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void batteryIconAndColourFollowTheLevel() {
        View root = start();
        // Each row is level, expected icon and expected text colour. 80 and 81 sit on either side
        // of the full/ok boundary, 29 shows warning orange and 19 critical red.
        int[][] cases = {{81, R.drawable.ic_battery_full, R.color.dark_green},
                {80, R.drawable.ic_battery_ok, R.color.dark_green},
                {29, R.drawable.ic_battery_warning, R.color.light_orange},
                {19, R.drawable.ic_battery_critical, R.color.dark_red}};
        for (int[] c : cases) {
            TestSupport.sendBattery(c[0], 0);
            // Cycling the activity through stop and resume lets the screen show the level just
            // sent.
            controller.pause().stop().restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = root.findViewById(R.id.batteryChargePercentageTv);
            assertEquals("Battery: " + c[0] + "%", text.getText().toString());
            assertEquals(app.getColor(c[2]), text.getCurrentTextColor());
            assertEquals(c[1], shadowOf(((ImageView) root.findViewById(R.id.batteryIv)).getDrawable())
                    .getCreatedFromResId());
        }
    }

    @Test
    public void savedAvailabilityReactivatesOnStartAndOnReconnect() throws Exception {
        // Registered and available as if saved before a restart, but the server has no client for
        // the phone yet.
        preferences.edit().putBoolean(app.getString(R.string.pref_has_registered), true)
                .putBoolean(app.getString(R.string.pref_availability), true).commit();
        start();
        // The reactivation at start fails against the unknown client, shown as "Server error".
        TestSupport.await(() -> "Server error".equals(TestSupport.snackbar(controller.get())));
        ApiServer.Client client = TestSupport.register(server, TestSupport.PHONE);
        // Once the server knows the phone, a connectivity broadcast makes the app try again, and
        // the repeating alarm appears when that succeeds.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        TestSupport.await(() -> !alarms.getScheduledAlarms().isEmpty());
        assertTrue(client.active);
    }

    @Test
    public void activationWithoutServerShowsNetworkError() throws Exception {
        preferences.edit().putBoolean(app.getString(R.string.pref_has_registered), true).commit();
        View root = start();
        // Stopped after startup, so only the activation click meets the missing server.
        server.stop();
        root.findViewById(R.id.statusChangeBtn).performClick();
        TestSupport.await(() -> "Network error".equals(TestSupport.snackbar(controller.get())));
    }

    /**
     * Builds and resumes the activity, runs pending main-looper work, and returns the root view of
     * the fragment in contentFrameCl.
     */
    private View start() {
        controller = Robolectric.buildActivity(SwanMobileActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.contentFrameCl).getView();
    }
}
