package dk.dravavia.swanmobile.alarm;

/**
 * Adds a fixed step to the presenter's shown delay each run; for example three runs with 0.5 give
 * 1.5.
 */
final class ProgressRunnable implements Runnable {

    private final AlarmPresenter presenter;
    private final float progress;

    ProgressRunnable(AlarmPresenter presenter, float progress) {
        this.presenter = presenter;
        this.progress  = progress;
    }

    @Override
    public final void run() {
        // Not reset here, so the total keeps growing across runs until something else clears
        // accumulatedDelay.
        presenter.accumulatedDelay += progress;
        if (presenter.view != null) {
            presenter.view.showProgress(presenter.accumulatedDelay);
        }
    }
}
