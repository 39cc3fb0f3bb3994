package app.log;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Hands caught errors to the crash reporter.
 */
public class ErrorLog {

    public static void report(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }
}
