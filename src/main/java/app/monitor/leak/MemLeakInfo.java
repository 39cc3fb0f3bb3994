/*
 * Record of one memory leak, exposed through IssueInfo with type MEM_LEAK, event name HA_MEM_LEAK
 * and no throwable.
 */
package app.monitor.leak;

import app.config.IssueTypes;
import app.report.IssueInfo;

public class MemLeakInfo implements IssueInfo {
    public long time; //时间戳 毫秒,
    public String message; //主要描述信息
    public String key = "";

    public MemLeakInfo(final long time, final String key, final String trace) {
        this.time = time;
        this.key = key;
        // The message joins the key, as leaked class, with the trace; for example, key "A" and
        // trace "t" give "leak_class:A leak_trace:t".
        this.message = "leak_class:" + key + " leak_trace:" + trace;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public short getType() {
        return IssueTypes.MEM_LEAK;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public Throwable getThrowable() {
        return null;
    }

    @Override
    public String getEventName() {
        return "HA_MEM_LEAK";
    }
}
