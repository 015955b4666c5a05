package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Replacement for FastBle's BleReadCallback (stubs/): the value read, or why the read failed.
 * Called on the main thread.
 */
public abstract class BleReadCallback {
  public abstract void onReadSuccess(byte[] data);

  public abstract void onReadFailure(BleException exception);
}
