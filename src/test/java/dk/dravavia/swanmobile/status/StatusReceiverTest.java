/*
 * Triggers StatusReceiver by broadcast and checks what reaches the test server. Battery level,
 * power, signal strength and software version are reported for a registered phone with its own
 * number set. Nothing is sent when either condition is missing.
 */
package dk.dravavia.swanmobile.status;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.application.SwanMobilePresenter;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The periodic status report the AlarmManager triggers. */
@RunWith(RobolectricTestRunner.class)
public class StatusReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Battery at 45% and plugged into USB, so the report must show level 45 and power on.
        server = TestSupport.prepare(45, BatteryManager.BATTERY_PLUGGED_USB);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reportsPhoneStatus() throws Exception {
        TestSupport.configure(TestSupport.PHONE).edit()
                .putString(app.getString(R.string.pref_signal_strength), "3").commit();
        // Without the registered flag nothing is sent, as the second test shows.
        SwanMobilePresenter.setRegistered(true);
        ApiServer.Client client = TestSupport.register(server, TestSupport.PHONE);
        report();
        // The report is sent asynchronously, so wait for the server to record it.
        TestSupport.await(() -> client.status != null);
        assertEquals(45f, client.status.get("BatteryLevel").getAsFloat(), 0.01f);
        assertTrue(client.status.get("PowerStatus").getAsBoolean());
        assertEquals("3", client.status.get("SignalStrength").getAsString());
        assertEquals("1.0", client.status.get("SoftwareVersion").getAsString());
    }

    @Test
    public void notSentWhenUnregisteredOrWithoutOwnPhone() throws Exception {
        // One client for each phone number the two reports could use.
        ApiServer.Client unregistered = TestSupport.register(server, TestSupport.PHONE);
        ApiServer.Client noPhone = TestSupport.register(server, "");
        TestSupport.configure(TestSupport.PHONE);
        // First report: own phone set but not marked registered.
        report();
        SwanMobilePresenter.setRegistered(true);
        // Second report: registered but with an empty own phone.
        TestSupport.configure("");
        report();
        // Waiting until the shared OkHttp client has no running calls makes sure any request sent
        // would have arrived before the null checks.
        TestSupport.await(() -> BasicAuthOkHttpClient.getClient().dispatcher().runningCallsCount() == 0);
        assertNull(unregistered.status);
        assertNull(noPhone.status);
    }

    /**
     * An explicit broadcast to StatusReceiver, with the main looper run so onReceive has been
     * called when this returns.
     */
    private void report() {
        app.sendBroadcast(new Intent(app, StatusReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
