/*
 * Mirrors GroupsPresenter$2 for leaving a group. A successful response clears isMember on the
 * captured group and calls showUnsubscribed, an unsuccessful one calls onSuccess, and a thrown
 * failure calls onFailure. All three paths log.
 */
package dk.dravavia.swanmobile.group;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;

class GroupsPresenter$3 implements Callback<ResponseBody> {
    final GroupsPresenter presenter;
    final Group group;

    GroupsPresenter$3(final GroupsPresenter presenter, final Group group) {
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
                this.presenter.view.onSuccess();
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
