/*
 * Outcomes an alarm response or history entry can record.
 */
package dk.dravavia.swanmobile.alarm;

public enum State {
    ACCEPTED, PENDING, REJECTED, EXPIRED
}
