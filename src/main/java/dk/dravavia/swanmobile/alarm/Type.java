/*
 * Maps the numeric codes that arrive with alarms to alarm types through a table built once when
 * the enum loads.
 */
package dk.dravavia.swanmobile.alarm;

import android.util.SparseArray;

public enum Type {

    DEFAULT(0),
    ACKNOWLEDGEMENT(10),
    INFO_TECHNICAL(11),
    PRESENCE(20),
    PATIENT(30),
    ASSISTANCE(40),
    ASSAULT(50),
    FIRE(51);

    private static final SparseArray<Type> codeToType = new SparseArray<>();

    static {
        for (Type type : Type.values()) {
            codeToType.put(type.code, type);
        }
    }

    final int code;

    Type(int code) {
        this.code = code;
    }


    public static Type fromCode(int code)
    {
        final Type type = codeToType.get(code);
        // Unknown codes never yield null: fromCode(12) has no entry and returns DEFAULT.
        return type == null ? DEFAULT : type;
    }
}
