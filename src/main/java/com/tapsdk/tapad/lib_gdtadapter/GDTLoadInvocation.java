/*
 * Runs a provider load through the host's onProviderLoad hook when the host has one, and otherwise
 * runs the load directly. With the hook, the host decides when start runs and may hand back a
 * no-fill response, which is turned into a loss map, recorded, and passed to onNoFill.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

final class GDTLoadInvocation {
  /**
   * The reflective lookup runs once when the class loads, not on every ad request.
   */
  private static final boolean SUPPORTED = supported();

  static void run(
      AdapterLoadCallback<?> callback,
      Runnable start,
      AdapterConsumer<Map<String, Object>> onNoFill
  ) {
    if (!SUPPORTED) {
      start.run();
      return;
    }
    callback.onProviderLoad(start, response -> onNoFill.accept(
        ProviderNoticeTrace.record(Utils.getNoFillLossMap(response))
    ));
  }

  // Hosts without onProviderLoad get a plain, direct load instead.
  private static boolean supported() {
    try {
      AdapterLoadCallback.class.getMethod("onProviderLoad", Runnable.class, AdapterConsumer.class);
      return true;
    } catch (ReflectiveOperationException e) {
      return false;
    }
  }

  private GDTLoadInvocation() {
  }
}
