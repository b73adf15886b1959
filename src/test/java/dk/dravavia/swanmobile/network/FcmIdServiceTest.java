/*
 * Checks that running the Firebase instance-id refresh service repairs a registration that failed
 * at startup. The server is stopped while the main activity starts, then restarted before the
 * service runs. The current token must then end up both in preferences and on the server's client
 * record.
 */
package dk.dravavia.swanmobile.network;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.application.SwanMobileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

import static dk.dravavia.swanmobile.TestSupport.snackbar;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FcmIdServiceTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The two numbers are the battery level and the plug state the phone reports. prepare
        // returns a running server that tearDown stops.
        server = TestSupport.prepare(80, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 3: after a registration lost to a stopped server, the refreshed token is stored and registered. */
    @Test
    public void refreshedTokenIsStoredAndRegistered() throws Exception {
        SharedPreferences preferences = TestSupport.configure(TestSupport.PHONE);
        // Stopping before the activity starts makes its registration call fail, which the "Network
        // error" snackbar confirms.
        server.stop();
        SwanMobileActivity activity = Robolectric.setupActivity(SwanMobileActivity.class);
        TestSupport.await(() -> "Network error".equals(snackbar(activity)));
        // Reassigning the field lets tearDown stop the new server too.
        server = TestSupport.startServer();
        Robolectric.buildService(FcmIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, preferences.getString("pref_token_id", null));
        // Registration runs asynchronously, so wait for the flag before reading the server's
        // record.
        TestSupport.await(() -> preferences.getBoolean("pref_has_registered", false));
        assertEquals(token, server.clients.get(TestSupport.PHONE).token);
    }
}
