/*
 * Loads alarm history from AlarmHistoryDatabase and hands the full list, or a list filtered by
 * state, to an AlarmsView. All reads and filtering run through workHandler on a dedicated
 * HandlerThread. The alarms field holds the last list read, and tabPosition holds the last tab
 * requested. attach reads the history once and registers a change listener that rereads it and
 * repeats the load for the current tab; detach unregisters that listener.
 */
package dk.dravavia.swanmobile.alarm.history;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;

import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.alarm.State;
import dk.dravavia.swanmobile.database.history.AlarmHistoryDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

public class AlarmsPresenter {

    private static final String TAG = "AlarmsPresenter";

    @Nullable AlarmsView view;
    @Nullable AlarmHistoryDatabase historyDatabase;
    /**
     * The HandlerThread is started here. The presenter lasts across tab changes, so the activity
     * that keeps the fragment quits the thread when it is destroyed.
     */
    public final Handler workHandler;
    /**
     * This is assigned only on the work thread, either by the first read in attach or by the
     * change listener.
     */
    List<Alarm> alarms;
    /**
     * The values are 0 for all, 1 for accepted, 2 for rejected and 3 for expired. The change
     * listener uses it to reapply the same filter after the data changes.
     */
    int tabPosition;

    public AlarmsPresenter() {
        // The thread has to be started before getLooper, which waits until the thread's looper is
        // ready.
        final HandlerThread workThread = new HandlerThread(TAG);
        workThread.start();
        this.workHandler = new Handler(workThread.getLooper());
    }

    public final void loadAll() {
        tabPosition = 0;
        // Posting to the work thread keeps the view callback off the caller's thread; the view is
        // checked when the message runs.
        workHandler.post(() -> {
            if(view != null) {
                view.showAll(alarms);
            }
        });
    }

    public final void loadAccepted() {
        tabPosition = 1;
        workHandler.post(() -> {
            if (view != null) {
                view.showAccepted(filterByState(State.ACCEPTED));
            }
        });
    }

    public final void loadRejected() {
        tabPosition = 2;
        workHandler.post(() -> {
            if (view != null) {
                view.showRejected(filterByState(State.REJECTED));
            }
        });
    }

    public final void loadExpired() {
        tabPosition = 3;
        workHandler.post(() -> {
            if (view != null) {
                view.showExpired(filterByState(State.EXPIRED));
            }
        });
    }
    /**
     * Keeps the list order. For example, [accepted A, rejected B, accepted C] filtered by ACCEPTED
     * gives [A, C].
     */
    public final List<Alarm> filterByState(State state) {
        final List<Alarm> filtered = new ArrayList<>();
        for(Alarm alarm : alarms) {
            if(alarm.state == state) {
                filtered.add(alarm);
            }
        }
        return filtered;
    }

    void attach(Context context) {
        historyDatabase = new AlarmHistoryDatabase(context);
        historyDatabase.listener = () -> {
            if (historyDatabase != null) {
                // The reread happens on the work thread. The load method it calls then posts
                // again, so the view update arrives as a later message.
                workHandler.post(() -> {
                    alarms = historyDatabase.getAlarms();
                    // make sure filtering is conserved
                    switch(tabPosition)
                    {
                        case 1:
                            loadAccepted();
                            break;
                        case 2:
                            loadRejected();
                            break;
                        case 3:
                            loadExpired();
                            break;
                        case 0:
                        default:
                            loadAll();
                            break;
                    }
                });
            }
        };
        // Registration is on the shared static database object; detach removes the same instance.
        AlarmHistoryDatabase.database.addChangeListener(historyDatabase);

        historyDatabase.executor = Executors.newSingleThreadExecutor();

        if (historyDatabase != null) {
            // The first read goes to showAlarms rather than showAll, and the fragment adds this
            // list instead of replacing its contents.
            workHandler.post(() -> {
                alarms = historyDatabase.getAlarms();
                if (view != null) {
                    view.showAlarms(alarms);
                }
            });
        }
    }

    void detach() {
        if (historyDatabase != null) {
            // Clearing the listener stops any callback still in flight from scheduling a reload.
            historyDatabase.listener = null;
            AlarmHistoryDatabase.database.removeChangeListener(historyDatabase);
        }
    }

    /**
     * The operands are reversed, so the later receivedDate sorts first.
     */
    public static final Comparator<Alarm> NEWEST_FIRST = (lhs, rhs) -> rhs.receivedDate.compareTo(lhs.receivedDate);
}
