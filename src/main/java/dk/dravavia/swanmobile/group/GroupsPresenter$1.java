/*
 * Handles the result of fetching the group list. When response.raw() reports success it stores
 * response.body() as the presenter's groups and shows them. Otherwise it reports through the view's
 * CommCallback methods, and every outcome is logged.
 */
package dk.dravavia.swanmobile.group;

import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;

class GroupsPresenter$1 implements Callback<List<Group>> {
    final GroupsPresenter presenter;

    GroupsPresenter$1(final GroupsPresenter presenter) {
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
                this.presenter.view.onSuccess();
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
