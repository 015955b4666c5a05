/*
 * Scans for BLE devices, showing each report as a row of name and MAC, and connects to whichever
 * device's row is tapped. If FluorescenceDevice.init accepts the connected device, it is passed to
 * ChartsActivity as a parcelable extra. Any other device is refused with a toast and disconnected
 * again. mDevices and mAdapter are always appended together, so a row's position is also that
 * device's index in mDevices.
 */
package com.brirotec.fluorescence.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brirotec.fluorescence.R;
import com.brirotec.fluorescence.ble.fluorescence.FluorescenceDevice;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;

/**
 * 扫描并连接荧光检测设备
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * 扫描到的蓝牙设备
     **/
    private ArrayList<BleDevice> mDevices = new ArrayList<>();
    /**
     * Row texts of the form name, newline, MAC, in the same order as mDevices.
     */
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lvDevice = findViewById(R.id.lvDevice);
        lvDevice.setAdapter(mAdapter);
        lvDevice.setOnItemClickListener(this);
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanning(BleDevice bleDevice) {
                // Each report adds a row, so a device reported twice gets two rows, and both
                // connect to the same device.
                mDevices.add(bleDevice);
                mAdapter.add(bleDevice.getName() + "\n" + bleDevice.getMac());
            }
        });
    }

    /**
     * 点击连接设备，是荧光检测设备则打开图表
     **/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDevices directly; this only holds while rows and devices are never
        // added separately.
        BleManager.getInstance().connect(mDevices.get(position), new BleGattCallback() {
            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Toast.makeText(MainActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // When init returns false, the connection just made is released below, so a
                // refused device does not stay connected.
                if (FluorescenceDevice.init(bleDevice)) {
                    Intent intent = new Intent(MainActivity.this, ChartsActivity.class);
                    // ChartsActivity reads the device back from KEY_DATA; StartTest shows it
                    // finishing at once when started without one.
                    intent.putExtra(ChartsActivity.KEY_DATA, bleDevice);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, "不是荧光检测设备", Toast.LENGTH_SHORT).show();
                    BleManager.getInstance().disconnect(bleDevice);
                }
            }
        });
    }
}
