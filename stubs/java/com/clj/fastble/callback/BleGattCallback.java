package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Replacement for FastBle's BleGattCallback (stubs/): the outcome of a connection, with the
 * device's discovered services in gatt. Called on the main thread.
 */
public abstract class BleGattCallback {
  public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

  /**
   * Unlike FastBle's class, there is no onStartConnect or onDisConnected callback, so a subclass
   * is never told of a disconnection.
   */
  public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);
}
