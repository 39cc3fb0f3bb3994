package com.syvoto.hongtu.location;

/**
 * Posted on the default EventBus for each new fix; the fix itself is read from LocationUtil.
 */
public class LoctionEvent {
}
