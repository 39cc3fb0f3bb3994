/*
 * Robolectric tests for library parts. They check that the readers of ActivityThread's inner
 * records return the same objects that were stored, that issue records carry their type, event
 * name, key and message, and how the class n responds to simulated sensor input and to heading
 * values.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import app.config.IssueTypes;
import app.monitor.block.MainThreadBlockInfo;
import app.monitor.leak.MemLeakInfo;
import app.monitor.lifecycle.ActivityRecordReader;
import app.monitor.lifecycle.BindServiceReader;
import app.monitor.lifecycle.CreateServiceReader;
import app.monitor.lifecycle.ReceiverReader;
import app.monitor.lifecycle.ServiceArgsReader;

import com.baidu.location.indoor.n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /** A framework record of ActivityThread's inner class, with the given fields set. */
    private static Object record(String name, Object... fieldValues) throws Exception {
        // Unsafe.allocateInstance makes an object without running a constructor, so an inner
        // record class can be built with no arguments.
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Class<?> type = Class.forName("android.app.ActivityThread$" + name);
        Object record = ((Unsafe) unsafeField.get(null)).allocateInstance(type);
        // fieldValues alternates field name and value, so an odd count fails at i + 1.
        for (int i = 0; i < fieldValues.length; i += 2) {
            Field field = type.getDeclaredField((String) fieldValues[i]);
            field.setAccessible(true);
            field.set(record, fieldValues[i + 1]);
        }
        return record;
    }

    @Test
    public void readersReadFrameworkRecordsAndNullForNull() throws Exception {
        Intent intent = new Intent("htzx.TEST");
        IBinder token = new Binder();
        ServiceInfo serviceInfo = new ServiceInfo();
        // assertSame shows that each reader hands back the stored reference itself, not a copy.
        assertSame(intent, ActivityRecordReader.fromClientRecord(
                record("ActivityClientRecord", "intent", intent, "activityInfo", new ActivityInfo())).intent);
        assertSame(intent, ReceiverReader.fromReceiverData(record("ReceiverData", "intent", intent)).intent);
        assertSame(serviceInfo, CreateServiceReader.fromCreateData(
                record("CreateServiceData", "token", token, "info", serviceInfo, "intent", intent)).serviceInfo);
        assertSame(token, BindServiceReader.fromBindData(record("BindServiceData", "token", token, "intent", intent)).token);
        assertSame(token, ServiceArgsReader.fromServiceArgs(record("ServiceArgsData", "token", token, "args", intent)).token);

        // Every reader is also expected to return null when given a null record.
        assertNull(ActivityRecordReader.fromClientRecord(null));
        assertNull(ReceiverReader.fromReceiverData(null));
        assertNull(CreateServiceReader.fromCreateData(null));
        assertNull(BindServiceReader.fromBindData(null));
        assertNull(ServiceArgsReader.fromServiceArgs(null));
    }

    @Test
    public void issueRecordsCarryTheirTypeEventAndMessage() {
        MainThreadBlockInfo block = new MainThreadBlockInfo(1000L, "main blocked 3s", "MainActivity.onCreate");
        MemLeakInfo leak = new MemLeakInfo(2000L, "com.syvoto.Leaky", "root>field");
        // The expected types are 1 for a blocked main thread and 2 for a memory leak, taken from
        // IssueTypes.
        assertEquals(IssueTypes.MAIN_THREAD_BLOCK, block.getType());
        assertEquals(IssueTypes.MEM_LEAK, leak.getType());
        assertNotEquals(block.getType(), leak.getType());
        assertEquals("HA_MAIN_THREAD_BLOCK", block.getEventName());
        assertEquals("HA_MEM_LEAK", leak.getEventName());
        // The leak message joins the class and the trace in the form "leak_class:<class>
        // leak_trace:<trace>", and the key is the class name alone.
        assertEquals("leak_class:com.syvoto.Leaky leak_trace:root>field", leak.getMessage());
        assertEquals("com.syvoto.Leaky", leak.getKey());
    }

    @Test
    public void detectorCountsWalkingStepsWithHeadingAndStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = context.getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Both sensors have to be registered with the shadow manager so that listeners can attach
        // to them.
        shadowSensors.addSensor(accelerometer);
        shadowSensors.addSensor(orientation);
        final List<double[]> steps = new ArrayList<>();
        // The callback collects its first three values into a shared list under a lock, because it
        // may run on a thread other than the test's.
        n detector = new n(context, (threshold, rawHeading, heading, time) -> {
            synchronized (steps) {
                steps.add(new double[]{threshold, rawHeading, heading});
            }
        });
        assertEquals("100000000", detector.h());

        detector.a();
        assertTrue(shadowSensors.hasListener(detector.b, accelerometer));
        // One orientation sample of 350 is sent before any acceleration.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{350f, 0f, 0f}).build());
        long begin = System.currentTimeMillis();
        // For 3.5 s of wall-clock time, a z-axis acceleration is sent about every 20 ms.
        for (long now = begin; now - begin < 3500; now = System.currentTimeMillis()) {
            // The value swings 6 around 9.8 with a 600 ms period, from 15.8 at 150 ms down to 3.8
            // at 450 ms, which is about 5.8 full cycles in 3.5 s.
            float z = 9.8f + 6f * (float) Math.sin(2 * Math.PI * (now - begin) / 600.0);
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, z}).build());
            Thread.sleep(20);
        }
        detector.b();
        // The test expects d() to be at least 3, the callback to have run exactly d() times, each
        // first value to lie between 0.5 and 0.85, and both headings to equal the orientation
        // sent.
        assertTrue(detector.d() >= 3);
        synchronized (steps) {
            assertEquals(detector.d(), steps.size());
            for (double[] step : steps) {
                assertTrue(step[0] >= 0.5 && step[0] <= 0.85);
                assertEquals(350.0, step[1], 1e-9);
                assertEquals(350.0, step[2], 1e-9);
            }
        }
        // After b(), no listener may remain and field a must be null.
        assertFalse(shadowSensors.hasListener(detector.b));
        assertNull(detector.a);
    }

    @Test
    public void headingInterpolationTakesTheShortWayRound() {
        n detector = new n(RuntimeEnvironment.getApplication(), (threshold, rawHeading, heading, time) -> { });
        // Halfway from 350 to 10 across the 0/360 wrap gives 360, not 180.
        assertEquals(360.0, n.a(detector, 350.0, 10.0, 0.5), 1e-9);
        // Going the other way, halfway from 10 to 350 gives 0.
        assertEquals(0.0, n.a(detector, 10.0, 350.0, 0.5), 1e-9);
        // Without a wrap, the midpoint of 10 and 100 is 55.
        assertEquals(55.0, n.a(detector, 10.0, 100.0, 0.5), 1e-9);
    }
}
