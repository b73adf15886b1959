/*
 * Tests the main activity's start: toolbar title, bottom navigation switching the fragment in
 * contentFrameCl, the snackbar for missing configuration, and registration with the test server.
 * TestSupport.prepare supplies the ApiServer, whose clients map is keyed by own phone and records
 * the registered token; tearDown stops it. Registration sets pref_has_registered. Preference
 * changes made while an activity is alive trigger another attempt, so the tests edit preferences
 * and poll with TestSupport.await instead of restarting.
 */
package dk.dravavia.swanmobile.application;

import android.content.SharedPreferences;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.alarm.history.AlarmsFragment;
import dk.dravavia.swanmobile.group.GroupsFragment;
import dk.dravavia.swanmobile.status.StatusFragment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

import static dk.dravavia.swanmobile.TestSupport.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwanMobileActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.prepare(80, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void awaitShown(SwanMobileActivity activity, Class<?> type) throws Exception {
        TestSupport.await(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameCl)));
    }

    /** Job 1: toolbar, navigation with Status first; without own phone no registration. */
    @Test
    public void mainScreenWithoutOwnPhone() throws Exception {
        SwanMobileActivity activity = Robolectric.setupActivity(SwanMobileActivity.class);
        // No own phone has been configured, so the activity shows the configuration snackbar and
        // does not register.
        TestSupport.await(() -> "Configuration missing, see the settings".equals(snackbar(activity)));
        assertEquals("SwanMobile", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation);
        awaitShown(activity, StatusFragment.class);
        navigation.findViewById(R.id.alarms).performClick();
        awaitShown(activity, AlarmsFragment.class);
        navigation.findViewById(R.id.groups).performClick();
        awaitShown(activity, GroupsFragment.class);
        assertTrue(server.clients.isEmpty());
        // With an own phone but an empty system address, a new activity still reports the
        // configuration as missing.
        TestSupport.configure(TestSupport.PHONE).edit().putString("pref_system_ip", "").commit();
        SwanMobileActivity noAddress = Robolectric.setupActivity(SwanMobileActivity.class);
        TestSupport.await(() -> "Configuration missing, see the settings".equals(snackbar(noAddress)));
    }

    /** Job 2: registers once; a later start skips it, a changed own phone or token registers again. */
    @Test
    public void registersOnceWithTokenAndOwnPhone() throws Exception {
        SharedPreferences preferences = TestSupport.configure(TestSupport.PHONE);
        ActivityController<SwanMobileActivity> first = Robolectric.buildActivity(SwanMobileActivity.class).setup();
        // Waits for the registration flag before destroying, so the first registration has
        // completed.
        TestSupport.await(() -> preferences.getBoolean("pref_has_registered", false));
        first.destroy();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.clients.get(TestSupport.PHONE).token);
        // Clearing the server's clients shows whether the next start registers again.
        server.clients.clear();
        Robolectric.setupActivity(SwanMobileActivity.class);
        preferences.edit().putString("pref_own_phone", "87654321").commit();
        TestSupport.await(() -> server.clients.containsKey("87654321"));
        // Only the new own phone is registered, so the second start did not register the old phone
        // again.
        assertEquals(1, server.clients.size());
        preferences.edit().putString("pref_token_id", "changed-token").commit();
        // A changed token registers again under the current own phone.
        TestSupport.await(() -> "changed-token".equals(server.clients.get("87654321").token));
    }

    /** Job 2: network failure and non-2xx answer show their snackbars; SSL and address changes retry. */
    @Test
    public void failedRegistrationRetriedOnChanges() throws Exception {
        // A local server that answers every request with status 500 and no body (length -1).
        HttpServer rejecting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rejecting.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        rejecting.start();
        int closedPort;
        // The socket is closed right away, leaving a free port with nothing listening, so
        // connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SharedPreferences preferences = TestSupport.configure(TestSupport.PHONE);
        // SSL on and a closed port make the first attempt fail with a network error.
        preferences.edit().putString("pref_port", "" + closedPort).putBoolean("pref_ssl_communication", true).commit();
        SwanMobileActivity activity = Robolectric.setupActivity(SwanMobileActivity.class);
        TestSupport.await(() -> "Network error".equals(snackbar(activity)));
        preferences.edit().putString("pref_port", "" + rejecting.getAddress().getPort()).commit();
        // After the port change, turning SSL off triggers another attempt, which reaches the
        // rejecting server.
        preferences.edit().putBoolean("pref_ssl_communication", false).commit();
        TestSupport.await(() -> "Registration not accepted".equals(snackbar(activity)));
        rejecting.stop(0);
        // A non-2xx answer leaves the registration flag unset.
        assertFalse(preferences.getBoolean("pref_has_registered", false));
        preferences.edit().putString("pref_port", "5000").commit();
        // These port and address changes let the retry reach the test server, as the clients check
        // below confirms.
        preferences.edit().putString("pref_system_ip", "127.0.0.1").commit();
        TestSupport.await(() -> preferences.getBoolean("pref_has_registered", false));
        assertTrue(server.clients.containsKey(TestSupport.PHONE));
    }
}
