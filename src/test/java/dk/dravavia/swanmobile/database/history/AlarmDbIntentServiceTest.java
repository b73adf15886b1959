/*
 * Seeds 53 archived alarms, runs the history cleanup service synchronously through onHandleIntent,
 * and checks that 50 remain.
 */
package dk.dravavia.swanmobile.database.history;

import android.content.Intent;

import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.alarm.State;
import dk.dravavia.swanmobile.alarm.history.AlarmsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlarmDbIntentServiceTest {

    /** The cleanup leaves 50 of 53 archived alarms. */
    @Test
    public void keepsAtMostFiftyAlarms() throws Exception {
        TestSupport.reset();
        Alarm[] alarms = new Alarm[53];
        for (int i = 0; i < alarms.length; i++) {
            // All alarms share a state and a day, so only the remaining count is checked, not
            // which alarms were removed.
            alarms[i] = AlarmsFragmentTest.alarm("a" + i, State.ACCEPTED, 3);
        }
        AlarmsFragmentTest.save(alarms);
        assertEquals(53, AlarmHistoryDatabase.getAlarmCount());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmDbIntentService.class);
        Robolectric.buildService(AlarmDbIntentService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(50, AlarmHistoryDatabase.getAlarmCount());
    }
}
