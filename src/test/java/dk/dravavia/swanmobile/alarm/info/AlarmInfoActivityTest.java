/*
 * Opens the alarm details screen with an archived alarm built like the history's. It checks that
 * the state gives the title, that the type gives the text and icon, and that each field reaches
 * its TextView.
 */
package dk.dravavia.swanmobile.alarm.info;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.alarm.State;
import dk.dravavia.swanmobile.alarm.history.AlarmsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmInfoActivityTest {

    private static String text(AlarmInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The state is the title, the type shows its text and icon, and the fields are filled in. */
    @Test
    public void showsArchivedAlarm() throws Exception {
        TestSupport.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmInfoActivity.class)
                .putExtra("archived_alarm", AlarmsFragmentTest.alarm("5", State.REJECTED, 3));
        AlarmInfoActivity activity = Robolectric.buildActivity(AlarmInfoActivity.class, intent).setup().get();
        // Runs work posted to the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.rejected_alarm), activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.fire), text(activity, R.id.typeTv));
        // Drawables are compared by constant state, since separate loads give separate instances.
        assertEquals(ContextCompat.getDrawable(activity, R.drawable.ic_fire).getConstantState(),
                activity.typeView.getCompoundDrawables()[0].getConstantState());
        assertEquals("name5", text(activity, R.id.nameTv));
        assertEquals("address5", text(activity, R.id.addressTv));
        assertEquals("12345675", text(activity, R.id.phoneTv));
        assertEquals("info5", text(activity, R.id.informationTv));
        assertEquals("2018-01-03 10:00:00", text(activity, R.id.dateTv));
    }
}
