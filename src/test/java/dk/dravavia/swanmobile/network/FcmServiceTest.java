/*
 * Feeds data messages to FcmService under Robolectric and inspects the service it starts. A
 * complete message becomes a parcelled Alarm sent to AlarmIntentService. An empty message, a
 * non-numeric field or an unavailable phone starts nothing.
 */
package dk.dravavia.swanmobile.network;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.alarm.AlarmIntentService;
import dk.dravavia.swanmobile.alarm.Type;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        preferences = TestSupport.configure(TestSupport.PHONE);
        // Messages are dropped while the availability preference is off, so each test starts
        // available; the second test turns it off near its end.
        preferences.edit()
                .putBoolean(app.getString(R.string.pref_availability), true).commit();
    }

    /**
     * Runs one start command with the message as its intent and returns the next service the
     * application was asked to start, or null when the message started none.
     */
    private Intent deliver(Intent message) {
        Robolectric.buildService(FcmService.class, message).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Every extra is a string; the alarm type "51" is read as Type.FIRE and the timeout "60" as
     * seconds.
     */
    private static Intent message(String date) {
        return new Intent().putExtra("alarmNumber", "12").putExtra("alarmType", "51")
                .putExtra("customerID", "c1").putExtra("timeout", "60").putExtra("flags", "0")
                .putExtra("name", "Anna").putExtra("date", date).putExtra("uniqueID", "u1")
                .putExtra("address", "Road 1").putExtra("telephone", "+4512345678").putExtra("info", "Door");
    }

    /** Job 12: a data message becomes an alarm for AlarmIntentService. */
    @Test
    public void dataMessageBecomesAlarm() throws Exception {
        Intent intent = deliver(message("2020-01-02 03:04:05"));
        assertEquals(AlarmIntentService.class.getName(), intent.getComponent().getClassName());
        assertEquals("dk.dravavia.swanmobille.newalarm", intent.getAction());
        Alarm alarm = intent.getParcelableExtra("active_alarm");
        assertEquals(12, alarm.alarmId);
        assertEquals(Type.FIRE, alarm.type);
        assertEquals("Anna", alarm.name);
        assertEquals("Road 1", alarm.address);
        assertEquals("+4512345678", alarm.telephone);
        assertEquals("Door", alarm.info);
        assertEquals(Alarm.DATE_FORMAT.parse("2020-01-02 03:04:05"), alarm.receivedDate);
        // A timeout of "60" gives a deadline 60 × 1000 = 60000 ms after the received date.
        assertEquals(60_000, alarm.getDeadlineMillis() - alarm.receivedDate.getTime());
    }

    /**
     * A bad or missing date becomes now; empty messages, messages with a non-numeric field and
     * messages while unavailable are dropped.
     */
    @Test
    public void badDateAndDroppedMessages() {
        for (String date : new String[] {"bad", null}) {
            // Rounded down to whole seconds, so a received date stored without milliseconds still
            // counts as not earlier than the start; 1577934245678 becomes 1577934245000.
            long before = System.currentTimeMillis() / 1000 * 1000;
            Alarm alarm = deliver(message(date)).getParcelableExtra("active_alarm");
            assertTrue(alarm.receivedDate.getTime() >= before);
            assertTrue(alarm.receivedDate.getTime() <= System.currentTimeMillis());
        }
        // An intent with no extras is dropped, so no service is started.
        assertNull(deliver(new Intent()));
        // Replacing the timeout with "soon" leaves a numeric field unparseable, and the whole
        // message is dropped.
        assertNull(deliver(message("2020-01-02 03:04:05").putExtra("timeout", "soon")));
        preferences.edit()
                .putBoolean(app.getString(R.string.pref_availability), false).commit();
        // Same valid message as the first test, now dropped only because availability was switched
        // off.
        assertNull(deliver(message("2020-01-02 03:04:05")));
    }
}
