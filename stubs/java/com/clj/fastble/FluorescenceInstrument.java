package com.clj.fastble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleNotifyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the fluorescence instrument (stubs/, a plain device model, not its firmware),
 * reached only through BleManager. It offers the four services that FluorescenceDevice names and
 * answers from its own state: power on 9900, heating on aa00, acquisition on bb00 and ffe0, and
 * registers on 9903. Once a second, while asked to, it notifies a sample and an ambient temperature
 * frame on aa01 and a light frame on bb01.
 */
class FluorescenceInstrument {
  private static final String[][] SERVICES = {{"9900", "9901", "9902", "9903"},
      {"aa00", "aa01", "aa02", "aa03", "aa04"}, {"bb00", "bb01", "bb02", "bb03"}, {"ffe0", "ffe1"}};
  private static final long PERIOD = 1000;
  private static final float AMBIENT = 25f;
  private static final int DARK = 5000;
  private static final int FULL = 0xFFFFFF;

  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final Map<Integer, BleNotifyCallback> mSubscribers = new HashMap<>();
  private final Map<Integer, Integer> mRegisters = new HashMap<>();
  private final int mBattery = 80;
  private final int mCharging = 0;
  private byte[] mHeating = {37, 0, 100, 0, 10, 0, 5};
  private boolean mListening, mHeatingOn, mScanning;
  private float mSample = AMBIENT;
  private int mCurrent1 = 20, mCurrent2 = 20;
  private int mMode = 0;
  private int mAddress = 0;

  private final Runnable mTick = new Runnable() {
    @Override
    public void run() {
      float target = mHeatingOn ? (mHeating[0] & 0xFF) : AMBIENT;
      mSample += Math.max(-0.5f, Math.min(0.5f, target - mSample));
      if (mListening) {
        int sample = Math.round(mSample * 16) << 4;
        send(0xaa01, new byte[]{(byte) (sample >> 8), (byte) sample, 0});
        int kelvin = Math.round((AMBIENT + 273.1f) * 10);
        send(0xaa01, new byte[]{(byte) kelvin, (byte) (kelvin >> 8), 1});
      }
      if (mScanning) {
        boolean light1 = mMode == 0 || mMode == 1, light2 = mMode == 0 || mMode == 2;
        byte[] frame = new byte[16];
        put(frame, 1, reading(light1, mCurrent1, 40000));
        put(frame, 5, reading(light1, mCurrent1, 25000));
        put(frame, 9, reading(light2, mCurrent2, 30000));
        put(frame, 13, reading(light2, mCurrent2, 20000));
        send(0xbb01, frame);
      }
      mHandler.postDelayed(this, PERIOD);
    }
  };

  FluorescenceInstrument() {
    mHandler.postDelayed(mTick, PERIOD);
  }

  List<BluetoothGattService> getServices() {
    List<BluetoothGattService> services = new ArrayList<>();
    for (String[] codes : SERVICES) {
      BluetoothGattService service = new BluetoothGattService(uuid(codes[0]),
          BluetoothGattService.SERVICE_TYPE_PRIMARY);
      for (int i = 1; i < codes.length; i++) {
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid(codes[i]),
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
      }
      services.add(service);
    }
    return services;
  }

  /** Ends the connection: no subscriptions, and no listening, heating or scanning. */
  void disconnect() {
    mSubscribers.clear();
    mListening = mHeatingOn = mScanning = false;
  }

  /** Subscribes callback to the characteristic's notifications; null unsubscribes. */
  void subscribe(UUID characteristic, BleNotifyCallback callback) {
    mSubscribers.put(code(characteristic), callback);
  }

  void write(UUID characteristic, byte[] data) {
    switch (code(characteristic)) {
      case 0x9902:
        if (data[0] == 0x01) {
          send(0x9901, new byte[]{(byte) mBattery, (byte) mCharging});
        }
        break;
      case 0x9903:
        mAddress = (data[1] & 0xFF) << 8 | (data[2] & 0xFF);
        if (data[0] == 0) {
          mRegisters.put(mAddress, (data[3] & 0xFF) << 8 | (data[4] & 0xFF));
        }
        break;
      case 0xaa02:
        mHeating = data.clone();
        break;
      case 0xaa03:
        mListening = data[0] == 0x01 || data[0] == 0x04 || (mListening && data[0] != 0x00);
        mHeatingOn = data[0] == 0x02 || data[0] == 0x04 || (mHeatingOn && data[0] == 0x01);
        break;
      case 0xbb02:
        mCurrent1 = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
        mCurrent2 = (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
        break;
      case 0xbb03:
        mMode = data[0];
        break;
      case 0xffe1:
        mScanning = data[0] == 0x01 || (mScanning && data[0] != 0x02);
        break;
      default:
        break;
    }
  }

  /** The characteristic's value, or null when it cannot be read. */
  byte[] read(UUID characteristic) {
    switch (code(characteristic)) {
      case 0x9903:
        int data = mRegisters.containsKey(mAddress) ? mRegisters.get(mAddress) : 0;
        return new byte[]{(byte) (mAddress >> 8), (byte) mAddress, (byte) (data >> 8), (byte) data};
      case 0xaa02:
        return mHeating.clone();
      default:
        return null;
    }
  }

  /** Sends value to the subscriber of the characteristic, if any, as a later main-thread event. */
  private void send(int code, final byte[] value) {
    final BleNotifyCallback callback = mSubscribers.get(code);
    if (callback != null) {
      mHandler.post(() -> callback.onCharacteristicChanged(value));
    }
  }

  /** One channel's reading: the dark level, plus the LED current's light when the LED is on. */
  private static int reading(boolean on, int current, int gain) {
    return (int) Math.min(FULL, DARK + (on ? (long) current * gain : 0));
  }

  private static void put(byte[] frame, int offset, int reading) {
    frame[offset] = (byte) (reading >> 16);
    frame[offset + 1] = (byte) (reading >> 8);
    frame[offset + 2] = (byte) reading;
  }

  private static UUID uuid(String code) {
    return UUID.fromString("0000" + code + "-0000-1000-8000-00805f9b34fb");
  }

  private static int code(UUID uuid) {
    return (int) (uuid.getMostSignificantBits() >>> 32) & 0xFFFF;
  }
}
