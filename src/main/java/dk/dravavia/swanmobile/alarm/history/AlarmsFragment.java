/*
 * Shows the saved alarm history in a list, with four tabs for all, accepted, rejected and expired
 * alarms. Selecting a tab asks the presenter to load a list. The presenter calls back on its
 * worker thread, so every show method posts to the main looper before it touches the adapter or
 * RecyclerView. The presenter is attached in onCreateView and detached in onDestroyView, where its
 * view is cleared so later callbacks are dropped.
 */
package dk.dravavia.swanmobile.alarm.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.util.adapter.AlarmRecyclerAdapter;

import java.util.List;

public class AlarmsFragment extends Fragment implements
        TabLayout.OnTabSelectedListener,
        AlarmsView {

    RecyclerView recyclerView;
    AlarmRecyclerAdapter adapter;

    /**
     * Each fragment instance creates its own presenter, and the presenter's constructor starts a
     * worker HandlerThread.
     */
    public final AlarmsPresenter presenter = new AlarmsPresenter();
    /**
     * The presenter calls back from its worker thread, so UI work is posted here onto the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_alarms, container, false);

        final TabLayout tabs = (TabLayout) v.findViewById(R.id.alarmsTabLayout);
        tabs.addOnTabSelectedListener(this);

        recyclerView = (RecyclerView) v.findViewById(R.id.alarmsRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if(getActivity() != null)
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter is given the presenter's comparator, so its list is ordered by latest
        // receivedDate first.
        adapter = new AlarmRecyclerAdapter(AlarmsPresenter.NEWEST_FIRST);
        recyclerView.setAdapter(adapter);

        // The view must be set before attach, because attach posts the first load to the worker
        // thread, and that load checks view when it runs.
        presenter.view = this;
        presenter.attach(getActivity().getApplicationContext());

        return v;
    }

    @Override
    public void onDestroyView() {
        // Detaching first unregisters the database listener, so history changes stop triggering
        // reloads before the view reference is dropped.
        presenter.detach();
        presenter.view = null;
        super.onDestroyView();
    }

    @Override
    public final void showAlarms(List<Alarm> history) {
        // The first load adds to whatever the adapter holds instead of replacing it, then scrolls
        // to the top.
        mainHandler.post(() -> {
            adapter.addAlarms(history);
            recyclerView.scrollToPosition(0);
        });
    }

    @Override
    public final void showAll(List<Alarm> alarms) {
        // All four tab results share replaceAlarms, so switching tabs swaps the whole list.
        mainHandler.post(() -> replaceAlarms(alarms));
    }

    @Override
    public final void showAccepted(List<Alarm> alarms) {
        mainHandler.post(() -> replaceAlarms(alarms));
    }

    @Override
    public final void showRejected(List<Alarm> alarms) {
        mainHandler.post(() -> replaceAlarms(alarms));
    }

    @Override
    public final void showExpired(List<Alarm> alarms) {
        mainHandler.post(() -> replaceAlarms(alarms));
    }

    /**
     * This must run on the main thread; it is only reached through mainHandler posts.
     */
    final void replaceAlarms(List<Alarm> alarms) {
        // replaces the list contents in a single batch
        adapter.alarms.beginBatchedUpdates();
        // Items are removed from the last index down, so the indexes still to be visited stay
        // valid as the list shrinks.
        for (int i = adapter.alarms.size() - 1; i >= 0; i--) {
            adapter.alarms.remove(adapter.alarms.get(i));
        }
        adapter.addAlarms(alarms);
        // Ending the batch lets the adapter's list dispatch the removals and additions together.
        adapter.alarms.endBatchedUpdates();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions 0 to 3 match the presenter's tabPosition values; any other position falls
        // back to showing all.
        switch (tab.getPosition()) {
            case 1:
                presenter.loadAccepted();
                return;
            case 2:
                presenter.loadRejected();
                return;
            case 3:
                presenter.loadExpired();
                return;
            case 0:
            default:
                presenter.loadAll();
        }
    }

    /**
     * Reselecting the current tab does nothing, so tapping it again does not reload.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
