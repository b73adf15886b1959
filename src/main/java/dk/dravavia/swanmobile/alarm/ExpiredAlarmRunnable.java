package dk.dravavia.swanmobile.alarm;

/**
 * Runnable that saves the alarm to history as EXPIRED and shows it as expired.
 */
final class ExpiredAlarmRunnable implements Runnable {

    private final AlarmPresenter presenter;

    ExpiredAlarmRunnable(AlarmPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        // Copies the presented alarm and only changes the state, so the presenter's own alarm
        // keeps its original state.
        final Alarm.Builder builder = new Alarm.Builder().copyFrom(presenter.alarm);
        builder.state = State.EXPIRED;
        presenter.saveToHistory(builder.build());
        if (presenter.view != null) {
            // The view receives the unmodified alarm, not the EXPIRED copy saved to history.
            presenter.view.showExpired(presenter.alarm);
        }
    }
}
