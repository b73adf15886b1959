package dk.dravavia.swanmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.widget.TextView;

import com.couchbase.lite.Database;
import com.couchbase.lite.QueryRow;

import dk.dravavia.swanmobile.application.SwanMobilePresenter;
import dk.dravavia.swanmobile.database.alarm.AlarmDatabase;
import dk.dravavia.swanmobile.database.history.AlarmHistoryDatabase;
import dk.dravavia.swanmobile.logging.Logger;
import dk.dravavia.swanmobile.status.StatusPresenter;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in on this machine, the settings a user makes for it,
 * the battery broadcast, snackbar texts, waiting for Retrofit's callback threads, and a clean
 * process state between tests (Robolectric keeps the app's static fields from one test to the next).
 */
public final class TestSupport {

    public static final String PHONE = "12345678";

    private TestSupport() {
    }

    /** Starts the server stand-in on 127.0.0.1:5000, the app's default address and port. */
    public static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer("127.0.0.1", 5000, Paths.get("stubs/groups.json"));
        server.start();
        return server;
    }

    /** Clears the process state, sends the battery broadcast and starts the server stand-in. */
    public static ApiServer prepare(int level, int plugged) throws Exception {
        reset();
        sendBattery(level, plugged);
        return startServer();
    }

    /** The sticky battery broadcast the app reads level and power from; plugged 0 is on battery. */
    public static void sendBattery(int level, int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** The text of the snackbar in the activity's window, or null while none shows. */
    public static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A registered client on the server, as after the app's registration. */
    public static ApiServer.Client register(ApiServer server, String phone) {
        ApiServer.Client client = new ApiServer.Client();
        server.clients.put(phone, client);
        return client;
    }

    /** The settings a user makes for the server stand-in: the own phone and plain HTTP. */
    public static SharedPreferences configure(String phone) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putString(context.getString(R.string.pref_own_phone), phone)
                .putBoolean(context.getString(R.string.pref_ssl_communication), false)
                .commit();
        return preferences;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /** Empties both stores and clears the app's process-wide flags. */
    public static void reset() throws Exception {
        SwanMobilePresenter.setRegistered(false);
        setStatic(StatusPresenter.class, "activated", false);
        setStatic(Logger.class, "logFile", null);
        setStatic(Logger.class, "enabledPrefKey", null);
        setStatic(Logger.class, "handlerThread", null);
        purge(AlarmDatabase.database);
        purge(AlarmHistoryDatabase.database);
    }

    private static void purge(Database database) throws Exception {
        if (database == null) {
            return;
        }
        for (Iterator<QueryRow> rows = database.createAllDocumentsQuery().run(); rows.hasNext(); ) {
            rows.next().getDocument().purge();
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
