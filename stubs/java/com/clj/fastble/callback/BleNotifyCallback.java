package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Replacement for FastBle's BleNotifyCallback (stubs/): the outcome of subscribing to a
 * characteristic, then each value it notifies. Called on the main thread.
 */
public abstract class BleNotifyCallback {
  public abstract void onNotifySuccess();

  public abstract void onNotifyFailure(BleException exception);

  public abstract void onCharacteristicChanged(byte[] data);
}
