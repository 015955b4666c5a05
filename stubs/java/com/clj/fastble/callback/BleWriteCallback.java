package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Replacement for FastBle's BleWriteCallback (stubs/): the outcome of a write; justWrite holds the
 * bytes written. Called on the main thread.
 */
public abstract class BleWriteCallback {
  public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

  public abstract void onWriteFailure(BleException exception);
}
