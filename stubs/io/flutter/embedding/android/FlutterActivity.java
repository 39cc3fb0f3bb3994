package io.flutter.embedding.android;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for the Flutter engine's host activity: a plain Activity with no Dart UI. Its engine's
 * DartExecutor keeps the channel handlers so that the Dart side can be played by calling them.
 */
public class FlutterActivity extends Activity {

    private final FlutterEngine flutterEngine = new FlutterEngine();

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
