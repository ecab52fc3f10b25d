package com.lorlara.farmlib;

/**
 * Tells how fast the device the game runs on is.
 */
final class DeviceCheck {

  private DeviceCheck() {
  }

  /** A device with a single core is slow. */
  static boolean isSlowDevice() {
    // availableProcessors is at least 1, so this holds only for exactly one.
    return Runtime.getRuntime().availableProcessors() < 2;
  }
}
