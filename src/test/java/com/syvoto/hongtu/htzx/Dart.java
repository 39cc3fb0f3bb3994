package com.syvoto.hongtu.htzx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.syvoto.hongtu.location.LocationUtil;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Dart side: calls the handlers that MainActivity registered on its channels.
 */
class Dart implements MethodChannel.Result, EventChannel.EventSink {
    /**
     * Keys of the handlers map for the method channel and the event channel.
     */
    static final String APP = "com.syvoto.hongtu.htzx/AppMethodChannel";
    static final String EVENTS = "com.syvoto.hongtu.htzx/HomePageEventChannel";

    final List<Object> replies = new ArrayList<>();
    final List<Object> events = new ArrayList<>();
    boolean notImplemented;

    /**
     * Arguments alternate key and value, for example ("alias", "u100") becomes {alias=u100}; an
     * odd count fails at i + 1.
     */
    static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    Dart call(MainActivity activity, String method, Object... keyValues) {
        MethodChannel.MethodCallHandler handler =
                (MethodChannel.MethodCallHandler) activity.getFlutterEngine().getDartExecutor().handlers.get(APP);
        // The handler replies to this object, so any success value lands in replies or events.
        handler.onMethodCall(new MethodCall(method, args(keyValues)), this);
        return this;
    }

    Dart listen(MainActivity activity) {
        ((EventChannel.StreamHandler) activity.getFlutterEngine().getDartExecutor().handlers.get(EVENTS))
                .onListen(null, this);
        return this;
    }

    /** Waits for the event thread's posts and runs them on the main looper. */
    Dart awaitEvents(int count) throws InterruptedException {
        // Checks up to 300 times at 10 ms intervals, about 3 s, and idles the main looper each
        // time, because the consumer thread posts to it; it returns without failing if too few
        // events came.
        for (int i = 0; i < 300 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }

    /** The device reports a GPS fix, and the main looper delivers it. */
    static void simulateFix(Context context, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Gives the fix a current elapsed-realtime stamp along with its coordinates.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user answers the activity's latest permission prompt, and the system hands it back. */
    static void answerPrompt(Activity activity, int... results) {
        // Under Robolectric a permission request starts an activity, and this takes the most
        // recent one.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        // The results line up with the requested names by position; 0 means granted.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** LocationUtil keeps one instance per process; each test has an Application of its own. */
    static void freshLocationUtil() throws Exception {
        Field instance = LocationUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next LocationUtil.get build a new instance from the
        // current test's Application.
        instance.set(null, null);
    }

    Object reply() {
        // The latest reply, or null if no reply has arrived yet.
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    @Override
    public void success(Object result) {
        // Result and EventSink both declare success(Object), so one method takes both; maps with
        // an "event" key are counted as events and everything else as replies.
        if (result instanceof Map && ((Map<?, ?>) result).containsKey("event")) {
            events.add(result);
        } else {
            replies.add(result);
        }
    }

    @Override
    public void notImplemented() {
        // Set when a method name has no handler branch, so a test can check it after call().
        notImplemented = true;
    }
}
