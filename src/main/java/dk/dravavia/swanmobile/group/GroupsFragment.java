/*
 * Shows groups in a RecyclerView and passes the user's subscribe and unsubscribe toggles from the
 * adapter to a GroupsPresenter. onCreateView wires the presenter to this view and gives it a
 * logger. onStart asks it for the initial list, and onDestroyView unwires it. Each GroupsView
 * callback posts its work to a main-thread Handler, which then updates the adapter or shows a
 * Snackbar over the root view.
 */
package dk.dravavia.swanmobile.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.util.adapter.GroupRecyclerAdapter;
import dk.dravavia.swanmobile.util.listener.GroupStateChangeListener;

import java.util.List;

/**
 * Lists the groups and lets the user subscribe or unsubscribe
 */
public class GroupsFragment extends Fragment implements GroupsView,
                                                        GroupStateChangeListener {
    public final GroupsPresenter presenter = new GroupsPresenter();
    View rootView;
    GroupRecyclerAdapter adapter;
    /**
     * Bound to the main looper, so posted UI updates run on the UI thread whichever thread calls
     * the view methods.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    public GroupsFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_groups,container,false);
        // The layout's root is the RecyclerView itself, so this cast holds only while
        // fragment_groups keeps that shape.
        RecyclerView recyclerView = (RecyclerView) rootView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (getActivity() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GroupRecyclerAdapter();
        // The adapter reports toggles back to this fragment through onGroupStateChanged.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        presenter.view = this;
        presenter.logger = new Logger(getActivity().getApplicationContext());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment requests the groups again.
        presenter.startInitialRequest();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so the presenter no longer holds this fragment as
        // its view.
        presenter.view = null;
        super.onDestroyView();
    }

    @Override
    public final void showGroups(final List<Group> groups) {
        handler.post(() -> adapter.refresh(groups));
    }

    @Override
    public final void showSubscribed(final Group group) {
        handler.post(() -> {
            // Subscribe and unsubscribe both redraw only the one group passed in, not the whole
            // list.
            adapter.refreshGroup(group);
        });
    }

    @Override
    public final void showUnsubscribed(final Group group) {
        handler.post(() -> {
            adapter.refreshGroup(group);
        });
    }

    @Override
    public final void onFailure() {
        handler.post(() -> Snackbar.make(rootView,R.string.network_error,Snackbar.LENGTH_LONG).show());
    }

    @Override
    public final void onServerError() {
        handler.post(() -> Snackbar.make(rootView,R.string.server_error, Snackbar.LENGTH_LONG).show());
    }

    @Override
    public final void showActivationRequired() {
        handler.post(
                () -> Snackbar.make(rootView,R.string.activation_required,Snackbar.LENGTH_LONG).show());
    }

    @Override
    public final void onGroupStateChanged(Group group) {
        // The group's isMember value picks the request: true subscribes and false unsubscribes.
        if (group.isMember){
            presenter.onSubscribeGroup(group);
        }
        else {
            presenter.onUnsubscribeGroup(group);
        }
    }
}
