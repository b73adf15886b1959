/*
 * Checks the Alarm value type: parcel and map round trips, equality and hash code, the deadline,
 * telephone validation and lookup by type code. The alarm() factory, also imported by other tests,
 * fills every builder field and varies only the arguments.
 */
package dk.dravavia.swanmobile.alarm;

import android.os.Parcel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * received is epoch milliseconds and timeout is in seconds, so received 1000 with timeout 90
     * gives a deadline of 91000.
     */
    static Alarm alarm(String id, int number, Type type, long received, int timeout, String telephone) {
        Alarm.Builder builder = new Alarm.Builder();
        builder.documentId = id;
        builder.alarmId = number;
        builder.type = type;
        builder.state = State.PENDING;
        builder.customerId = "c1";
        builder.timeout = timeout;
        builder.flags = 3;
        builder.name = "Anna";
        builder.receivedDate = new Date(received);
        builder.uniqueId = "u1";
        builder.address = "Road 1";
        builder.telephone = telephone;
        builder.info = "Door";
        return builder.build();
    }

    /** An alarm survives the parcel and the stored map unchanged; another alarm is not equal to it. */
    @Test
    public void parcelAndMapRoundTrips() throws Exception {
        Alarm alarm = alarm("d1", 12, Type.PATIENT, 1_577_934_245_000L, 60, "+4512345678");
        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it the read would start after the written data.
        parcel.setDataPosition(0);
        Alarm copy = Alarm.CREATOR.createFromParcel(parcel);
        assertEquals("d1", copy.documentId);
        assertEquals(alarm.toMap(), copy.toMap());

        Map<String, Object> map = new HashMap<>(alarm.toMap());
        // fromMap takes the document id from the "_id" key, as the documentId assertion below
        // shows.
        map.put("_id", "d1");
        copy = new Alarm.Builder().fromMap(map).build();
        assertEquals("d1", copy.documentId);
        assertEquals(alarm.toMap(), copy.toMap());
        assertEquals(alarm, copy);
        assertEquals(alarm.hashCode(), copy.hashCode());
        // The two alarms differ only in document id, so equals takes documentId into account.
        assertFalse(alarm.equals(alarm("d2", 12, Type.PATIENT, 1_577_934_245_000L, 60, "+4512345678")));
    }

    /** Deadline, telephone check and type codes. */
    @Test
    public void rules() {
        assertEquals(1000 + 90_000, alarm("d", 1, Type.FIRE, 1000, 90, null).getDeadlineMillis());
        assertTrue(alarm("d", 1, Type.FIRE, 0, 0, "+4512345678").hasValidTelephone());
        assertTrue(alarm("d", 1, Type.FIRE, 0, 0, "12345678").hasValidTelephone());
        // Both a "+45" number and a plain eight-digit number pass; null, empty, seven digits, an
        // embedded space, fourteen digits and a letter prefix all fail.
        for (String bad : new String[] {null, "", "1234567", "1234 5678", "12345678901234", "tel12345678"}) {
            assertFalse(bad, alarm("d", 1, Type.FIRE, 0, 0, bad).hasValidTelephone());
        }
        assertEquals(Type.FIRE, Type.fromCode(51));
        // A code with no matching type falls back to DEFAULT rather than failing.
        assertEquals(Type.DEFAULT, Type.fromCode(99));
    }
}
