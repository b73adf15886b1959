/*
 * Tests the alarm history tab of SwanMobileActivity: newest-first order, one state icon per row,
 * live updates when alarms are saved, tab filtering and the end of the presenter's work thread.
 * setUp seeds three archived alarms dated days 1, 3 and 2, opens the activity, selects the alarms
 * tab and waits for the list to appear. shown() joins the document ids in the adapter's SortedList
 * into one string, so the order can be compared with a literal such as "231". alarm() and save()
 * are public because other tests use them to seed the history.
 */
package dk.dravavia.swanmobile.alarm.history;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.alarm.State;
import dk.dravavia.swanmobile.alarm.info.AlarmInfoActivity;
import dk.dravavia.swanmobile.application.SwanMobileActivity;
import dk.dravavia.swanmobile.database.history.AlarmHistoryDatabase;
import dk.dravavia.swanmobile.util.adapter.AlarmRecyclerAdapter;
import dk.dravavia.swanmobile.util.ui.AlarmViewHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsFragmentTest {

    private ActivityController<SwanMobileActivity> controller;
    private RecyclerView list;

    /** An archived alarm as stored in the history. */
    public static Alarm alarm(String id, State state, int day) throws Exception {
        // Map.of is immutable, so it is copied into a HashMap before telephone is added. Type code
        // 51 is FIRE. The date only works for days 1 to 9, and a one-character id gives an
        // eight-digit telephone such as "12345671".
        Map<String, Object> map = new HashMap<>(Map.of("_id", id, "alarm_id", 7, "type", 51,
                "state", state.name(), "timeout", 60, "flags", 0, "received_date_time", "2018-01-0" + day + " 10:00:00",
                "name", "name" + id, "address", "address" + id, "info", "info" + id));
        map.put("telephone", "1234567" + id);
        return new Alarm.Builder().fromMap(map).build();
    }

    /** Saves the alarms to the history and waits for the writes. */
    public static void save(Alarm... alarms) throws Exception {
        AlarmHistoryDatabase database = new AlarmHistoryDatabase(RuntimeEnvironment.getApplication());
        // A single-thread executor runs the saves in order, and shutdown plus awaitTermination
        // waits up to 5 seconds for the queued writes to finish.
        database.executor = Executors.newSingleThreadExecutor();
        for (Alarm alarm : alarms) {
            database.saveAlarm(alarm);
        }
        database.executor.shutdown();
        database.executor.awaitTermination(5, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        save(alarm("1", State.ACCEPTED, 1),
                alarm("2", State.REJECTED, 3),
                alarm("3", State.EXPIRED, 2));
        TestSupport.sendBattery(80, 0);
        controller = Robolectric.buildActivity(SwanMobileActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottomNavigation))
                .setSelectedItemId(R.id.alarms);
        // The fragment and its list are created after the tab switch; the lambda assigns the list
        // field once the view can be found.
        TestSupport.await(() -> (list = controller.get().findViewById(R.id.alarmsRv)) != null);
    }

    @After
    public void tearDown() {
        // workThreadEndsWithTheActivity destroys the activity itself, so it is destroyed here only
        // if that has not already happened.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    private String shown() {
        SortedList<Alarm> alarms = ((AlarmRecyclerAdapter) list.getAdapter()).alarms;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < alarms.size(); i++) {
            names.append(alarms.get(i).documentId);
        }
        return names.toString();
    }

    /** Newest first with state icons, follows saves, and a tap opens the alarm's details. */
    @Test
    public void showsHistoryFollowsChangesAndOpensDetails() throws Exception {
        // Newest first by received date: day 3 (id 2), day 2 (id 3), day 1 (id 1).
        TestSupport.await(() -> shown().equals("231"));
        save(alarm("4", State.ACCEPTED, 4));
        // The new alarm from day 4 becomes the first row without reopening the screen.
        TestSupport.await(() -> shown().equals("4231"));

        // Expected icons in row order 4, 2, 3, 1: accepted, rejected, expired, accepted. Constant
        // states are compared because each getDrawable call returns a new instance.
        int[] icons = {R.drawable.ic_alarm_accepted, R.drawable.ic_alarm_rejected,
                R.drawable.ic_alarm_expired, R.drawable.ic_alarm_accepted};
        for (int i = 0; i < 4; i++) {
            assertEquals(ContextCompat.getDrawable(list.getContext(), icons[i]).getConstantState(),
                    ((AlarmViewHolder) list.findViewHolderForAdapterPosition(i)).nameTextView
                            .getCompoundDrawables()[0].getConstantState());
        }

        // Row 1 holds alarm 2, so the details screen gets the alarm named "name2".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("name2", started.<Alarm>getParcelableExtra("archived_alarm").name);
    }

    /** The tabs show all, accepted, rejected and expired alarms. */
    @Test
    public void tabsFilterByState() throws Exception {
        TestSupport.await(() -> shown().equals("231"));
        TabLayout tabs = controller.get().findViewById(R.id.alarmsTabLayout);
        String[] expected = {"231", "1", "2", "3"};
        // Tabs are visited in the order 1, 2, 3 and then 0, so returning to the all tab must show
        // all three again; expected is indexed by tab number.
        for (int i : new int[] {1, 2, 3, 0}) {
            tabs.getTabAt(i).select();
            TestSupport.await(() -> shown().equals(expected[i]));
        }
    }

    /** The history's work thread ends with the activity. */
    @Test
    public void workThreadEndsWithTheActivity() throws Exception {
        // The thread is captured before destroy; after a join of up to 5 seconds it must no longer
        // be alive.
        Thread work = ((AlarmsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.contentFrameCl)).presenter.workHandler.getLooper().getThread();
        controller.destroy();
        work.join(5000);
        assertFalse(work.isAlive());
    }
}
