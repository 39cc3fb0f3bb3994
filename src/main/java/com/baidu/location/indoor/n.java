package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Step and heading detector.
 *
 * Reads the accelerometer, orientation sensor and (when available) gyroscope,
 * removes gravity via a low-pass filter, and decides when a step is happening
 * from swings in the acceleration magnitude. Each detected step is reported to
 * an {@link a_2} callback with the step threshold, raw heading, adjusted
 * heading and timestamp.
 */
public class n {

    /** Timer that drives the periodic data updates. */
    public Timer a;

    /** {@code true} once the sensors have been registered. */
    private boolean running;

    /** Sample counter; step detection starts once it reaches 20. */
    private volatile int sampleCount;

    /** Counter incremented through {@link #h(n)}. */
    private int w;

    /** Update interval in milliseconds. */
    private final long updateIntervalMillis = 30L;

    /** Cleared when a sensor cannot be registered or when indoor mode is first entered. */
    private boolean sensorsOk = true;

    /** Indoor mode flag. */
    private boolean indoorMode = false;

    /** Set once indoor mode has been entered; reset on stop. */
    private boolean indoorEntered = false;

    /** Motion state, updated from the rolling-window variance. */
    private volatile int motionState = 1;

    /** OR-combination of motion states, returned by {@link #c()}. */
    private int stateFlags = 1;

    /** Low-pass filtered gravity vector (x, y, z). */
    private float[] gravity = new float[3];

    /** Latest acceleration sample. */
    private float[] acceleration = new float[]{0.0f, 0.0f, 0.0f};

    /** Latest orientation values. */
    private double[] orientation = new double[]{0.0D, 0.0D, 0.0D};

    /** Number of samples per rolling window. */
    private int windowSize = 31;

    /** Rolling window of acceleration magnitudes used for the variance check. */
    private double[] magnitudeWindow = new double[windowSize];
    /** Next write index inside {@link #magnitudeWindow}. */
    private int windowIndex = 0;

    /** Six-sample circular history of acceleration magnitudes. */
    private double[] magnitudeHistory = new double[6];
    /** Next write index inside {@link #magnitudeHistory}. */
    private int historyIndex = 0;

    /** Timestamp in milliseconds of the last step. */
    private long lastStepTime = 0L;
    /** Total number of steps detected. */
    private volatile int stepCount = 0;
    /** Samples processed since the last detected step. */
    private int samplesSinceStep = 0;

    /**
     * Not read or written anywhere in this class.
     */
    private double E = 0.0D;
    /** Running maximum acceleration magnitude inside the step window. */
    private double windowMax = 0.0D;
    /** Running minimum acceleration magnitude inside the step window. */
    private double windowMin = 100.0D;
    /** Lower bound for the adaptive threshold. */
    private double minThreshold = 0.5D;
    /** Current adaptive step threshold. */
    private double stepThreshold = 0.5D;
    /** Upper bound for the adaptive threshold. */
    private double maxThreshold = 0.85D;
    /** Factor applied to the adaptive threshold. */
    private double thresholdFactor = 0.42D;
    /**
     * Not read or written anywhere in this class.
     */
    private int L = -1;
    /** Heading offset (in degrees) added to the heading before it is reported. */
    private float headingOffset = 0.0f;

    /** Length of {@link #recentStates}. */
    private int recentLength = 20;
    /** Write index of {@link #recentStates}. */
    private int recentIndex = 0;
    /** Recent values, checked for activity by {@link #hasRecentActivity()}. */
    private double[] recentStates = new double[recentLength];

    /** {@code true} while steps should be reported to the listener. */
    private boolean reportSteps = false;

    /** Latest computed heading, in [0, 360). */
    private volatile double heading = -1.0D;
    /** 0/1 string telling which sensor types the device has. */
    private String sensorSignature = null;

    /** Event listener registered with the sensor service. */
    public SensorEventListener b = new o(this);

    /** Minimum swing in the magnitude history to accept a step. */
    private double minSwing = 1.6D;

    /** Minimum interval between two steps, in milliseconds. */
    private int minStepInterval = 440;

    /** Android sensor service handle. */
    private SensorManager sensorManager;

    /** Sampling rate passed to {@code registerListener}. */
    private int samplingDelay;

    /** Accelerometer sensor. */
    private Sensor accelerometer;
    /** Orientation sensor. */
    private Sensor orientationSensor;
    /** Gyroscope sensor, only looked up when the map version supports it. */
    private Sensor gyroscope;

    /** Callback called on every reported step. */
    private a_2 listener;

