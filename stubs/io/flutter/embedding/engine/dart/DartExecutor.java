package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's messenger: the handlers that channels register, by channel
 * name (a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler).
 */
public class DartExecutor {

    public final Map<String, Object> handlers = new HashMap<>();
}
