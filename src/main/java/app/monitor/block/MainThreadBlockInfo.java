/*
 * Record of one main-thread block, exposed through the IssueInfo getters with the fixed type
 * MAIN_THREAD_BLOCK and event name HA_MAIN_THREAD_BLOCK; time, message and key come from the
 * constructor.
 */
package app.monitor.block;

import app.config.IssueTypes;
import app.report.IssueInfo;

public class MainThreadBlockInfo implements IssueInfo {

    public long time; //时间戳 毫秒,
    public String message; //主要描述信息
    /**
     * The constructor leaves this null, so getThrowable returns null until setThrowable supplies a
     * value.
     */
    public Throwable throwable = null;
    public String key;

    public MainThreadBlockInfo(final long time, final String message, final String key) {
        this.time = time;
        this.message = message;
        this.key = key;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public short getType() {
        return IssueTypes.MAIN_THREAD_BLOCK;
    }

    @Override
    public Throwable getThrowable() {
        return this.throwable;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getEventName() {
        return "HA_MAIN_THREAD_BLOCK";
    }
}
