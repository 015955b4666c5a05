/*
 * Unlike FastBle, this stub never calls onScanStarted, onScanFinished, onStartConnect or
 * onDisConnected, so code that waits for any of those gets nothing here.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for FastBle's BleManager (stubs/, written for this app, not the library's code). It
 * runs under Robolectric: a scan finds the stand-in FluorescenceInstrument and one other device
 * that has none of its services; connect, notify, write and read talk to the instrument through the
 * services of the device's BluetoothGatt. Every callback is posted to the main thread. An operation
 * on a device that is not connected, or on a service or characteristic it lacks, ends in the
 * failure callback.
 */
public class BleManager {
  static final String INSTRUMENT_MAC = "00:11:22:33:44:55";
  static final String OTHER_MAC = "66:77:88:99:AA:BB";
  private static final BleManager INSTANCE = new BleManager();

  private FluorescenceInstrument mInstrument;
  private final Map<String, BluetoothGatt> mGatts = new HashMap<>();

  public static BleManager getInstance() {
    return INSTANCE;
  }

  /** Puts a fresh instrument in range and forgets every connection. */
  public void init(Application application) {
    // The application is ignored; FastBle's init keeps it to reach the system Bluetooth service.
    mInstrument = new FluorescenceInstrument();
    mGatts.clear();
  }

  public void scan(final BleScanCallback callback) {
    String[][] found = {{INSTRUMENT_MAC, "Fluorescence"}, {OTHER_MAC, "BLE Device"}};
    for (String[] mac : found) {
      BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac[0]);
      Shadows.shadowOf(device).setName(mac[1]);
      final BleDevice bleDevice = new BleDevice(device);
      post(() -> callback.onScanning(bleDevice));
    }
  }

  public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
    post(() -> {
      String mac = bleDevice.getMac();
      if (!mac.equals(INSTRUMENT_MAC) && !mac.equals(OTHER_MAC)) {
        callback.onConnectFail(bleDevice, new BleException("device not in range: " + mac));
        return;
      }
      BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(bleDevice.getDevice());
      if (mac.equals(INSTRUMENT_MAC)) {
        for (BluetoothGattService service : mInstrument.getServices()) {
          Shadows.shadowOf(gatt).addDiscoverableService(service);
        }
      }
      gatt.discoverServices();
      mGatts.put(mac, gatt);
      callback.onConnectSuccess(bleDevice, gatt, 0);
    });
  }

  public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
    return bleDevice == null ? null : mGatts.get(bleDevice.getMac());
  }

  public void disconnect(BleDevice bleDevice) {
    if (bleDevice != null && mGatts.remove(bleDevice.getMac()) != null
        && bleDevice.getMac().equals(INSTRUMENT_MAC)) {
      mInstrument.disconnect();
    }
  }

  public void notify(final BleDevice bleDevice, final String service, final String characteristic,
      final BleNotifyCallback callback) {
    post(() -> {
      UUID uuid = find(bleDevice, service, characteristic);
      if (uuid == null) {
        callback.onNotifyFailure(missing(characteristic));
      } else {
        mInstrument.subscribe(uuid, callback);
        callback.onNotifySuccess();
      }
    });
  }

  public void stopNotify(final BleDevice bleDevice, final String service, final String characteristic) {
    post(() -> {
      UUID uuid = find(bleDevice, service, characteristic);
      if (uuid != null) {
        mInstrument.subscribe(uuid, null);
      }
    });
  }

  public void write(final BleDevice bleDevice, final String service, final String characteristic,
      final byte[] data, final BleWriteCallback callback) {
    post(() -> {
      UUID uuid = find(bleDevice, service, characteristic);
      if (uuid == null) {
        callback.onWriteFailure(missing(characteristic));
      } else {
        mInstrument.write(uuid, data);
        // FastBle splits data longer than one packet and reports current and total per packet;
        // this stub always reports 1 of 1.
        callback.onWriteSuccess(1, 1, data);
      }
    });
  }

  public void read(final BleDevice bleDevice, final String service, final String characteristic,
      final BleReadCallback callback) {
    post(() -> {
      UUID uuid = find(bleDevice, service, characteristic);
      byte[] value = uuid == null ? null : mInstrument.read(uuid);
      if (value == null) {
        callback.onReadFailure(missing(characteristic));
      } else {
        callback.onReadSuccess(value);
      }
    });
  }

  /** The characteristic's UUID when the connected device's gatt offers it, else null. */
  private UUID find(BleDevice bleDevice, String service, String characteristic) {
    BluetoothGatt gatt = getBluetoothGatt(bleDevice);
    BluetoothGattService gattService = gatt == null ? null : gatt.getService(UUID.fromString(service));
    UUID uuid = UUID.fromString(characteristic);
    return gattService == null || gattService.getCharacteristic(uuid) == null ? null : uuid;
  }

  private static BleException missing(String characteristic) {
    return new BleException("characteristic unavailable: " + characteristic);
  }

  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