    /**
     * Looks up the sensors and builds the sensor signature.
     */
    private n(Context context, int samplingDelay) {
        try {
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.samplingDelay = samplingDelay;

            this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

            // The gyroscope is only looked up when the map-version module reports support;
            // otherwise gyroscope stays null.
            if (com.baidu.location.indoor.mapversion.a_2.b()) {
                this.gyroscope = this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            // The signature is built right after the manager is obtained; if getSystemService or a
            // lookup throws, the outer catch skips this and sensorSignature stays null.
            buildSensorSignature();
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a tracker that reports steps to the given listener.
     */
    public n(Context context, a_2 listener) {
        this(context, SensorManager.SENSOR_DELAY_GAME);
        this.listener = listener;
    }

    /** Shortest-arc interpolation of angle {@code from -> to} by {@code t}. */
    private double interpolateAngle(double from, double to, double t) {
        double diff = to - from;

        // Wraps the difference into [-180, 180] so interpolation takes the short way round, e.g.
        // from 350 to 10 gives diff 20, not -340.
        if (diff < -180.0D) {
            diff += 360.0D;
        } else if (diff > 180.0D) {
            diff -= 360.0D;
        }

        return from + diff * t;
    }

    public static double a(n tracker, double from, double to, double t) {
        return tracker.interpolateAngle(from, to, t);
    }

    /**
     * Sample variance (divides by n - 1) used by the rolling-window motion
     * detector.
     */
    private double variance(double[] values) {
        int count = values.length;
        double sum = 0.0D;
        for (int index = 0; index < count; index++) {
            sum += values[index];
        }
        // With an empty array this divides by zero; the rolling window is always 31 long, so count
        // - 1 is 30.
        double mean = sum / count;

        double total = 0.0D;
        for (int index = 0; index < count; index++) {
            total = total + (values[index] - mean) * (values[index] - mean);
        }
        return total / (count - 1);
    }

    public static int a(n tracker, int state) {
        tracker.motionState = state;
        return state;
    }

    /** Append a new acceleration magnitude to the circular {@link #magnitudeHistory}. */
    private void addMagnitude(double value) {
        // historyIndex is always kept in [0, 6), so this modulo is only a guard; historyIndex then
        // points at the oldest slot, which the next call overwrites.
        int idx = historyIndex % 6;
        magnitudeHistory[idx] = value;
        historyIndex = idx + 1;
        historyIndex %= 6;
    }

    /** Thread-safe bit-OR of the state flags. */
    private synchronized void addStateFlag(int flag) {
        // Flags only accumulate here; f() is the only place that clears them.
        stateFlags = flag | stateFlags;
    }

    public static boolean a(n tracker) {
        return tracker.sensorsOk;
    }

    public static boolean a(n tracker, boolean enabled) {
        tracker.reportSteps = enabled;
        return enabled;
    }

    /**
     * Low-pass filter gravity out of an incoming acceleration sample
     * (alpha = 0.8).
     */
    private float[] removeGravity(float ax, float ay, float az) {
        float alpha = 0.8f;
        float[] out = new float[3];

        // Each call moves the gravity estimate 20% toward the new sample, so it settles over
        // several samples starting from zero.
        gravity[0] = alpha * gravity[0] + (1.0f - alpha) * ax;
        gravity[1] = alpha * gravity[1] + (1.0f - alpha) * ay;
        gravity[2] = alpha * gravity[2] + (1.0f - alpha) * az;

        out[0] = ax - gravity[0];
        out[1] = ay - gravity[1];
        out[2] = az - gravity[2];
        return out;
    }

    public static float[] a(n tracker, float ax, float ay, float az) {
        return tracker.removeGravity(ax, ay, az);
    }

    public static float[] a(n tracker, float[] laccel) {
        tracker.acceleration = laccel;
        return laccel;
    }

    /** Increments the sample counter and returns the new value. */
    public static int b(n tracker) {
        return ++tracker.sampleCount;
    }

    public static int b(n tracker, int value) {
        tracker.recentIndex = value;
        return value;
    }

    /**
     * Returns true if any of the five magnitudes before the newest one is more
     * than {@code minSwingG} greater than the newest one.
     */
    private boolean hasSwing(double minSwingG) {
        boolean ok = false;
        for (int step = 1; step <= 5; step++) {
            int idx = historyIndex;
            // The extra +6 keeps the value non-negative for historyIndex = 0 and step = 5: (0 - 1 -
            // 5 + 12) % 6 = 0.
            int prev = (idx - 1 - step + 6 + 6) % 6;
            double maxPrev = magnitudeHistory[prev];
            // historyIndex is the next write slot, so historyIndex - 1 is the newest magnitude.
            double lastVal = magnitudeHistory[(idx - 1 + 6) % 6];
            if (maxPrev - lastVal > minSwingG) {
                ok = true;
                break;
            }
        }
        return ok;
    }

    public static int c(n tracker) {
        return tracker.motionState;
    }

    public static double[] d(n tracker) {
        return tracker.recentStates;
    }

    public static int e(n tracker) {
        return tracker.recentIndex;
    }

    public static int f(n tracker) {
        return tracker.recentIndex++;
    }

    public static int g(n tracker) {
        return tracker.recentLength;
    }

    public static int h(n tracker) {
        return ++tracker.w;
    }

    /**
     * Returns true if any of the recent values is above zero.
     */
    private boolean hasRecentActivity() {
        boolean any = false;
        for (int index = 0; index < this.recentLength; index++) {
            // A 1e-7 tolerance is used instead of exact zero so tiny float residues count as no
            // activity.
            if (this.recentStates[index] > 1.0E-7D) {
                any = true;
                break;
            }
        }
        return any;
    }

    public static boolean i(n tracker) {
        return tracker.hasRecentActivity();
    }

    /**
     * Builds the signature string from the device's available sensors: a
     * string of 0/1 characters, indexed by the position of the corresponding
     * sensor type in the map below.
     */
    private void buildSensorSignature() {
        try {
            List<Sensor> sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ALL);

            HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();
            positions.put(Sensor.TYPE_ACCELEROMETER, 0);
            positions.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
            positions.put(Sensor.TYPE_GRAVITY, 2);
            positions.put(Sensor.TYPE_GYROSCOPE, 3);
            positions.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
            positions.put(Sensor.TYPE_ROTATION_VECTOR, 5);
            positions.put(Sensor.TYPE_PRESSURE, 6);
            // The uncalibrated types only exist from API 18, so the signature is 7 characters on
            // older devices and 9 on newer ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                positions.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
                positions.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
            }

            int size = positions.size();
            char[] sensList = new char[size];
            for (int index = 0; index < size; index++) {
                sensList[index] = '0';
            }
            for (Sensor sensor : sensorList) {
                int type = sensor.getType();
                Integer idx = positions.get(type);
                if (idx == null) continue;       // sensor type not in the signature
                int position = idx.intValue();
                // Guards against positions beyond the array, since size depends on the API level.
                if (position >= size) continue;
                sensList[position] = '1';
            }
            this.sensorSignature = new String(sensList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean j(n tracker) {
        return tracker.reportSteps;
    }

    public static Sensor k(n tracker) {
        return tracker.orientationSensor;
    }

    /** Clears the sensor-ok flag. */
    private void clearSensorsOk() {
        this.sensorsOk = false;
    }

    public static SensorManager l(n tracker) {
        return tracker.sensorManager;
    }

    /**
     * One iteration of the step detection loop.
     */
    private void detectStep() {
        // The first 20 samples are skipped; sampleCount is raised through b(n) outside this method.
        if (sampleCount < 20) {
            return;
        }

        if (!running) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // Works on copies so a listener thread replacing acceleration or writing orientation
        // mid-calculation cannot mix two samples.
        float[] accelerationLocal = new float[3];
        System.arraycopy(acceleration, 0, accelerationLocal, 0, 3);

        double[] orientationLocal = new double[3];
        System.arraycopy(orientation, 0, orientationLocal, 0, 3);

        float ax = accelerationLocal[0];
        float ay = accelerationLocal[1];
        float az = accelerationLocal[2];
        double magnitude = Math.sqrt(ax * ax + ay * ay + az * az);

        // Update rolling window of magnitudes
        magnitudeWindow[windowIndex] = magnitude;
        addMagnitude(magnitude);
        samplesSinceStep++;

        // Track max / min within the current step window
        if (magnitude > windowMax) {
            windowMax = magnitude;
        } else if (magnitude < windowMin) {
            windowMin = magnitude;
        }

        // Every windowSize samples, compute the variance of the window.
        windowIndex++;
        if (windowIndex == windowSize) {
            windowIndex = 0;
            double var = variance(magnitudeWindow);

            // State 0 is kept only while already 0 and the variance stays under 0.3; any other
            // window sets state 1. Nothing shown ever switches from 1 back to 0.
            if (motionState == 0 && var < 0.3D) {
                addStateFlag(0);
                motionState = 0;
            } else {
                addStateFlag(1);
                motionState = 1;
            }
        }

        // Time-gated step detection on a recent swing in the magnitude.
        if (currentTime - lastStepTime > minStepInterval && hasSwing(minSwing)) {
            stepCount++;
            lastStepTime = currentTime;

            double headingNow = orientationLocal[0];
            double rawHeading = orientationLocal[0];

            boolean useMapVersion = false;
            // The map-version heading is used only while sensors are ok, indoor mode is on and the
            // module supports it; NaN or negative values fall back to the orientation sensor.
            if (sensorsOk && indoorMode && com.baidu.location.indoor.mapversion.a_2.b()) {
                double[] mapOrientation = com.baidu.location.indoor.mapversion.a_2.c();
                headingNow = mapOrientation[0];
                if (Double.isNaN(headingNow) || headingNow < 0.0D) {
                    headingNow = orientationLocal[0];
                }
                useMapVersion = true;
            }

            // Adaptive threshold
            if (samplesSinceStep < 40 && samplesSinceStep > 0) {
                double range = windowMax - windowMin;
                double power = Math.sqrt(Math.sqrt(range));
                double proposal = thresholdFactor * power;

                if (proposal > maxThreshold) {
                    proposal = maxThreshold;
                } else if (proposal < minThreshold) {
                    proposal = minThreshold;
                }
                stepThreshold = proposal;
            } else {
                stepThreshold = minThreshold;
            }

            // One correction in each direction is enough for a heading in [0, 360] plus an offset
            // within ±360; exactly 360 is left as is.
            double adjustedHeading = headingNow + headingOffset;
            if (adjustedHeading > 360.0D) {
                adjustedHeading -= 360.0D;
            }
            if (adjustedHeading < 0.0D) {
                adjustedHeading += 360.0D;
            }

            // Starts the next step window from this sample, so the next range is measured from it.
            samplesSinceStep = 1;
            windowMax = magnitude;
            windowMin = magnitude;
            heading = adjustedHeading;

            // listener is set only by the public constructor; the map-version path reports even
            // when reportSteps is off.
            if (reportSteps || useMapVersion) {
                listener.a(stepThreshold, rawHeading, adjustedHeading, currentTime);
            }
        }
    }

    public static double[] m(n tracker) {
        return tracker.orientation;
    }

    public static void n(n tracker) {
        tracker.detectStep();
    }

    /**
     * Register the accelerometer + orientation sensors and start the update
     * timer.
     */
    public void a() {
        if (this.running) {
            return; // already running
        }
        if (accelerometer != null) {
            try {
                // A registration failure only clears sensorsOk; the timer is still started and
                // running still set, so b() can stop it later.
                sensorManager.registerListener(b, accelerometer, samplingDelay);
            } catch (Exception e) {
                sensorsOk = false;
            }
            a = new Timer("UpdateData", false);
            p pTask = new p(this);
            // First run after 500 ms, then every updateIntervalMillis.
            a.schedule(pTask, 500L, updateIntervalMillis);
            this.running = true;
        }
        // The orientation sensor is registered only beside the accelerometer, so b() can undo it.
        if (orientationSensor != null && this.running) {
            try {
                sensorManager.registerListener(b, orientationSensor, samplingDelay);
            } catch (Exception e) {
                sensorsOk = false;
            }
        }
    }

    public void a(boolean indoorMode) {
        this.indoorMode = indoorMode;
        // The sensor-ok flag is cleared the first time indoor mode turns on after each start;
        // indoorEntered is reset by b().
        if (indoorMode && !indoorEntered) {
            clearSensorsOk();
            indoorEntered = true;
        }
    }

    /** Stop sensors and release the update timer. */
    public void b() {
        if (!this.running) {
            return;
        }
        this.running = false;
        try {
            sensorManager.unregisterListener(b);
        } catch (Exception ignored) {
        }
        // a is non-null here because running is only set together with the timer in a().
        a.cancel();
        a.purge();
        a = null;
        indoorEntered = false;
        if (com.baidu.location.indoor.mapversion.a_2.b()) {
            com.baidu.location.indoor.mapversion.a_2.a();
        }
    }

    /** Combined motion state flags. */
    public synchronized int c() {
        // Before 20 samples the state reads as 1 and the step count as -1.
        if (this.sampleCount < 20) {
            return 1;
        }
        return this.stateFlags;
    }

    /** Current step count. */
    public synchronized int d() {
        if (this.sampleCount < 20) {
            return -1;
        }
        return this.stepCount;
    }

    /** Last reported heading, in degrees. */
    public double e() {
        return this.heading;
    }

    /** Reset the state flags. */
    public synchronized void f() {
        stateFlags = 0;
    }

    /** true if this tracker is in indoor mode. */
    public boolean g() {
        return this.indoorMode;
    }

    /** Returns the 0/1 signature of available sensors if it could be computed. */
    public String h() {
        return this.sensorSignature;
    }

    /**
     * Receives every reported step.
     */
    public interface a_2 {
        void a(double stepThreshold, double rawHeading, double heading, long timestampMillis);
    }
}
