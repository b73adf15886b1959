package dk.dravavia.swanmobile.status;

/**
 * Enum defining alarm availability statuses.
 */
public enum Availability {
    /**
     * The alarm is available.
     */
    AVAILABLE,

    /**
     * The alarm is unavailable.
     */
    UNAVAILABLE
}
