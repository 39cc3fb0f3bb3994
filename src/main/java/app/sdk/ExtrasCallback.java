/*
 * Callback that receives a map of string extras, stored by AliyunPushHelper.
 */
package app.sdk;

import java.util.Map;

public interface ExtrasCallback {
    void accept(Map<String, String> extras);
}
