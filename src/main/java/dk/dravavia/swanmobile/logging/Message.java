/*
 * One queued log line. Logger sets the timestamp on its writer thread just before writing it.
 */
package dk.dravavia.swanmobile.logging;

class Message {

    final String level;
    final String subject;
    final String message;
    String timestamp;

    Message(String level, String subject, String message) {
        this.level = level;
        this.subject = subject;
        this.message = message;
    }

    /**
     * The log line, e.g. "2018-01-31: 12:00:00 INFO AlarmPresenter: text".
     */
    @Override
    public String toString() {
        return timestamp + " " + level + " " + subject + ": " + message;
    }
}
