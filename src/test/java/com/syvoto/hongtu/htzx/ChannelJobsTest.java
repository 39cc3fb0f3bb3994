package com.syvoto.hongtu.htzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import app.sdk.AliHaInitializer;
import app.sdk.AliyunPushHelper;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.Plugin;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private final Dart dart = new Dart();

    @Before
    public void start() throws Exception {
        // Without this reset, LocationUtil.get would return the instance built with an earlier
        // test's Application.
        Dart.freshLocationUtil();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("htzx://launch"))).setup();
        main = controller.get();
    }

    /** Live threads running MainActivity's event consumer. */
    private static long eventThreads() {
        // A thread is counted if any frame in its stack belongs to a nested or anonymous class of
        // MainActivity.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(MainActivity.class.getName() + "$"))).count();
    }

    /** The consumer count once it reaches the expected one, or after 3 s. */
    private static long eventThreads(long expected) throws InterruptedException {
        // Polls up to 300 times at 10 ms intervals, so about 3 s, then returns whatever count it
        // has.
        for (int i = 0; i < 300 && eventThreads() != expected; i++) {
            Thread.sleep(10);
        }
        return eventThreads();
    }

    private boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void nickStartsCollectionAndHtPrintReachesTLog() {
        // Setting the nickname is expected to start HA with the shared config, this user nick and
        // the tlog plugin.
        dart.call(main, "nickName", "nickName", "driver01");
        AliHaAdapter adapter = AliHaAdapter.getInstance();
        assertEquals(AliHaInitializer.config, adapter.startedConfig);
        assertEquals("driver01", adapter.startedConfig.userNick);
        assertTrue(adapter.plugins.contains(Plugin.tlog));

        dart.call(main, "htPrint", "tag", "OrderPage", "message", "paid");
        // htPrint is expected to log under the given tag with "htzx: " in front of the message.
        assertTrue(logged("OrderPage", "htzx: paid"));
    }

    @Test
    public void jsonFilePathIsNewTxtInCache() {
        String path = (String) dart.call(main, "getJsonFilePath").reply();
        // The reply is expected to be a path directly under the cache directory that ends in
        // ".txt".
        assertEquals(main.getCacheDir(), new File(path).getParentFile());
        assertTrue(path.endsWith(".txt"));
    }

    @Test
    public void umEventsWithAndWithoutAttributesAndNoneForEmptyId() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("page", "home");
        dart.call(main, "onUmEvent", "eventId", "open_map", "map", attributes);
        dart.call(main, "onUmEvent", "eventId", "share", "map", new HashMap<>());
        int before = ShadowLog.getLogsForTag("MobclickAgent").size();
        dart.call(main, "onUmEvent", "eventId", "", "map", attributes);

        // Non-empty attributes are expected in the log entry in braces, and an empty map is
        // expected to give the event id alone.
        assertTrue(logged("MobclickAgent", "event open_map {page=home}"));
        assertTrue(logged("MobclickAgent", "event share"));
        // An empty event id is expected to log nothing, so the count from before that call stays
        // the same.
        assertEquals(before, ShadowLog.getLogsForTag("MobclickAgent").size());
    }

    @Test
    public void aliasBindsAndLogoutRemovesAndDeviceIdComesFromRegister() {
        CloudPushService push = PushServiceFactory.getCloudPushService();
        dart.call(main, "bindAlias", "alias", "u100");
        assertTrue(push.aliases.contains("u100"));
        assertEquals("u100", push.account);
        // Binding a second alias is expected to remove the first one.
        dart.call(main, "bindAlias", "alias", "u200");
        assertFalse(push.aliases.contains("u100"));
        dart.call(main, "bindAlias", "alias", "");
        // An empty alias is expected to be ignored, so the last bound alias stays in place.
        assertEquals("u200", AliyunPushHelper.alias);

        dart.call(main, "logout");
        assertFalse(push.aliases.contains("u200"));
        // logout is expected to remove the alias from push and clear the alias that is kept.
        assertNull(AliyunPushHelper.alias);

        assertEquals(push.getDeviceId(), dart.call(main, "getHtDeviceId").reply());
        AliyunPushHelper.deviceId = null;
        // When there is no device id, the expected reply is the empty string rather than null.
        assertEquals("", dart.call(main, "getHtDeviceId").reply());
    }

    @Test
    public void requestLocationAnswersLastFixAndSendsLaterFixesAsEvents() throws Exception {
        // Grants both location permissions through the activity's pending prompt.
        Dart.answerPrompt(main, 0, 0);
        LocationManager lm = main.getSystemService(LocationManager.class);
        // Before any fix the reply is "-1.0,-1.0", which is LocationUtil's starting -1 values
        // joined with a comma.
        assertEquals("-1.0,-1.0", dart.call(main, "requestLocation").reply());
        assertEquals(2, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        Dart.simulateFix(main, 31.5, 120.25);
        assertEquals("31.5,120.25", dart.call(main, "requestLocation").reply());
        // Ten seconds of main-looper time pass between the two fixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Dart.simulateFix(main, 31.6, 120.3);

        // Waits for at least four events, or about 3 s, then checks that the last one is the
        // second fix as a "location" event.
        dart.listen(main).awaitEvents(4);
        Map<?, ?> last = (Map<?, ?>) dart.events.get(dart.events.size() - 1);
        assertEquals("location", last.get("event"));
        assertEquals("31.6,120.3", last.get("latLng"));
    }

    @Test
    public void queuedEventsReachDartInOrderOnceItListens() throws Exception {
        Intent opened = new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").setPackage(main.getPackageName());
        opened.putExtra("orderId", "9");
        // This notification is sent before Dart listens.
        main.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();

        long before = eventThreads();
        // Listening twice must still leave exactly one more consumer thread, as checked below.
        dart.listen(main).listen(main);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("htzx://second")));
        main.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        dart.awaitEvents(3);

        // Although the notification is broadcast twice, exactly three events are expected: the
        // launch URI, the new-intent URI, and one "aliyunpush" event whose string extra orderId is
        // "9".
        assertEquals(3, dart.events.size());
        assertEquals("htzx://launch", ((Map<?, ?>) dart.events.get(0)).get("uri"));
        assertEquals("htzx://second", ((Map<?, ?>) dart.events.get(1)).get("uri"));
        assertEquals("aliyunpush", ((Map<?, ?>) dart.events.get(2)).get("event"));
        assertEquals("9", ((Map<?, ?>) dart.events.get(2)).get("orderId"));
        assertEquals(before + 1, eventThreads(before + 1));

        // Destroying the activity is expected to end the consumer thread, bringing the count back
        // to what it was before.
        controller.pause().stop().destroy();
        assertEquals(before, eventThreads(before));
    }
}
