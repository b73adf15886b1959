/*
 * Main screen: a bottom navigation bar switches among three fragments. Settings from shared
 * preferences are fed into this screen's presenter and into the fragments' presenters. Device
 * registration runs through SwanMobilePresenter. onCreate must create the fragments before
 * initServices and initOwnPhone, because both write into the fragments' presenters. The presenter
 * gets its view and logger before register() is first called. Later preference changes re-run the
 * matching setup and reset registration. onStart starts AlarmIntentService unless a static
 * one-shot flag says to skip it once.
 */
package dk.dravavia.swanmobile.application;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.iid.FirebaseInstanceId;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.alarm.AlarmIntentService;
import dk.dravavia.swanmobile.alarm.history.AlarmsFragment;
import dk.dravavia.swanmobile.database.history.AlarmDbIntentService;
import dk.dravavia.swanmobile.group.GroupsFragment;
import dk.dravavia.swanmobile.group.GroupsPresenter;
import dk.dravavia.swanmobile.logging.LogIntentService;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.network.ClientService;
import dk.dravavia.swanmobile.network.GroupService;
import dk.dravavia.swanmobile.pin.PinActivity;
import dk.dravavia.swanmobile.setting.Settings;
import dk.dravavia.swanmobile.setting.SettingsActivity;
import dk.dravavia.swanmobile.status.StatusFragment;
import dk.dravavia.swanmobile.status.StatusPresenter;
import dk.dravavia.swanmobile.util.NotificationCompat;
import dk.dravavia.swanmobile.util.receiver.NetworkStateReceiver;

public class SwanMobileActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, SwanMobileView {

    /**
     * One-shot skip switch: after setShouldStartAlarmService(false), the next onStart does not
     * start the service and sets the flag back to true, so exactly one start is skipped. It is
     * volatile because it can be written from outside the UI thread.
     */
    private static volatile boolean shouldStartAlarmService = true;

    AlarmsFragment alarmsFragment;
    GroupsFragment groupsFragment;
    StatusFragment statusFragment;
    CoordinatorLayout contentLayout;

