/*
 * Handles the result of subscribing to one group. On success it marks that group as a member and
 * tells the view. Otherwise it notifies the view through its CommCallback methods, and each
 * outcome is logged.
 */
package dk.dravavia.swanmobile.group;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;

class GroupsPresenter$2 implements Callback<ResponseBody> {
    final GroupsPresenter presenter;
    final Group group;

    GroupsPresenter$2(final GroupsPresenter presenter, final Group group) {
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
                this.presenter.view.onSuccess();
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
