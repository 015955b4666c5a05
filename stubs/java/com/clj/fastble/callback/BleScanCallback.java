package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

/**
 * Replacement for FastBle's BleScanCallback (stubs/): each device a scan finds. Called on the main
 * thread.
 */
public abstract class BleScanCallback {
  /**
   * FastBle's class also has callbacks for when a scan starts and finishes.
   */
  public abstract void onScanning(BleDevice bleDevice);
}
