package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Sensor listener of {@link n}: accelerometer samples have gravity removed and become the latest
 * acceleration; orientation samples become the latest orientation.
 */
class o implements SensorEventListener {

    private final n a;

    o(n tracker) {
        this.a = tracker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            float[] linear = n.a(a, event.values[0], event.values[1], event.values[2]);
            n.a(a, linear);
            n.b(a);
        } else if (type == Sensor.TYPE_ORIENTATION) {
            double[] orientation = n.m(a);
            for (int index = 0; index < 3; index++) {
                orientation[index] = event.values[index];
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
