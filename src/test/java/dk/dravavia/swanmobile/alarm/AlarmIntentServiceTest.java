/*
 * Runs the alarm intent service synchronously under Robolectric and checks what it stores, which
 * activity it starts and what reaches a local ApiServer. Each test resets shared state, starts the
 * server and opens an AlarmDatabase on the application. handle() packs an alarm into an intent,
 * calls onHandleIntent on a freshly created service on the test thread, and returns the next
 * activity the application started. Database effects are visible as soon as handle() returns.
 * Acknowledgements to the server and history writes can arrive later, so those are polled with
 * TestSupport.await.
 */
package dk.dravavia.swanmobile.alarm;

import android.app.Application;
import android.content.Intent;

import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.database.alarm.AlarmDatabase;
import dk.dravavia.swanmobile.database.history.AlarmHistoryDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static dk.dravavia.swanmobile.alarm.AlarmTest.alarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AlarmDatabase alarms;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer();
        alarms = new AlarmDatabase(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent handle(String action, String extra, Alarm alarm) {
        Intent intent = new Intent(app, AlarmIntentService.class).setAction(action).putExtra(extra, alarm);
        // Calling onHandleIntent directly skips the service's own worker thread, so the assertions
        // can follow right away; getNextStartedActivity removes the intent it returns and gives
        // null when nothing was started.
        Robolectric.buildService(AlarmIntentService.class, intent).create().get().onHandleIntent(intent);
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent newAlarm(Alarm alarm) {
        // The action and extra key are literal strings the service matches on; the same action and
        // extra come back on the intent that starts AlarmActivity.
        return handle("dk.dravavia.swanmobille.newalarm", "active_alarm", alarm);
    }

    /** Job 13: a new alarm is acknowledged, stored as PENDING and shown. */
    @Test
    public void newAlarmIsAcknowledgedStoredAndShown() throws Exception {
        ApiServer.Client client = TestSupport.register(server, TestSupport.PHONE);
        TestSupport.configure(TestSupport.PHONE);
        Alarm.Builder builder = new Alarm.Builder()
                .copyFrom(alarm("d1", 12, Type.PATIENT, System.currentTimeMillis(), 60, null));
        // The incoming alarm is marked EXPIRED so that the PENDING read back from the database
        // shows the service sets the stored state itself.
        builder.state = State.EXPIRED;
        Intent shown = newAlarm(builder.build());
        assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("dk.dravavia.swanmobille.newalarm", shown.getAction());
        assertEquals("d1", ((Alarm) shown.getParcelableExtra("active_alarm")).documentId);
        assertEquals(State.PENDING, alarms.getFirstAlarm().state);
        // The acknowledgement is sent to the server off the test thread, so this polls until the
        // registered client has recorded alarm number 12.
        TestSupport.await(() -> client.alarmAcks.contains(12));
    }

    /** An acknowledgement replaces the stored alarms with its number and is shown as one. */
    @Test
    public void acknowledgementRemovesAlarmsWithItsNumber() throws Exception {
        long now = System.currentTimeMillis();
        newAlarm(alarm("d1", 12, Type.PATIENT, now, 60, null));
        newAlarm(alarm("d2", 13, Type.PATIENT, now, 60, null));
        // d3 is an acknowledgement carrying number 12, the same as d1, so d1 is removed while d2
        // and d3 remain, giving a count of 2.
        Intent shown = newAlarm(alarm("d3", 12, Type.ACKNOWLEDGEMENT, now, 60, null));
        assertEquals("dk.dravavia.swanmobile.alarm_ack", shown.getAction());
        assertEquals(2, AlarmDatabase.getAlarmCount());
        assertNull(AlarmDatabase.database.getExistingDocument("d1"));
    }

    /** A processed alarm is removed, expired ones are archived as EXPIRED and the next live one shown. */
    @Test
    public void processedAlarmShowsNextAndArchivesExpired() throws Exception {
        long now = System.currentTimeMillis();
        Alarm processed = alarm("d1", 1, Type.FIRE, now, 60, null);
        newAlarm(processed);
        // Received 120 s ago with a 60 s timeout, so its deadline passed 60 s ago and it counts as
        // expired when the next alarm is chosen.
        newAlarm(alarm("d2", 2, Type.ASSAULT, now - 120_000, 60, null));
        newAlarm(alarm("d3", 3, Type.PATIENT, now, 60, null));
        newAlarm(alarm("d4", 4, Type.PRESENCE, now, 60, null));
        // Removing d1 leaves d2 (expired, moved to history), d3 (shown) and d4, so two alarms stay
        // stored; the history write is asynchronous and is awaited.
        Intent shown = handle("dk.dravavia.swanmobille.processed_alarm", "alarm_processed", processed);
        assertEquals("d3", ((Alarm) shown.getParcelableExtra("active_alarm")).documentId);
        assertEquals(2, AlarmDatabase.getAlarmCount());
        AlarmHistoryDatabase history = new AlarmHistoryDatabase(app);
        TestSupport.await(() -> history.getAlarms().size() == 1);
        assertEquals("d2", history.getAlarms().get(0).documentId);
        assertEquals(State.EXPIRED, history.getAlarms().get(0).state);
    }
}
