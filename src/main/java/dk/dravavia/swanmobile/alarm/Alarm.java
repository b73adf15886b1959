/*
 * Holds one alarm as an immutable value that can cross Android components as a Parcelable and be
 * stored as a string-keyed map. Instances come only from the Builder, filled by copyFrom, by
 * fromMap, or by hand, and from the Parcel constructor that CREATOR calls. Equality uses the
 * document id and state, while ordering uses the type code. getDeadlineMillis and DATE_FORMAT
 * supply the expiry time and the date text used in maps and display.
 */
package dk.dravavia.swanmobile.alarm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Alarm implements Parcelable, Comparable<Alarm> {
    /**
     * DateFormat's one-argument format(Date) and parse(String) route through these overloads, so
     * every use of DATE_FORMAT in this class takes the lock.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH) {
        // SimpleDateFormat is not thread safe, and several threads share this one.
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public final Alarm[] newArray(int i) {
            return new Alarm[i];
        }

        @Override
        public final Alarm createFromParcel(Parcel parcel) {
            return new Alarm(parcel);
        }
    };
    public final String documentId;
    public final State state;
    public final Type type;
    public final int alarmId;
    public final String name;
    public final String address;
    public final Date receivedDate;
    public final String telephone;
    public final String info;
    private final boolean enabled;
    private final String customerId;
    private final String uniqueId;
    private final int timeout;
    private final int flags;

    /**
     * Fields are copied by reference, so the built alarm shares the builder's Date object.
     */
    private Alarm(Builder builder) {
        documentId = builder.documentId;
        uniqueId = builder.uniqueId;
        address = builder.address;
        telephone = builder.telephone;
        info = builder.info;
        state = builder.state;
        type = builder.type;
        alarmId = builder.alarmId;
        customerId = builder.customerId;
        timeout = builder.timeout;
        flags = builder.flags;
        name = builder.name;
        enabled = builder.enabled;
        receivedDate = builder.receivedDate;
    }

    /**
     * Must read in exactly the order writeToParcel writes; enabled arrives as one byte, 1 meaning
     * true, and receivedDate as epoch milliseconds.
     */
    private Alarm(Parcel parcel) {
        documentId = parcel.readString();
        state = (State) parcel.readSerializable();
        type = (Type) parcel.readSerializable();
        alarmId = parcel.readInt();
        customerId = parcel.readString();
        timeout = parcel.readInt();
        flags = parcel.readInt();
        name = parcel.readString();
        enabled = parcel.readByte() == 1;
        receivedDate = new Date(parcel.readLong());
        uniqueId = parcel.readString();
        address = parcel.readString();
        telephone = parcel.readString();
        info = parcel.readString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Alarm rhs = (Alarm) o;

        // The same alarm, by its document id, in the same state.
        return TextUtils.equals(this.documentId, rhs.documentId) && this.state == rhs.state;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal alarms give equal hash codes.
        return Arrays.hashCode(new Object[] {documentId, state});
    }

    @Override
    public int compareTo(@NonNull Alarm other) {
        // Orders by type code only, so alarms of equal type compare as 0.
        return compareByType(other);
    }

    /**
     * Example: a timeout of 30 puts the deadline 30000 ms after receivedDate.
     */
    public final long getDeadlineMillis() {
        return receivedDate.getTime() + TimeUnit.SECONDS.toMillis(timeout);
    }

    public final String getReceivedDateString() {
        return DATE_FORMAT.format(receivedDate);
    }

    public final boolean hasValidTelephone() {
        // String.matches needs the whole string to match: "+4512345678" (plus sign, 10 digits)
        // passes, while "1234567" (7 digits) fails.
        return !TextUtils.isEmpty(telephone) && telephone.matches("^[+]?[0-9]{8,13}");
    }

    /**
     * Uses the keys fromMap reads, except that documentId is read from "_id" and not written here,
     * and enabled is in neither.
     */
    public final Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();

        result.put("alarm_id", alarmId);
        result.put("state", state.name());
        result.put("type", type.code);
        result.put("customer_id", customerId);
        result.put("timeout", timeout);
        result.put("flags", flags);
        result.put("name", name);
        result.put("received_date_time", DATE_FORMAT.format(receivedDate));
        result.put("unique_id", uniqueId);
        result.put("address", address);
        result.put("telephone", telephone);
        result.put("info", info);

        return Collections.unmodifiableMap(result);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(documentId);
        parcel.writeSerializable(state);
        parcel.writeSerializable(type);
        parcel.writeInt(alarmId);
        parcel.writeString(customerId);
        parcel.writeInt(timeout);
        parcel.writeInt(this.flags);
        parcel.writeString(name);
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeLong(receivedDate.getTime());
        parcel.writeString(uniqueId);
        parcel.writeString(address);
        parcel.writeString(telephone);
        parcel.writeString(this.info);
    }

    public final int compareByType(@NonNull Alarm other) {
        // Integer.compare gives the sign without the overflow a subtraction of codes could hit.
        return Integer.compare(type.code, other.type.code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class Builder {
        public String documentId;
        public int alarmId;
        public Type type;
        public String customerId;
        public int timeout;
        public int flags;
        public String name;
        public Date receivedDate;
        public String uniqueId;
        public String address;
        public String telephone;
        public String info;
        /**
         * state is package-visible so code outside this class can change it before build, while
         * enabled can only come from copyFrom.
         */
        State state;
        private boolean enabled;

        public final Builder copyFrom(Alarm alarm) {
            documentId = alarm.documentId;
            alarmId = alarm.alarmId;
            type = alarm.type;
            customerId = alarm.customerId;
            timeout = alarm.timeout;
            flags = alarm.flags;
            name = alarm.name;
            enabled = alarm.enabled;
            receivedDate = alarm.receivedDate;
            state = alarm.state;
            uniqueId = alarm.uniqueId;
            address = alarm.address;
            telephone = alarm.telephone;
            info = alarm.info;

            return this;
        }

        /**
         * A missing numeric key unboxes null and throws NullPointerException, an unknown state
         * name makes State.valueOf throw IllegalArgumentException, and date text not in
         * DATE_FORMAT's pattern throws ParseException.
         */
        public final Builder fromMap(Map<String, Object> data) throws ParseException, ClassCastException {
            documentId = (String) data.get("_id");
            alarmId = (Integer) data.get("alarm_id");
            type = Type.fromCode((Integer) data.get("type"));
            state = State.valueOf((String) data.get("state"));
            customerId = (String) data.get("customer_id");
            timeout = (Integer) data.get("timeout");
            flags = (Integer) data.get("flags");
            name = (String) data.get("name");
            receivedDate = DATE_FORMAT.parse((String) data.get("received_date_time"));
            uniqueId = (String) data.get("unique_id");
            address = (String) data.get("address");
            telephone = (String) data.get("telephone");
            info = (String) data.get("info");

            return this;
        }

        public final Alarm build() {
            return new Alarm(this);
        }
    }
}
