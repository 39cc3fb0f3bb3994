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
    private boolean e;

    /** Sample counter; step detection starts once it reaches 20. */
    private volatile int v;

    /** Counter incremented through {@link #h(n)}. */
    private int w;

    /** Update interval in milliseconds. */
    private final long j = 30L;

    /** Cleared when a sensor cannot be registered or when indoor mode is first entered. */
    private boolean k = true;

    /** Indoor mode flag. */
    private boolean l = false;

    /** Set once indoor mode has been entered; reset on stop. */
    private boolean m = false;

    /** Motion state, updated from the rolling-window variance. */
    private volatile int n = 1;

    /** OR-combination of motion states, returned by {@link #c()}. */
    private int o = 1;

    /** Low-pass filtered gravity vector (x, y, z). */
    private float[] p = new float[3];

    /** Latest acceleration sample. */
    private float[] q = new float[]{0.0f, 0.0f, 0.0f};

    /** Latest orientation values. */
    private double[] r = new double[]{0.0D, 0.0D, 0.0D};

    /** Number of samples per rolling window. */
    private int s = 31;

    /** Rolling window of acceleration magnitudes used for the variance check. */
    private double[] t = new double[31];
    /** Next write index inside {@link #t}. */
    private int u = 0;

    /** Six-sample circular history of acceleration magnitudes. */
    private double[] x = new double[6];
    /** Next write index inside {@link #x}. */
    private int y = 0;

    /** Timestamp in milliseconds of the last step. */
    private long B = 0L;
    /** Total number of steps detected. */
    private volatile int C = 0;
    /** Samples processed since the last detected step. */
    private int D = 0;

    /**
     * Not read or written anywhere in this class.
     */
    private double E = 0.0D;
    /** Running maximum acceleration magnitude inside the step window. */
    private double F = 0.0D;
    /** Running minimum acceleration magnitude inside the step window. */
    private double G = 100.0D;
    /** Lower bound for the adaptive threshold. */
    private double H = 0.5D;
    /** Current adaptive step threshold. */
    private double I = 0.5D;
    /** Upper bound for the adaptive threshold. */
    private double J = 0.85D;
    /** Factor applied to the adaptive threshold. */
    private double K = 0.42D;
    /**
     * Not read or written anywhere in this class.
     */
    private int L = -1;
    /** Heading offset (in degrees) added to the heading before it is reported. */
    private float M = 0.0f;

    /** Length of {@link #P}. */
    private int N = 20;
    /** Write index of {@link #P}. */
    private int O = 0;
    /** Recent values, checked for activity by {@link #i()}. */
    private double[] P = new double[20];

    /** {@code true} while steps should be reported to the listener. */
    private boolean Q = false;

    /** Latest computed heading, in [0, 360). */
    private volatile double R = -1.0D;
    /** 0/1 string telling which sensor types the device has. */
    private String S = null;

    /** Event listener registered with the sensor service. */
    public SensorEventListener b = new o(this);

    /** Minimum swing in the magnitude history to accept a step. */
    private double z = 1.6D;

    /** Minimum interval between two steps, in milliseconds. */
    private int A = 440;

    /** Android sensor service handle. */
    private SensorManager d;

    /** Sampling rate passed to {@code registerListener}. */
    private int f;

    /** Accelerometer sensor. */
    private Sensor g;
    /** Orientation sensor. */
    private Sensor h;
    /** Gyroscope sensor, only looked up when the map version supports it. */
    private Sensor i;

    /** Callback called on every reported step. */
    private a_2 c;

    /**
     * Looks up the sensors and builds the sensor signature.
     */
    private n(Context context, int samplingDelay) {
        try {
            this.d = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.f = samplingDelay;

            this.g = this.d.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.h = this.d.getDefaultSensor(Sensor.TYPE_ORIENTATION);

            // The gyroscope is only looked up when the map-version module reports support;
            // otherwise i stays null.
            if (com.baidu.location.indoor.mapversion.a_2.b()) {
                this.i = this.d.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            // The signature is built right after the manager is obtained; if getSystemService or a
            // lookup throws, the outer catch skips this and S stays null.
            j();
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a tracker that reports steps to the given listener.
     */
    public n(Context context, a_2 listener) {
        // Sampling delay 1 is passed straight to registerListener as the rate constant.
        this(context, 1);
        this.c = listener;
    }

    /** Shortest-arc interpolation of angle {@code from -> to} by {@code t}. */
    private double a(double from, double to, double t) {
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
        return tracker.a(from, to, t);
    }

    /**
     * Sample variance (divides by n - 1) used by the rolling-window motion
     * detector.
     */
    private double a(double[] values) {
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
        tracker.n = state;
        return state;
    }

    /** Append a new acceleration magnitude to the circular {@link #x}. */
    private void a(double value) {
        // y is always kept in [0, 6), so this modulo is only a guard; y then points at the oldest
        // slot, which the next call overwrites.
        int idx = y % 6;
        x[idx] = value;
        y = idx + 1;
        y %= 6;
    }

    /** Thread-safe bit-OR of the state flags. */
    private synchronized void a(int flag) {
        // Flags only accumulate here; f() is the only place that clears them.
        o = flag | o;
    }

    public static boolean a(n tracker) {
        return tracker.k;
    }

    public static boolean a(n tracker, boolean enabled) {
        tracker.Q = enabled;
        return enabled;
    }

    /**
     * Low-pass filter gravity out of an incoming acceleration sample
     * (alpha = 0.8).
     */
    private float[] a(float ax, float ay, float az) {
        float alpha = 0.8f;
        float[] out = new float[3];

        // Each call moves the gravity estimate 20% toward the new sample, so it settles over
        // several samples starting from zero.
        p[0] = alpha * p[0] + (1.0f - alpha) * ax;
        p[1] = alpha * p[1] + (1.0f - alpha) * ay;
        p[2] = alpha * p[2] + (1.0f - alpha) * az;

        out[0] = ax - p[0];
        out[1] = ay - p[1];
        out[2] = az - p[2];
        return out;
    }

    public static float[] a(n tracker, float ax, float ay, float az) {
        return tracker.a(ax, ay, az);
    }

    public static float[] a(n tracker, float[] laccel) {
        tracker.q = laccel;
        return laccel;
    }

    /** Increments the sample counter and returns the new value. */
    public static int b(n tracker) {
        return ++tracker.v;
    }

    public static int b(n tracker, int value) {
        tracker.O = value;
        return value;
    }

    /**
     * Returns true if any of the five magnitudes before the newest one is more
     * than {@code minSwingG} greater than the newest one.
     */
    private boolean b(double minSwingG) {
        boolean ok = false;
        for (int step = 1; step <= 5; step++) {
            int idx = y;
            // The extra +6 keeps the value non-negative for y = 0 and step = 5: (0 - 1 - 5 + 12) %
            // 6 = 0.
            int prev = (idx - 1 - step + 6 + 6) % 6;
            double maxPrev = x[prev];
            // y is the next write slot, so y - 1 is the newest magnitude.
            double lastVal = x[(idx - 1 + 6) % 6];
            if (maxPrev - lastVal > minSwingG) {
                ok = true;
                break;
            }
        }
        return ok;
    }

    public static int c(n tracker) {
        return tracker.n;
    }

    public static double[] d(n tracker) {
        return tracker.P;
    }

    public static int e(n tracker) {
        return tracker.O;
    }

    public static int f(n tracker) {
        return tracker.O++;
    }

    public static int g(n tracker) {
        return tracker.N;
    }

    public static int h(n tracker) {
        return ++tracker.w;
    }

    /**
     * Returns true if any of the recent values is above zero.
     */
    private boolean i() {
        boolean any = false;
        for (int index = 0; index < this.N; index++) {
            // A 1e-7 tolerance is used instead of exact zero so tiny float residues count as no
            // activity.
            if (this.P[index] > 1.0E-7D) {
                any = true;
                break;
            }
        }
        return any;
    }

    public static boolean i(n tracker) {
        return tracker.i();
    }

    /**
     * Builds the signature string from the device's available sensors: a
     * string of 0/1 characters, indexed by the position of the corresponding
     * sensor type in the map below.
     */
    private void j() {
        try {
            List<Sensor> sensorList = this.d.getSensorList(Sensor.TYPE_ALL);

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
                int t = sensor.getType();
                Integer idx = positions.get(t);
                if (idx == null) continue;       // sensor type not in the signature
                int j = idx.intValue();
                // Guards against positions beyond the array, since size depends on the API level.
                if (j >= size) continue;
                sensList[j] = '1';
            }
            this.S = new String(sensList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean j(n tracker) {
        return tracker.Q;
    }

    public static Sensor k(n tracker) {
        return tracker.h;
    }

    /** Clears the sensor-ok flag. */
    private void k() {
        this.k = false;
    }

    public static SensorManager l(n tracker) {
        return tracker.d;
    }

    /**
     * One iteration of the step detection loop.
     */
    private void l() {
        // The first 20 samples are skipped; v is raised through b(n) outside this method.
        if (v < 20) {
            return;
        }

        if (!e) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // Works on copies so a listener thread replacing q or writing r mid-calculation cannot mix
        // two samples.
        float[] gravityLocal = new float[3];
        System.arraycopy(q, 0, gravityLocal, 0, 3);

        double[] orientationLocal = new double[3];
        System.arraycopy(r, 0, orientationLocal, 0, 3);

        float gLocal = gravityLocal[0];
        float dLocal = gravityLocal[1];
        float iLocal = gravityLocal[2];
        double gFactor = Math.sqrt((double) (gLocal * gLocal + dLocal * dLocal + iLocal * iLocal));

        // Update rolling window of magnitudes
        t[u] = gFactor;
        a(gFactor);
        D++;

        // Track max / min within the current step window
        if (gFactor > F) {
            F = gFactor;
        } else if (gFactor < G) {
            G = gFactor;
        }

        // Every s samples, compute the variance of the window.
        u++;
        if (u == s) {
            u = 0;
            double var = a(t);

            // State 0 is kept only while already 0 and the variance stays under 0.3; any other
            // window sets state 1. Nothing shown ever switches from 1 back to 0.
            if (n == 0 && var < 0.3D) {
                a(0);
                n = 0;
            } else {
                a(1);
                n = 1;
            }
        }

        // Time-gated step detection on a recent swing in the magnitude.
        if (currentTime - B > A && b(z)) {
            C++;
            B = currentTime;

            double headingNow = orientationLocal[0];
            double rawHeading = orientationLocal[0];

            boolean useMapVersion = false;
            // The map-version heading is used only while sensors are ok, indoor mode is on and the
            // module supports it; NaN or negative values fall back to the orientation sensor.
            if (k && l && com.baidu.location.indoor.mapversion.a_2.b()) {
                double[] mapOrientation = com.baidu.location.indoor.mapversion.a_2.c();
                headingNow = mapOrientation[0];
                if (Double.isNaN(headingNow) || headingNow < 0.0D) {
                    headingNow = orientationLocal[0];
                }
                useMapVersion = true;
            }

            // Adaptive threshold
            if (D < 40 && D > 0) {
                double range = F - G;
                double power = Math.sqrt(Math.sqrt(range));
                double proposal = K * power;

                if (proposal > J) {
                    proposal = J;
                } else if (proposal < H) {
                    proposal = H;
                }
                I = proposal;
            } else {
                I = H;
            }

            // One correction in each direction is enough for a heading in [0, 360] plus an offset
            // within ±360; exactly 360 is left as is.
            double hh = headingNow + (double) M;
            if (hh > 360.0D) {
                hh -= 360.0D;
            }
            if (hh < 0.0D) {
                hh += 360.0D;
            }

            // Starts the next step window from this sample, so the next range is measured from it.
            D = 1;
            F = gFactor;
            G = gFactor;
            R = hh;

            // c is set only by the public constructor; the map-version path reports even when Q is
            // off.
            if (Q || useMapVersion) {
                c.a(I, rawHeading, hh, currentTime);
            }
        }
    }

    public static double[] m(n tracker) {
        return tracker.r;
    }

    public static void n(n tracker) {
        tracker.l();
    }

    /**
     * Register the accelerometer + orientation sensors and start the update
     * timer.
     */
    public void a() {
        if (this.e) {
            return; // already running
        }
        if (g != null) {
            try {
                // A registration failure only clears k; the timer is still started and e still
                // set, so b() can stop it later.
                d.registerListener(b, g, f);
            } catch (Exception e) {
                k = false;
            }
            a = new Timer("UpdateData", false);
            p pTask = new p(this);
            // First run after 500 ms, then every 30 ms, matching j.
            a.schedule(pTask, 500L, 30L);
            this.e = true;
        }
        // The orientation sensor is registered only beside the accelerometer, so b() can undo it.
        if (h != null && this.e) {
            try {
                d.registerListener(b, h, f);
            } catch (Exception e) {
                k = false;
            }
        }
    }

    public void a(boolean indoorMode) {
        this.l = indoorMode;
        // The sensor-ok flag is cleared the first time indoor mode turns on after each start; m is
        // reset by b().
        if (indoorMode && !m) {
            k();
            m = true;
        }
    }

    /** Stop sensors and release the update timer. */
    public void b() {
        if (!this.e) {
            return;
        }
        this.e = false;
        try {
            d.unregisterListener(b);
        } catch (Exception ignored) {
        }
        // a is non-null here because e is only set together with the timer in a().
        a.cancel();
        a.purge();
        a = null;
        m = false;
        if (com.baidu.location.indoor.mapversion.a_2.b()) {
            com.baidu.location.indoor.mapversion.a_2.a();
        }
    }

    /** Combined motion state flags. */
    public synchronized int c() {
        // Before 20 samples the state reads as 1 and the step count as -1.
        if (this.v < 20) {
            return 1;
        }
        return this.o;
    }

    /** Current step count. */
    public synchronized int d() {
        if (this.v < 20) {
            return -1;
        }
        return this.C;
    }

    /** Last reported heading, in degrees. */
    public double e() {
        return this.R;
    }

    /** Reset the state flags. */
    public synchronized void f() {
        o = 0;
    }

    /** true if this tracker is in indoor mode. */
    public boolean g() {
        return this.l;
    }

    /** Returns the 0/1 signature of available sensors if it could be computed. */
    public String h() {
        return this.S;
    }

    /**
     * Receives every reported step.
     */
    public interface a_2 {
        void a(double stepThreshold, double rawHeading, double heading, long timestampMillis);
    }
}
