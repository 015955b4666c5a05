/*
 * Covers the launcher: the instrument opens the charts screen with its device, the other scanned
 * device is refused and disconnected, and a charts screen started with no device finishes at once,
 * while the calls it already made end in failure toasts.
 */
package com.brirotec.fluorescence.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.brirotec.fluorescence.R;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
    @Test
    public void tappingTheInstrumentOpensChartsWithIt() throws Exception {
        MainActivity main = launch();
        // Two rows: the instrument, then the device without its services.
        assertEquals(2, ((ListView) main.findViewById(R.id.lvDevice)).getCount());
        ChartsActivity charts = open(main);
        BleDevice device = charts.getIntent().getParcelableExtra(ChartsActivity.KEY_DATA);
        assertEquals("00:11:22:33:44:55", device.getMac());
        assertEquals("37°C", text(charts, R.id.tvTargetTemp));
    }

    @Test
    public void aDeviceWithoutTheServicesIsRefusedAndDisconnected() {
        MainActivity main = launch();
        // The refused tap starts no activity.
        assertNull(tap(main, 1));
        assertEquals("不是荧光检测设备", ShadowToast.getTextOfLatestToast());
        // BleManager looks connections up by MAC, so a new BleDevice with the same MAC finds
        // whatever gatt is still held.
        BleDevice other = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB"));
        assertNull(BleManager.getInstance().getBluetoothGatt(other));
    }

    @Test
    public void chartsWithoutADeviceFinishesAndItsCallsFail() throws Exception {
        // An Intent with no KEY_DATA extra.
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class, new Intent()).setup().get();
        assertTrue(charts.isFinishing());
        Thread.sleep(700);
        idle(0);
        // Both failure toasts must have appeared by the time the posted work has run.
        assertTrue(ShadowToast.showedToast("蓝牙异常，请检查蓝牙连接"));
        assertTrue(ShadowToast.showedToast("加热异常，请检查设备"));
    }
}
