/*
 * Hands out one logger per tag, cached in a static map. Each logger writes info messages through
 * the TLog service. updateLogLevel sets TLog to the INFO level and logs any failure instead of
 * throwing it.
 */
package app.sdk;

import android.util.Log;

import com.alibaba.ha.adapter.service.tlog.TLogLevel;
import com.alibaba.ha.adapter.service.tlog.TLogService;

import java.util.HashMap;
import java.util.Map;

public class HtLogger {

    public String category;
    public String tag;

    public static Map<String, HtLogger> loggers=new HashMap<>();

    /**
     * New loggers always get the category "htzx". A tag that is already cached returns its first
     * instance, whatever category the caller passes.
     */
    public static HtLogger getLogger(String tag,String category){
        HtLogger htLogger = loggers.get(tag);
        if (htLogger==null){
            htLogger=new HtLogger(tag,"htzx");
            loggers.put(tag,htLogger);
        }
        return htLogger;
    }

    public static void updateLogLevel(){
        // Catches Throwable, so errors as well as exceptions from TLog are only printed and
        // logged.
        try{
            TLogService.updateLogLevel(TLogLevel.INFO);
        }catch (Throwable e){
            e.printStackTrace();
            Log.e("HtLogger","updateLogLevelError:"+e);
        }
    }

    public HtLogger(String tag,String category){
        this.tag=tag;
        this.category=category;
    }

    public void info(String msg){
        TLogService.logi(tag,category,msg);
    }

}
