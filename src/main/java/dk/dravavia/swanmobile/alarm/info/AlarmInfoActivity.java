/*
 * Shows the details of one archived alarm that arrives as a Parcelable in the launching intent's
 * extras. onCreate binds the text views and attaches the activity to the presenter. onStart reads
 * the alarm, stores it in the presenter and pushes each field out through the AlarmInfoView
 * methods. Every show method posts its UI change to a main-looper handler, so it can be called
 * from any thread. onDestroy detaches the view, and the null checks in onStart then stop any
 * further forwarding.
 */
package dk.dravavia.swanmobile.alarm.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.alarm.State;
import dk.dravavia.swanmobile.alarm.Type;

public class AlarmInfoActivity extends AppCompatActivity implements AlarmInfoView {

    /**
     * Filled in onCreate, so they are null until then; the posted runnables in the show methods
     * dereference them.
     */
    TextView typeView;
    TextView nameView;
    TextView addressView;
    TextView phoneView;
    TextView dateView;
    TextView informationView;

    /**
     * The presenter only holds the view and the alarm; this activity reads and forwards the fields
     * itself.
     */
    private final AlarmInfoPresenter presenter = new AlarmInfoPresenter();
    /**
     * Bound to the main looper, so the view updates posted through it always run on the UI thread,
     * whichever thread called the show method.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.swanmobile);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        typeView = findViewById(R.id.typeTv);
        nameView = findViewById(R.id.nameTv);
        addressView = findViewById(R.id.addressTv);
        phoneView = findViewById(R.id.phoneTv);
        dateView = findViewById(R.id.dateTv);
        informationView = findViewById(R.id.informationTv);

        // Must be set here, before onStart runs, because onStart forwards the fields only while
        // presenter.view is non-null.
        presenter.view = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With no extras at all, nothing is shown and the views keep whatever the layout defines.
        if (getIntent().getExtras() == null) {
            return;
        }

        // The key must match the one the sender used; a missing key or a non-matching type yields
        // null, and the screen stays unfilled.
        Alarm alarm = getIntent().getExtras().getParcelable("archived_alarm");

        if (alarm != null) {
            presenter.alarm = alarm;

            // All runnables go to the same main-thread handler, so the UI changes are applied in
            // the order these calls are made.
            if (presenter.view != null) {
                presenter.view.showState(presenter.alarm.state);
            }

            if (presenter.view != null) {
                presenter.view.showType(presenter.alarm.type);
            }

            if (presenter.view != null) {
                presenter.view.showName(presenter.alarm.name);
            }

            if (presenter.view != null) {
                presenter.view.showAddress(presenter.alarm.address);
            }

            if (presenter.view != null) {
                presenter.view.showPhone(presenter.alarm.telephone);
            }

            if (presenter.view != null) {
                presenter.view.showInformation(presenter.alarm.info);
            }

            if (presenter.view != null) {
                // The date text comes preformatted from Alarm.getReceivedDateString, not from a
                // field.
                presenter.view.showDate(presenter.alarm.getReceivedDateString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the presenter no longer points at a destroyed
        // activity.
        presenter.view = null;

        super.onDestroy();
    }

    @Override
    public final void showState(State state) {
        // The check runs when the runnable executes, not when it is posted; if there is no action
        // bar by then, the state is silently not shown.
        handler.post(() -> {
            if (getSupportActionBar() == null) {
                return;
            }

            int resource;

            // The state must be non-null; switching on null throws a NullPointerException inside
            // the posted runnable.
            switch (state) {

                case ACCEPTED:
                    resource = R.string.accepted_alarm;
                    break;
                case REJECTED:
                    resource = R.string.rejected_alarm;
                    break;
                case EXPIRED:
                    resource = R.string.expired_alarm;
                    break;
                // Any state other than the three listed, including values added to State later,
                // gets the unknown title.
                default:
                    resource = R.string.unknown_alarm;
                    break;
            }

            getSupportActionBar().setTitle(resource);
        });
    }

    @Override
    public final void showType(Type type) {
        handler.post(() -> {
            // The type must be non-null for the same reason as in showState. Only the start
            // drawable is set; the zeros clear top, end and bottom. FIRE and ASSAULT get their own
            // icons, while every other type shares the patient-call icon and differs only in its
            // text.
            switch (type) {

                case FIRE:
                    typeView.setText(R.string.fire);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fire, 0, 0, 0);
                    break;
                case ASSAULT:
                    typeView.setText(R.string.assault);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_assault, 0, 0, 0);
                    break;
                case ASSISTANCE:
                    typeView.setText(R.string.assistance_call);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
                    break;
                case PRESENCE:
                    typeView.setText(R.string.presence);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
                    break;
                case INFO_TECHNICAL:
                    typeView.setText(R.string.info);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
                    break;
                case ACKNOWLEDGEMENT:
                    typeView.setText(R.string.alarm_acknowledged);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
                    break;
                default:
                    typeView.setText(R.string.call);
                    typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_patient_call, 0, 0, 0);
                    break;

            }
        });
    }

    @Override
    public final void showName(String name) {
        handler.post(() -> nameView.setText(name));
    }

    @Override
    public final void showAddress(String address) {
        handler.post(() -> addressView.setText(address));
    }

    @Override
    public final void showPhone(String phone) {
        handler.post(() -> phoneView.setText(phone));
    }

    @Override
    public final void showDate(String date) {
        handler.post(() -> dateView.setText(date));
    }

    @Override
    public final void showInformation(String information) {
        handler.post(() -> informationView.setText(information));
    }

}
