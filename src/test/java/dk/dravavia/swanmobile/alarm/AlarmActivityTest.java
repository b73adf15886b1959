/*
 * Drives AlarmActivity in Robolectric against a local ApiServer and the app's alarm stores. Each
 * test stores an alarm document and opens the screen with a new-alarm intent. It then checks the
 * shown fields, sound and vibration, and what a button press leads to: the registered client's
 * response list, the history store, the processed-alarm service intent, a confirmation or dial
 * activity, or a snackbar error. setUp clears process state and starts the server before every
 * test, and tearDown stops it, so stores and the port don't carry over between tests.
 */
package dk.dravavia.swanmobile.alarm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.couchbase.lite.UnsavedRevision;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.TestSupport;
import dk.dravavia.swanmobile.database.alarm.AlarmDatabase;
import dk.dravavia.swanmobile.database.history.AlarmHistoryDatabase;
import dk.dravavia.swanmobile.util.activity.InfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ApiServer;

import static dk.dravavia.swanmobile.alarm.AlarmTest.alarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fixed once per test instance, so the alarm times built from it and the deadline checks agree
     * within a test.
     */
    private final long now = System.currentTimeMillis();
    /**
     * serverAndNetworkErrors stops this server and sets the field to null, which tearDown's null
     * check allows for.
     */
    private ApiServer server;
    private ApiServer.Client client;

    @Before
    public void setUp() throws Exception {
        // Clearing first keeps documents from an earlier test out of the history checks.
        TestSupport.reset();
        server = TestSupport.startServer();
        // The registered client's responses list later records what the app sent.
        client = TestSupport.register(server, TestSupport.PHONE);
        // Sets the own phone to the registered number and turns SSL off, matching the plain local
        // server.
        TestSupport.configure(TestSupport.PHONE);
        // An AlarmDatabase is built here, before store() writes to AlarmDatabase.database.
        new AlarmDatabase(app);
        // Every media source reports a 100 ms duration and no preparation delay, so playback state
        // can be checked without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // File descriptors become the key raw@offset, so sound() can rebuild an equal DataSource
        // from a raw resource's start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private Intent intent(String action, Alarm alarm) {
        // New-alarm and acknowledgement intents both come from this builder and differ only in
        // action and alarm.
        return new Intent(app, AlarmActivity.class).setAction(action).putExtra("active_alarm", alarm);
    }

    private static void store(Alarm alarm) throws Exception {
        // Saves the alarm's map as a new revision, so a document exists under alarm.documentId
        // before the screen opens.
        UnsavedRevision revision = AlarmDatabase.database.getDocument(alarm.documentId).createRevision();
        revision.setProperties(alarm.toMap());
        revision.save();
    }

    /** Stores the alarm as AlarmIntentService does and starts the screen for it. */
    private ActivityController<AlarmActivity> show(Alarm alarm) throws Exception {
        store(alarm);
        // setup drives the activity through creation to resume, and idling the looper then lets
        // posted work run before the assertions.
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class,
                intent("dk.dravavia.swanmobille.newalarm", alarm)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the view is absent, as rejectBtn is for a fire alarm.
        return view == null ? null : view.getText().toString();
    }

    private boolean inHistory(String documentId, State state) {
        // Builds a new AlarmHistoryDatabase on every call and scans all its alarms for a matching
        // id and state.
        for (Alarm alarm : new AlarmHistoryDatabase(app).getAlarms()) {
            if (alarm.documentId.equals(documentId) && alarm.state == state) {
                return true;
            }
        }
        return false;
    }

    private DataSource sound(int raw) {
        // Keys the raw resource by its start offset, matching the transform set in setUp.
        return DataSource.toDataSource("raw@" + app.getResources().openRawResourceFd(raw).getStartOffset());
    }

    /** Job 14: a fire alarm is shown with loud looping sound and vibration, and accepted. */
    @Test
    public void showsFireAlarmAndAccepts() throws Exception {
        Alarm alarm = alarm("d1", 12, Type.FIRE, now, 60, "+4512345678");
        AlarmActivity activity = show(alarm).get();
        assertEquals("Fire", text(activity, R.id.typeTv));
        assertEquals("Anna", text(activity, R.id.nameTv));
        assertEquals("Road 1", text(activity, R.id.addressTv));
        assertEquals("+4512345678", text(activity, R.id.phoneTv));
        assertEquals(alarm.getReceivedDateString(), text(activity, R.id.dateTv));
        assertEquals("Door", text(activity, R.id.informationTv));
        // With no other alarm queued, the pending marker stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pendingAlarmLl).getVisibility());
        ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
        assertEquals(sound(R.raw.high_alarm), player.getDataSource());
        assertTrue(activity.mediaPlayer.isPlaying() && activity.mediaPlayer.isLooping());
        // A fire alarm enforces audibility, while the assistance case below checks that the flag
        // is absent.
        assertTrue((player.getAudioAttributes().getFlags() & AudioAttributes.FLAG_AUDIBILITY_ENFORCED) != 0);
        assertTrue(shadowOf(activity.vibrator).isVibrating());
        // A fire alarm offers no reject button.
        assertNull(activity.findViewById(R.id.rejectBtn));

        activity.findViewById(R.id.acceptBtn).performClick();
        // Vibration stops on the press itself, before any server round trip.
        assertFalse(shadowOf(activity.vibrator).isVibrating());
        // Sending and archiving finish asynchronously, so the test polls until the activity is
        // closing and the ACCEPTED history entry exists.
        TestSupport.await(() -> activity.isFinishing() && inHistory("d1", State.ACCEPTED));
        // The client recorded exactly one response, for alarm 12 with state ACCEPTED.
        assertEquals("[12:ACCEPTED]", client.responses.toString());
        // The processed-alarm service receives the handled alarm as a parcelable extra.
        Intent processed = shadowOf(app).getNextStartedService();
        assertEquals("dk.dravavia.swanmobille.processed_alarm", processed.getAction());
        assertEquals("d1", ((Alarm) processed.getParcelableExtra("alarm_processed")).documentId);
    }

    /** Rejecting needs a confirmation; only a confirmed rejection is sent and archived. */
    @Test
    public void rejectsAfterConfirmation() throws Exception {
        AlarmActivity activity = show(alarm("d1", 12, Type.ASSISTANCE, now, 60, null)).get();
        // An assistance alarm plays the ordinary alarm sound without enforced audibility.
        assertEquals(sound(R.raw.alarm), shadowOf(activity.mediaPlayer).getDataSource());
        assertEquals(0, shadowOf(activity.mediaPlayer).getAudioAttributes().getFlags()
                & AudioAttributes.FLAG_AUDIBILITY_ENFORCED);
        activity.findViewById(R.id.rejectBtn).performClick();
        // The sound stops as soon as reject is pressed, before any confirmation.
        assertFalse(activity.mediaPlayer.isPlaying());
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("Reject this alarm?", confirm.getStringExtra("info_message"));
        // A cancelled confirmation leaves the screen open and sends nothing.
        shadowOf(activity).receiveResult(confirm, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Only the RESULT_OK confirmation carries the rejection through to the server and the
        // history.
        shadowOf(activity).receiveResult(confirm, Activity.RESULT_OK, null);
        TestSupport.await(() -> activity.isFinishing() && inHistory("d1", State.REJECTED));
        assertEquals("[12:REJECTED]", client.responses.toString());
    }

    /** An alarm past its deadline expires into the history and closes. */
    @Test
    public void expiresAtDeadline() throws Exception {
        // Received 120000 ms before now, this alarm counts as past its deadline as soon as the
        // screen opens.
        AlarmActivity activity = show(alarm("d1", 12, Type.PATIENT, now - 120_000, 60, null)).get();
        TestSupport.await(() -> activity.isFinishing() && inHistory("d1", State.EXPIRED));
        assertEquals("dk.dravavia.swanmobille.processed_alarm", shadowOf(app).getNextStartedService().getAction());
        // Expiry sends no response to the server.
        assertTrue(client.responses.isEmpty());
    }

    /** A queued alarm shows the pending marker; the alarm's acknowledgement offers the call. */
    @Test
    public void pendingMarkerAndAcknowledgementWithCall() throws Exception {
        Alarm alarm = alarm("d1", 12, Type.ASSISTANCE, now, 60, "+4512345678");
        ActivityController<AlarmActivity> controller = show(alarm);
        AlarmActivity activity = controller.get();
        // A second alarm that is stored and delivered through newIntent while d1 is shown goes
        // into the queue instead of replacing d1.
        Alarm queued = alarm("d2", 13, Type.PATIENT, now, 60, null);
        store(queued);
        controller.newIntent(intent("dk.dravavia.swanmobille.newalarm", queued));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pendingAlarmLl).getVisibility());

        // Acknowledgements arrive for the queued alarm 13 first, then for the shown alarm 12.
        for (int number : new int[] {13, 12}) {
            controller.newIntent(intent("dk.dravavia.swanmobile.alarm_ack",
                    alarm("a" + number, number, Type.ACKNOWLEDGEMENT, now, 60, null)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only d1 is reported as processed. The acknowledgement for 13 starts no service, as the
        // null check after this one confirms.
        Intent processed = shadowOf(app).getNextStartedService();
        assertEquals("d1", ((Alarm) processed.getParcelableExtra("alarm_processed")).documentId);
        assertNull(shadowOf(app).getNextStartedService());
        // After its acknowledgement the screen plays the accept sound and relabels accept as Call,
        // and the alarm stays open.
        assertEquals(sound(R.raw.accept), shadowOf(activity.mediaPlayer).getDataSource());
        assertEquals("Call", text(activity, R.id.acceptBtn));
        assertFalse(activity.isFinishing());
        // The press starts the dialer with the alarm's number, and the activity closes once the
        // looper runs.
        activity.findViewById(R.id.acceptBtn).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4512345678", dial.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A refused response shows the server error, an unreachable server the network error. */
    @Test
    public void serverAndNetworkErrors() throws Exception {
        // With no registered client, the server refuses the response.
        server.clients.clear();
        AlarmActivity activity = show(alarm("d1", 12, Type.FIRE, now, 60, null)).get();
        activity.findViewById(R.id.acceptBtn).performClick();
        TestSupport.await(() -> "Server error".equals(TestSupport.snackbar(activity)));
        // A stopped server makes the next attempt fail to connect, and nulling the field keeps
        // tearDown from stopping it twice.
        server.stop();
        server = null;
        AlarmActivity offline = show(alarm("d2", 13, Type.FIRE, now, 60, null)).get();
        offline.findViewById(R.id.acceptBtn).performClick();
        TestSupport.await(() -> "Network error".equals(TestSupport.snackbar(offline)));
        // Neither error closes its screen.
        assertFalse(activity.isFinishing() || offline.isFinishing());
    }
}
