package dk.dravavia.swanmobile.alarm;

/**
 * Adds a fixed step to the presenter's volume each run; for example three runs with 0.5 give
 * 1.5.
 */
final class ProgressRunnable implements Runnable {

    private final AlarmPresenter presenter;
    private final float step;

    ProgressRunnable(AlarmPresenter presenter, float step) {
        this.presenter = presenter;
        this.step = step;
    }

    @Override
    public final void run() {
        // Not reset here, so the total keeps growing across runs until something else clears
        // volume.
        presenter.volume += step;
        if (presenter.view != null) {
            presenter.view.showVolume(presenter.volume);
        }
    }
}
