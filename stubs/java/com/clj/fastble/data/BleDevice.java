package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Replacement for FastBle's BleDevice (stubs/): a Bluetooth device found by a scan. Parcelable, so
 * it travels in an Intent.
 */
public class BleDevice implements Parcelable {
  private final BluetoothDevice mDevice;

  public BleDevice(BluetoothDevice device) {
    mDevice = device;
  }

  public BluetoothDevice getDevice() {
    return mDevice;
  }

  public String getName() {
    return mDevice.getName();
  }

  public String getMac() {
    return mDevice.getAddress();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only the device goes into the parcel, while FastBle's BleDevice also carries its rssi, scan
    // record and timestamp.
    dest.writeParcelable(mDevice, flags);
  }

  public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
    @Override
    public BleDevice createFromParcel(Parcel source) {
      return new BleDevice(source.readParcelable(BluetoothDevice.class.getClassLoader()));
    }

    @Override
    public BleDevice[] newArray(int size) {
      return new BleDevice[size];
    }
  };
}
