/*
 * Switches the active network under Robolectric and broadcasts connectivity changes to check the
 * lost-connection notification and the status screen's icon. It also checks that a shutdown
 * broadcast deactivates the phone on the server only while availability is on.
 */
package dk.dravavia.swanmobile.util.receiver;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.application.SwanMobileActivity;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connectivity changes and device shutdown. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same ConnectivityManager the app reads; connect changes its active network through its
     * shadow.
     */
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.prepare(80, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void networkChangesNotifyOnceAndReachTheStatusScreen() {
        SwanMobileActivity activity = Robolectric.setupActivity(SwanMobileActivity.class);
        // The network present at start, kept so it can be restored.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        connect(network);
        connect(null);
        // Losing the network posts notification 142 on a "default" channel that was also created,
        // and tints the connection icon dark red.
        assertEquals("default", shadowOf(manager).getNotification(142).getChannelId());
        assertNotNull(manager.getNotificationChannel("default"));
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.dark_red), PorterDuff.Mode.SRC_ATOP),
                ((TextView) activity.findViewById(R.id.connectionTv)).getCompoundDrawables()[0].getColorFilter());

        connect(network);
        // Getting the network back removes the notification.
        assertNull(shadowOf(manager).getNotification(142));

        // Losing it again posts it. After it is cancelled, another broadcast still without a
        // network must not post it again.
        connect(null);
        manager.cancel(142);
        connect(null);
        assertNull(shadowOf(manager).getNotification(142));
    }

    @Test
    public void deactivatesOnlyOnShutdownWhileAvailable() throws Exception {
        SharedPreferences preferences = TestSupport.configure(TestSupport.PHONE);
        ApiServer.Client client = TestSupport.register(server, TestSupport.PHONE);
        // Marked active on the server so a deactivation would show as active turning false.
        client.active = true;
        // Shutdown while availability is off must send nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        preferences.edit().putBoolean(app.getString(R.string.pref_availability), true).commit();
        // Called directly with a reboot action while available; this action must not deactivate
        // either.
        new ShutdownReceiver().onReceive(app, new Intent(Intent.ACTION_REBOOT));
        // Waits until no OkHttp call is running, so a request from either event would have arrived
        // before the check.
        TestSupport.await(() -> BasicAuthOkHttpClient.getClient().dispatcher().runningCallsCount() == 0);
        assertTrue(client.active);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // Shutdown while available sets the client inactive.
        TestSupport.await(() -> !client.active);
    }

    /**
     * A null network means no connection; the looper runs so receivers have handled the broadcast
     * before this returns.
     */
    private void connect(NetworkInfo network) {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