    private SharedPreferences preferences;
    private NetworkStateReceiver networkReceiver;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SwanMobilePresenter presenter = new SwanMobilePresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_swanmobile);

        contentLayout = findViewById(R.id.contentFrameCl);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.swanmobile);

        setSupportActionBar(toolbar);

        // These must exist before initServices and initOwnPhone run, since those reach into each
        // fragment's presenter.
        alarmsFragment = new AlarmsFragment();
        groupsFragment = new GroupsFragment();
        statusFragment = new StatusFragment();

        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigation);
        // Returning true for every item marks the tapped item as selected; ids not in the switch
        // just change the highlight.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.alarms:
                    showFragment(alarmsFragment);
                    break;
                case R.id.status:
                    showFragment(statusFragment);
                    break;
                case R.id.groups:
                    showFragment(groupsFragment);
                    break;
            }

            return true;
        });

        // Setting the selection from code fires the listener above, so the status fragment is the
        // one shown first.
        bottomNavigation.setSelectedItemId(R.id.status);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        // The token can be empty this early; a token stored later under pref_token_id is picked up
        // in onSharedPreferenceChanged.
        String token = FirebaseInstanceId.getInstance().getToken();

        if (!TextUtils.isEmpty(token)) {
            presenter.token = token;
        }

        // Restores the static flag from the previous run, so register() does not send again for a
        // device that was already registered.
        SwanMobilePresenter.setRegistered(
                preferences.getBoolean(getString(R.string.pref_has_registered), false)
        );

        // Either method may post the missing-configuration snackbar; contentLayout is already
        // bound at this point, so the snackbar has a parent.
        initServices();
        initOwnPhone();

        // Must come before presenter.register(), which logs through the logger and reports back
        // through the view.
        presenter.view = this;
        presenter.logger = new Logger(getApplicationContext());

        networkReceiver = new NetworkStateReceiver();
        // All receiver fields are set before registerReceiver, so even the first connectivity
        // broadcast finds them. Connection changes are forwarded to the status fragment.
        networkReceiver.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkReceiver.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        networkReceiver.listener = connected -> statusFragment.onNetworkStateChanged(connected);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The channel the network notification is posted on, and the two cleanups of old history
        // and old log files.
        new NotificationCompat(this);
        startService(new Intent(this, AlarmDbIntentService.class));
        startService(new Intent(this, LogIntentService.class));

        // Does nothing unless both the token and the own phone number are known and the device is
        // not yet registered.
        presenter.register();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (shouldStartAlarmService) {
            Intent intent = new Intent(this, AlarmIntentService.class);
            intent.setAction("dk.dravavia.swanmobille.next_alarm");
            startService(intent);
        } else {
            shouldStartAlarmService = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate; the receiver and the listener would
        // otherwise stay attached to a destroyed activity.
        unregisterReceiver(networkReceiver);
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        // Registration callbacks that arrive later see a null view and skip the UI.
        presenter.view = null;
        alarmsFragment.presenter.workHandler.getLooper().quit();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.general, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            default:
                // Unhandled items return false so the framework can process them; the settings
                // case falls through to return true.
                return false;
            case R.id.settingsMenu:
                // the settings are opened only after a successful PIN check when a PIN is required
                if (preferences.getBoolean(getString(R.string.pref_pin_required), true)) {
                    // The PIN preference defaults to true, so a PIN is asked for when it was never
                    // set. The request code must equal the one checked in onActivityResult.
                    startActivityForResult(new Intent(this, PinActivity.class), 42);
                } else {
                    startActivity(new Intent(this, SettingsActivity.class));
                }

                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful PIN result opens the settings; a cancelled or failed result does
        // nothing.
        if (requestCode == 42 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    final void showFragment(Fragment fragment) {
        // Replaces whatever fragment is in the container; commit() is applied asynchronously, not
        // at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrameCl, fragment).commit();
    }

    @Override
    public final void onFailure() {
        // Called from the presenter's callback thread, so the snackbar is posted to the main
        // thread.
        handler.post(() -> Snackbar.make(contentLayout, R.string.network_error, Snackbar.LENGTH_LONG).show());
    }

    @Override
    public final void onServerError() {
        // Invoked by the presenter when the server answers with a non-success status; it shows the
        // registration message on the main thread.
        handler.post(() -> Snackbar.make(contentLayout, R.string.unkown_registration, Snackbar.LENGTH_LONG).show());
    }

    private void initServices() {
        // An empty URL leaves every service untouched and only shows the missing-configuration
        // message.
        String url = Settings.getApiUrl(this, preferences);

        if (TextUtils.isEmpty(url)) {
            showMissingConfiguration();
            return;
        }

        // Applies the same base URL to this presenter and to both fragment presenters, so all of
        // them talk to one server. Because the builders are kept, a later call replaces the base
        // URL and builds fresh services.
        presenter.retrofitBuilder.baseUrl(url);
        presenter.clientService = presenter.retrofitBuilder.build().create(ClientService.class);
        statusFragment.presenter.service.setBaseUrl(url);
        GroupsPresenter groupsPresenter = groupsFragment.presenter;
        groupsPresenter.retrofitBuilder.baseUrl(url);
        groupsPresenter.groupService = groupsPresenter.retrofitBuilder.build().create(GroupService.class);
    }

    private void initOwnPhone() {
        // The default of "" makes a missing preference count as missing configuration.
        String ownPhone = preferences.getString(getString(R.string.pref_own_phone), "");

        if (TextUtils.isEmpty(ownPhone)) {
            showMissingConfiguration();
        } else {
            // The number is copied into four places; all of them must change together, or the
            // fragments would use a different number than the registration.
            presenter.ownPhone = ownPhone;
            StatusPresenter statusPresenter = statusFragment.presenter;
            statusPresenter.phoneNumber = ownPhone;
            statusPresenter.service.phoneNumber = ownPhone;
            groupsFragment.presenter.ownPhone = ownPhone;
        }
    }

    private void showMissingConfiguration() {
        handler.post(() -> Snackbar.make(contentLayout, R.string.missing_configuration, Snackbar.LENGTH_LONG).show());
    }

    @Override
    public final void setRegistered(boolean registered) {
        // apply() writes asynchronously. This key matches none of the branches in
        // onSharedPreferenceChanged, so storing it does not trigger another registration.
        preferences.edit().putBoolean(getString(R.string.pref_has_registered), registered).apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A new token registers the device again, so the server pushes to the current token.
        if (key.equals(getString(R.string.pref_token_id))) {
            String token = preferences.getString(key, "");

            if (!TextUtils.isEmpty(token)) {
                presenter.token = token;
                presenter.resetRegistration();
            }
        } else if (key.equals(getString(R.string.pref_ssl_communication)) || key.equals(getString(R.string.pref_system_ip))) {
            // The services are rebuilt first so that the re-registration started by
            // resetRegistration goes to the new server address.
            initServices();
            presenter.resetRegistration();
        } else if (key.equals(getString(R.string.pref_own_phone))) {
            initOwnPhone();
            presenter.resetRegistration();
        }
    }

    /**
     * Lets other code skip exactly one automatic service start in onStart.
     */
    public static void setShouldStartAlarmService(boolean shouldStartAlarmService) {
        SwanMobileActivity.shouldStartAlarmService = shouldStartAlarmService;
    }
}
