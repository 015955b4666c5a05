/*
 * Wraps the FastBle BleManager singleton as static commands for one device: a check that its GATT
 * services exist, notification subscriptions, single-byte control writes, writes of
 * caller-supplied payloads, and two reads. No state is kept. Each call names a service and
 * characteristic pair and hands the operation to BleManager, which reports the outcome later on
 * the supplied callback. The four services init checks are the ones that every other method here
 * addresses. A null callback is always swapped for an empty one, so the outcome of that call is
 * dropped.
 */
package com.brirotec.fluorescence.ble.fluorescence;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.UUID;

/**
 * Holds only constants and static methods, so it is never instantiated for use.
 */
public class FluorescenceDevice {
  /**
   * Every UUID uses the Bluetooth base UUID with a 16-bit short code. A characteristic must be
   * paired with the service it belongs to: UUID_CUR_CHA and UUID_ACQMODE_CHA sit under
   * UUID_ACQSET_SERV, and UUID_SCAN_CHA sits under UUID_BTNKEY_SERV.
   */
  private static final UUID UUID_ACQSET_SERV = UUID.fromString("0000bb00-0000-1000-8000-00805f9b34fb");
  /**
   * Three characteristics of this service are used: UUID_POWER_NOTIFI for notifications,
   * UUID_POWER_READ as a write target, and UUID_POWER_REGISTER for both writes and reads.
   */
  private static final UUID UUID_POWER_SERV = UUID.fromString("00009900-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_POWER_NOTIFI = UUID.fromString("00009901-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_POWER_READ = UUID.fromString("00009902-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_POWER_REGISTER = UUID.fromString("00009903-0000-1000-8000-00805f9b34fb");
  /**
   * This is a notify characteristic of UUID_ACQSET_SERV, not of a separate service; openAcqNotifi
   * and closeAcqNotifi both address this pair.
   */
  private static final UUID UUID_COL_NOTIFI = UUID.fromString("0000bb01-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_TEMP_SERV = UUID.fromString("0000aa00-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_TEMP_NOTIFI = UUID.fromString("0000aa01-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_TEMP_SET = UUID.fromString("0000aa02-0000-1000-8000-00805f9b34fb");
  /**
   * Five methods write a single byte here and differ only in that byte: closeTempListen 0x00,
   * openTempListen 0x01, openWarm 0x02, closeWarm 0x03, openTempListenAndWarm 0x04.
   */
  private static final UUID UUID_TEMP_WARM = UUID.fromString("0000aa03-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_TEMP_LISTEN = UUID.fromString("0000aa04-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_CUR_CHA = UUID.fromString("0000bb02-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_ACQMODE_CHA = UUID.fromString("0000bb03-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_BTNKEY_SERV = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
  private static final UUID UUID_SCAN_CHA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

  /**
   * Returns true only when all four services are in the GATT handle BleManager holds for the
   * device. It checks no characteristics, so true does not prove that every characteristic UUID
   * above exists. The && chain stops at the first missing service.
   */
  public static boolean init(BleDevice bleDevice){
    BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
    return gatt.getService(UUID_ACQSET_SERV)   !=null
        && gatt.getService(UUID_POWER_SERV)    !=null
        && gatt.getService(UUID_TEMP_SERV)     !=null
        && gatt.getService(UUID_BTNKEY_SERV)   !=null;
  }

  /**
   * Subscribes to UUID_POWER_NOTIFI. Each notification's bytes arrive in
   * callback.onCharacteristicChanged, and a failed subscription arrives in onNotifyFailure.
   */
  public static void openPowerNotifi(BleDevice bleDevice, BleNotifyCallback callback){
      BleManager.getInstance().notify(bleDevice,
          UUID_POWER_SERV.toString(),
          UUID_POWER_NOTIFI.toString(),
          callback == null ?  new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
            }

            @Override
            public void onNotifyFailure(BleException exception) {
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
            }
          }:callback);
  }

  /**
   * Subscribes to UUID_TEMP_NOTIFI. closeTempNotifi cancels the same service and characteristic
   * pair.
   */
  public static void openTempNotifi(BleDevice bleDevice, BleNotifyCallback callback){
    BleManager.getInstance().notify(bleDevice,
        UUID_TEMP_SERV.toString(),
        UUID_TEMP_NOTIFI.toString(),
        callback == null ?  new BleNotifyCallback() {
          @Override
          public void onNotifySuccess() {
          }

          @Override
          public void onNotifyFailure(BleException exception) {
          }

          @Override
          public void onCharacteristicChanged(byte[] data) {
          }
        }:callback);
  }

  /**
   * Stops the subscription openTempNotifi started. It takes no callback, so nothing here reports
   * whether the stop worked.
   */
  public static void closeTempNotifi(BleDevice bleDevice){
    BleManager.getInstance().stopNotify(
        bleDevice,
        UUID_TEMP_SERV.toString(),
        UUID_TEMP_NOTIFI.toString());
  }

  /**
   * Pairs with closeAcqNotifi on UUID_ACQSET_SERV and UUID_COL_NOTIFI. With a null callback every
   * acquisition value is lost.
   */
  public static void openAcqNotifi(BleDevice bleDevice, BleNotifyCallback callback){
    BleManager.getInstance().notify(bleDevice,
        UUID_ACQSET_SERV.toString(),
        UUID_COL_NOTIFI.toString(),
        callback == null ?  new BleNotifyCallback() {
          @Override
          public void onNotifySuccess() {
          }

          @Override
          public void onNotifyFailure(BleException exception) {
          }

          @Override
          public void onCharacteristicChanged(byte[] data) {
          }
        }:callback);
  }

  public static void closeAcqNotifi(BleDevice bleDevice){
    BleManager.getInstance().stopNotify(
        bleDevice,
        UUID_ACQSET_SERV.toString(),
        UUID_COL_NOTIFI.toString());
  }

  /**
   * Writes 0x00 to UUID_TEMP_WARM. openTempListen, openWarm, closeWarm and openTempListenAndWarm
   * write other single bytes to the same characteristic, so the most recent of these writes is the
   * one the device last received.
   */
  public static void closeTempListen(BleDevice bleDevice , BleWriteCallback bleWriteCallback) {
    BleManager.getInstance().write(bleDevice,
        UUID_TEMP_SERV.toString(),
        UUID_TEMP_WARM.toString(),
        new byte[]{0x00},
        bleWriteCallback == null ? new BleWriteCallback() {
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }
          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * Sends the single code 0x04 in one write, rather than writing 0x01 and 0x02 in turn.
   */
  public static void openTempListenAndWarm(BleDevice bleDevice , BleWriteCallback bleWriteCallback) {
    BleManager.getInstance().write(bleDevice,
        UUID_TEMP_SERV.toString(),
        UUID_TEMP_WARM.toString(),
        new byte[]{0x04},
        bleWriteCallback == null ? new BleWriteCallback() {
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }
          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * Writes 0x01 to UUID_TEMP_WARM; closeTempListen writes 0x00 to the same characteristic.
   */
  public static void openTempListen(BleDevice bleDevice , BleWriteCallback bleWriteCallback) {
    BleManager.getInstance().write(bleDevice,
        UUID_TEMP_SERV.toString(),
        UUID_TEMP_WARM.toString(),
        new byte[]{0x01},
        bleWriteCallback == null ? new BleWriteCallback() {
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }
          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * Writes 0x01 to UUID_SCAN_CHA. closeHardwareScan writes 0x02 there, so the off code is not
   * 0x00.
   */
  public static void openHardwareScan(BleDevice bleDevice , BleWriteCallback bleWriteCallback) {
    BleManager.getInstance().write(bleDevice,
        UUID_BTNKEY_SERV.toString(),
        UUID_SCAN_CHA.toString(),
        new byte[]{0x01},
        bleWriteCallback == null ? new BleWriteCallback() {
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }
          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  public static void closeHardwareScan(BleDevice bleDevice, BleWriteCallback bleWriteCallback ) {
    BleManager.getInstance().write(bleDevice,
        UUID_BTNKEY_SERV.toString(),
        UUID_SCAN_CHA.toString(),
        new byte[]{0x02},
        bleWriteCallback == null ? new BleWriteCallback() {
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }

          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * Writes 0x02 to UUID_TEMP_WARM; closeWarm's 0x03 goes to the same characteristic.
   */
  public static void openWarm(BleDevice bleDevice , BleWriteCallback bleWriteCallback ) {
    BleManager.getInstance().write(bleDevice,
        UUID_TEMP_SERV.toString(),
        UUID_TEMP_WARM.toString(),
        new byte[]{0x02},
        bleWriteCallback == null ? new BleWriteCallback() {
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }

          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  public static void closeWarm(BleDevice bleDevice , BleWriteCallback bleWriteCallback ) {
    BleManager.getInstance().write(bleDevice,
        UUID_TEMP_SERV.toString(),
        UUID_TEMP_WARM.toString(),
        new byte[]{0x03},
        bleWriteCallback == null ? new BleWriteCallback() {
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }

          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * Despite its name, this writes 0x01 to UUID_POWER_READ instead of doing a GATT read. The
   * callback reports only whether the write went through and carries no power value.
   */
  public static void readPower(BleDevice bleDevice, BleWriteCallback bleWriteCallback) {
    BleManager.getInstance().write(bleDevice,
        UUID_POWER_SERV.toString(),
        UUID_POWER_READ.toString(),
        new byte[]{0x01},
        bleWriteCallback == null ? new BleWriteCallback() {
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }

          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * data is sent unchanged to UUID_TEMP_SET, the characteristic readWarmValue reads back. Its
   * length and layout are left to the caller.
   */
  public static void setWarm(BleDevice bleDevice, byte[] data, BleWriteCallback bleWriteCallback) {
    BleManager.getInstance().write(bleDevice,
        UUID_TEMP_SERV.toString(),
        UUID_TEMP_SET.toString(),
        data,
        bleWriteCallback == null ? new BleWriteCallback() {
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }

          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * Sends data unchanged to UUID_POWER_REGISTER, the characteristic readRegister reads. Both calls
   * return before the operation finishes, so a read meant to see this data should start from
   * onWriteSuccess.
   */
  public static void writeRegister(BleDevice bleDevice, byte[] data, BleWriteCallback bleWriteCallback) {
    BleManager.getInstance().write(bleDevice,
        UUID_POWER_SERV.toString(),
        UUID_POWER_REGISTER.toString(),
        data,
        bleWriteCallback == null ? new BleWriteCallback() {
          @Override
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }

          @Override
          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * Reads UUID_POWER_REGISTER. The raw bytes come back in onReadSuccess, or onReadFailure receives
   * a BleException.
   */
  public static void readRegister(BleDevice bleDevice, BleReadCallback callback) {
    BleManager.getInstance().read(bleDevice,
        UUID_POWER_SERV.toString(),
        UUID_POWER_REGISTER.toString(),
        callback == null ? new BleReadCallback() {
          @Override
          public void onReadSuccess(byte[] data) {
          }

          @Override
          public void onReadFailure(BleException exception) {
          }
        }:callback);
  }

  /**
   * Writes data as given to UUID_CUR_CHA under UUID_ACQSET_SERV. Its length and encoding are up to
   * the caller.
   */
  public static void setElectric(BleDevice bleDevice, byte[] data, BleWriteCallback bleWriteCallback) {
    BleManager.getInstance().write(bleDevice,
        UUID_ACQSET_SERV.toString(),
        UUID_CUR_CHA.toString(),
        data,
        bleWriteCallback == null ? new BleWriteCallback() {
          @Override
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }

          @Override
          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * Works like setElectric but targets UUID_ACQMODE_CHA in the same service.
   */
  public static void setAcqMode(BleDevice bleDevice, byte[] data, BleWriteCallback bleWriteCallback) {
    BleManager.getInstance().write(bleDevice,
        UUID_ACQSET_SERV.toString(),
        UUID_ACQMODE_CHA.toString(),
        data,
        bleWriteCallback == null ? new BleWriteCallback() {
          @Override
          public void onWriteSuccess(int current, int total, byte[] justWrite) {
          }

          @Override
          public void onWriteFailure(BleException exception) {
          }
        }:bleWriteCallback);
  }

  /**
   * Reads UUID_TEMP_SET, the characteristic setWarm writes. The bytes reach onReadSuccess
   * undecoded.
   */
  public static void readWarmValue(BleDevice bleDevice, BleReadCallback callback) {
    BleManager.getInstance().read(bleDevice,
        UUID_TEMP_SERV.toString(),
        UUID_TEMP_SET.toString(),
        callback == null ? new BleReadCallback() {
          @Override
          public void onReadSuccess(byte[] data) {
          }

          @Override
          public void onReadFailure(BleException exception) {
          }
        }:callback);
  }

}
