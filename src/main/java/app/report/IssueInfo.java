package app.report;

/**
 * One monitoring record, typed by app.config.IssueTypes.
 */
public interface IssueInfo {
    short getType();

    String getEventName();

    String getKey();

    String getMessage();

    Throwable getThrowable();

    long getTime();
}
