/*
 * Holds the state for the group list: an optional view, the group service, the logger, ownPhone
 * and the last fetched groups. The callbacks below read and update this state.
 */
package dk.dravavia.swanmobile.group;

import android.support.annotation.Nullable;

import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.BasicAuthOkHttpClient;
import dk.dravavia.swanmobile.network.GroupService;
import dk.dravavia.swanmobile.status.StatusPresenter;

import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GroupsPresenter {

    static final String TAG = GroupsPresenter.class.getSimpleName();

    @Nullable
    GroupsView view;
    public GroupService groupService;

    Logger logger;

    @Nullable
    public String ownPhone;

    List<Group> groups;

    /**
     * Each presenter builds its own single-thread callback executor. Its Retrofit callbacks
     * therefore run one at a time, in order, on that thread rather than on the main thread.
     */
    public final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .client(BasicAuthOkHttpClient.getClient())
            .callbackExecutor(Executors.newSingleThreadExecutor())
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * Requests the groups of the own phone, or shows that activation is required.
     */
    public final void startInitialRequest() {
        if (!StatusPresenter.isActivated()) {
            if (view != null) {
                view.showActivationRequired();
            }
            return;
        }
        groupService.getGroups(ownPhone).enqueue(new GroupsCallback(this));
    }

    /**
     * Sends the groups, in which {@code group} is now a member.
     */
    public final void onSubscribeGroup(Group group) {
        groupService.subscribeGroups(ownPhone, groups).enqueue(new SubscribeCallback(this, group));
    }

    /**
     * Sends the groups, in which {@code group} is no longer a member.
     */
    public final void onUnsubscribeGroup(Group group) {
        groupService.unsubscribeGroups(ownPhone, groups).enqueue(new UnsubscribeCallback(this, group));
    }

    /**
     * Handles the result of fetching the group list. When response.raw() reports success it stores
     * response.body() as the presenter's groups and shows them. Otherwise it reports through the view's
     * CommCallback methods, and every outcome is logged.
     */
    static class GroupsCallback implements Callback<List<Group>> {
        final GroupsPresenter presenter;

        GroupsCallback(final GroupsPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onResponse(final Response<List<Group>> response) {
            if (response.raw().isSuccessful()) {
                this.presenter.groups = response.body();
                // The view is @Nullable and response.body() may be null, so both are checked before
                // showing. groups is replaced even when no view is attached.
                if (this.presenter.view != null
                        && this.presenter.groups != null) {
                    this.presenter.view.showGroups(this.presenter.groups);
                }
                this.presenter.logger.logInfo(GroupsPresenter.TAG, "successfull group retrieval");
            } else {
                if (this.presenter.view != null) {
                    this.presenter.view.onServerError();
                }
                this.presenter.logger.logInfo(GroupsPresenter.TAG, "unsuccessfull group retrieval");
            }
        }

        /**
         * Called when the request fails without a response; Logger appends the cause's message, and
         * only when logging is enabled.
         */
        @Override
        public final void onFailure(final Throwable t) {
            if (this.presenter.view != null) {
                this.presenter.view.onFailure();
            }
            this.presenter.logger.logErrorWithCause(GroupsPresenter.TAG, "group retrieval failure", t);
        }
    }

    /**
     * Handles the result of subscribing to one group. On success it marks that group as a member and
     * tells the view. Otherwise it notifies the view through its CommCallback methods, and each
     * outcome is logged.
     */
    static class SubscribeCallback implements Callback<ResponseBody> {
        final GroupsPresenter presenter;
        final Group group;

        SubscribeCallback(final GroupsPresenter presenter, final Group group) {
            this.presenter = presenter;
            this.group = group;
        }

        @Override
        public final void onResponse(final Response<ResponseBody> response) {
            if (response.raw().isSuccessful()) {
                // The flag is set on the same Group object that was captured for this request, so any
                // list holding that object sees the change before showSubscribed is called.
                this.group.isMember = true;
                if (this.presenter.view != null) {
                    this.presenter.view.showSubscribed(this.group);
                }
                this.presenter.logger.logInfo(GroupsPresenter.TAG, "successful subscription to group");
            } else {
                if (this.presenter.view != null) {
                    this.presenter.view.onServerError();
                }
                this.presenter.logger.logInfo(GroupsPresenter.TAG, "unsuccessful subscription to group");
            }
        }

        @Override
        public final void onFailure(final Throwable t) {
            if (this.presenter.view != null) {
                this.presenter.view.onFailure();
            }
            this.presenter.logger.logErrorWithCause(GroupsPresenter.TAG, "subscribing to  group failure", t);
        }
    }

    /**
     * Mirrors SubscribeCallback for leaving a group. A successful response clears isMember on the
     * captured group and calls showUnsubscribed, an unsuccessful one calls onServerError, and a thrown
     * failure calls onFailure. All three paths log.
     */
    static class UnsubscribeCallback implements Callback<ResponseBody> {
        final GroupsPresenter presenter;
        final Group group;

        UnsubscribeCallback(final GroupsPresenter presenter, final Group group) {
            this.presenter = presenter;
            this.group = group;
        }

        @Override
        public final void onResponse(final Response<ResponseBody> response) {
            if (response.raw().isSuccessful()) {
                // Cleared before the view is told, so showUnsubscribed receives the group already
                // updated.
                this.group.isMember = false;
                if (this.presenter.view != null) {
                    this.presenter.view.showUnsubscribed(this.group);
                }
                this.presenter.logger.logInfo(GroupsPresenter.TAG, "successful unsubscription to group");
            } else {
                if (this.presenter.view != null) {
                    this.presenter.view.onServerError();
                }
                this.presenter.logger.logInfo(GroupsPresenter.TAG, "unsuccessful unsubscription to group");
            }
        }

        @Override
        public final void onFailure(final Throwable t) {
            if (this.presenter.view != null) {
                this.presenter.view.onFailure();
            }
            this.presenter.logger.logErrorWithCause(GroupsPresenter.TAG, "unsubscribing to  group failure", t);
        }
    }
}
