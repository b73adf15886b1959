/*
 * Turns a Firebase data message into an Alarm and starts AlarmIntentService with it. A message is
 * dropped when the stored availability preference is false or unset, or when its data map is
 * empty. A missing or unparsable date is replaced by the current time, formatted with
 * Alarm.DATE_FORMAT, before the fields are read. Errors from number, date or cast parsing are
 * logged instead of being thrown, and no service is started for that message.
 */
package dk.dravavia.swanmobile.network;

import android.content.Intent;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dk.dravavia.swanmobile.R;
import dk.dravavia.swanmobile.alarm.Alarm;
import dk.dravavia.swanmobile.alarm.AlarmIntentService;
import dk.dravavia.swanmobile.alarm.Type;
import dk.dravavia.swanmobile.logging.Logger;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class FcmService extends FirebaseMessagingService {

    private static final String TAG = FcmService.class.getSimpleName();

    private Logger logger;

    @Override
    public void onCreate() {
        super.onCreate();
        logger = new Logger(getApplicationContext());
    }

    @Override
    public final void onMessageReceived(final RemoteMessage message) {
        logger.logInfo(TAG, "onMessageReceive: FCM message received");

        final boolean availability = PreferenceManager.getDefaultSharedPreferences(this)
                                                      .getBoolean(getString(R.string.pref_availability), false);
        // Availability defaults to false, so a device that never set the preference ignores every
        // message.
        if (!availability || !(message.getData().size() > 0)) {
            return;
        }

        final Map<String, String> data = message.getData();

        // If the date is null or empty it is replaced without logging; if it is present but fails
        // to parse, isDateValid logs the error, and it is still replaced by now.
        if (!isDateValid(data.get("date"))) {
            data.put("date", Alarm.DATE_FORMAT.format(new Date()));
        }
        try {
            final Intent intent = new Intent(this, AlarmIntentService.class);
            final Alarm.Builder builder = new Alarm.Builder();
            // A new random UUID in lower case gives each received alarm its own document id, even
            // when the same alarmNumber arrives twice.
            builder.documentId = UUID.randomUUID().toString().toLowerCase();
            // Numeric fields go through Integer.parseInt, which throws NumberFormatException on a
            // missing or non-numeric value; the catch below logs and drops such a message.
            builder.alarmId = Integer.parseInt(data.get("alarmNumber"));
            builder.type = Type.fromCode(Integer.parseInt(data.get("alarmType")));
            builder.customerId = data.get("customerID");
            builder.timeout = Integer.parseInt(data.get("timeout"));
            builder.flags = Integer.parseInt(data.get("flags"));
            builder.name = data.get("name");
            // After the check above, this parse normally sees either the sender's valid date or
            // the date just formatted from now.
            builder.receivedDate = Alarm.DATE_FORMAT.parse(data.get("date"));
            builder.uniqueId = data.get("uniqueID");
            builder.address = data.get("address");
            builder.telephone = data.get("telephone");
            builder.info = data.get("info");
            intent.putExtra("active_alarm", builder.build());
            // The receiving service gets the built alarm under the "active_alarm" extra, with this
            // action set.
            intent.setAction("dk.dravavia.swanmobille.newalarm");
            startService(intent);

        } catch (final ParseException | ClassCastException | NumberFormatException e) {
            logger.logErrorWithCause(TAG, "onMessageReceived: failed parsing alarm", e);
        }
    }

    /**
     * Returns false without logging for null or empty input; only a non-empty string that fails to
     * parse is logged.
     */
    private boolean isDateValid(final String date) {

        if (TextUtils.isEmpty(date)) {
            return false;
        }
        try {
            Alarm.DATE_FORMAT.parse(date);
            return true;

        } catch (final ParseException e) {
            logger.logErrorWithCause(TAG, "alarm date time parse failure", e);
            return false;
        }
    }
}
