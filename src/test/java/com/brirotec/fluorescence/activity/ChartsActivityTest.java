/*
 * Drives ChartsActivity opened from the instrument and checks its labels and charts against the
 * stub FluorescenceInstrument. In that stub, each light reading is 5000 plus the LED current times
 * 40000, 25000, 30000 or 20000 (520 and 610 of channel 1, then of channel 2), capped at 0xFFFFFF.
 * The temperature moves at most 0.5 °C per one-second tick toward the target while heating,
 * otherwise toward 25. With both currents at their default of 20, the expected values follow:
 * 805000, 505000, 605000 and 405000. Dialogs are filled and confirmed through the AppTest helpers.
 */
package com.brirotec.fluorescence.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import com.brirotec.fluorescence.R;
import com.brirotec.fluorescence.ble.fluorescence.FluorescenceDevice;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChartsActivityTest extends AppTest {
    /**
     * Compares icons by the drawable resource they were created from.
     */
    private static int icon(ChartsActivity charts) {
        return shadowOf(shadowOf(charts).getOptionsMenu().getItem(0).getIcon()).getCreatedFromResId();
    }

    private static BleDevice device(ChartsActivity charts) {
        return charts.getIntent().getParcelableExtra(ChartsActivity.KEY_DATA);
    }

    /** The instrument's heating bytes, read through the app's own FluorescenceDevice. */
    private static byte[] heating(ChartsActivity charts) {
        // A one-slot array lets the callback hand its result out; it stays null if the read fails.
        final byte[][] read = new byte[1][];
        FluorescenceDevice.readWarmValue(device(charts), new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                read[0] = data;
            }

            @Override
            public void onReadFailure(BleException exception) {
            }
        });
        idle(0);
        return read[0];
    }

    /** The four light labels: channel 1's 520 and 610, then channel 2's. */
    private static String light(ChartsActivity charts) {
        return text(charts, R.id.tvCurrentLigth1_520) + " " + text(charts, R.id.tvCurrentLigth1_610) + " "
                + text(charts, R.id.tvCurrentLight2_520) + " " + text(charts, R.id.tvCurrentLight2_610);
    }

    private static void currents(ChartsActivity charts, String led1, String led2) {
        // The instrument uses the new currents from its next frame on.
        charts.findViewById(R.id.ibMaSetting).performClick();
        confirm(R.id.et_LED1_Current, led1, R.id.et_LED2_Current, led2);
    }

    @Test
    public void batteryIconFollowsTheLevelAndTapToastsIt() throws Exception {
        ChartsActivity charts = open();
        // The instrument reports a level of 80, which falls in the top band.
        assertEquals(R.drawable.icon_power_5, icon(charts));
        shadowOf(charts).clickMenuItem(R.id.itPower);
        assertEquals("电量：80%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryIconRules() throws Exception {
        ChartsActivity charts = open();
        // Each case is level, flag and expected icon. A level of 75 or more gives icon_power_5, 50
        // to 74 gives 4, 25 gives 3, 1 gives 2, and 0 or -56 gives 1. Flag 1 gives the charge icon
        // at level 10, while flag 2 gives icon_power_5 at that same level.
        int[][] cases = {{75, 0, R.drawable.icon_power_5}, {74, 0, R.drawable.icon_power_4},
                {50, 0, R.drawable.icon_power_4}, {25, 0, R.drawable.icon_power_3}, {1, 0, R.drawable.icon_power_2},
                {0, 0, R.drawable.icon_power_1}, {-56, 0, R.drawable.icon_power_1}, {10, 1, R.drawable.icon_charge},
                {10, 2, R.drawable.icon_power_5}};
        for (int[] c : cases) {
            // Feeds the activity's power notify callback directly, without the instrument.
            charts.mPowerBleNotifyCallback.onCharacteristicChanged(new byte[]{(byte) c[0], (byte) c[1]});
            assertEquals(c[0] + "," + c[1], c[2], icon(charts));
        }
    }

    @Test
    public void openBuildsEmptyChartsAndShowsTheTarget() throws Exception {
        ChartsActivity charts = open();
        // 37 is the first of the instrument's initial heating bytes.
        assertEquals("37°C", text(charts, R.id.tvTargetTemp));
        assertEquals("温度", chart(charts, R.id.lcvTemp).getData().getDataSetByIndex(0).getLabel());
        LineData light = chart(charts, R.id.lcvLight1).getData();
        assertEquals("520", light.getDataSetByIndex(0).getLabel());
        assertEquals("610", light.getDataSetByIndex(1).getLabel());
        assertEquals(2, chart(charts, R.id.lcvLight2).getData().getDataSetCount());
    }

    @Test
    public void temperatureSwitchDrawsSampleAndAmbientUntilOff() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.swTempNotifi).performClick();
        idle(3.5);
        assertEquals("25.0°C", text(charts, R.id.tvCurrentTemp));
        // The ambient frame carries (25 + 273.1) × 10 = 2981 tenths of a kelvin, which is shown as
        // 25.00.
        assertEquals("25.00°C", text(charts, R.id.tvEnvTemp));
        int points = entries(charts, R.id.lcvTemp, 0);
        // Ticks at 1, 2 and 3 s each add one sample point to set 0.
        assertEquals(3, points);
        charts.findViewById(R.id.swTempNotifi).performClick();
        idle(3);
        assertEquals(points, entries(charts, R.id.lcvTemp, 0));
    }

    @Test
    public void heatButtonWithTheSwitchOnHeatsAndStops() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.swTempNotifi).performClick();
        idle(0);
        charts.findViewById(R.id.btWarm).performClick();
        // Heating starts at time 0, and ticks at 1 to 4 s raise the sample by 4 × 0.5 = 2.0,
        // giving 27.0.
        idle(4.5);
        assertEquals("停止", text(charts, R.id.btWarm));
        assertEquals("27.0°C", text(charts, R.id.tvCurrentTemp));
        charts.findViewById(R.id.btWarm).performClick();
        // After stopping, ticks at 5 and 6 s lower it toward 25, taking 27.0 to 26.0.
        idle(2);
        assertEquals("加热", text(charts, R.id.btWarm));
        assertEquals("26.0°C", text(charts, R.id.tvCurrentTemp));
    }

    @Test
    public void heatButtonWithTheSwitchOffListensAndHeats() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btWarm).performClick();
        // The heat button also turns the switch on; ticks at 1 and 2 s take 25 to 26.0.
        idle(2.5);
        assertEquals("停止", text(charts, R.id.btWarm));
        assertTrue(((Switch) charts.findViewById(R.id.swTempNotifi)).isChecked());
        assertEquals("26.0°C", text(charts, R.id.tvCurrentTemp));
    }

    @Test
    public void heatingParametersDialogSendsTheSevenBytes() throws Exception {
        ChartsActivity charts = open();
        shadowOf(charts).clickMenuItem(R.id.itWarmSetting);
        // The seven bytes are the target, then three 16-bit big-endian values. 300 becomes 0x012C,
        // which is 1, 44; the empty field becomes 0, 0; 258 becomes 0x0102, which is 1, 2.
        confirm(R.id.etTemp, "50", R.id.etScle, "300", R.id.etInteg, "", R.id.etDiff, "258");
        assertEquals("50°C", text(charts, R.id.tvTargetTemp));
        assertArrayEquals(new byte[]{50, 1, 44, 0, 0, 1, 2}, heating(charts));
        charts.findViewById(R.id.ibWarmSetting).performClick();
        // An empty target leaves the stored bytes as they were.
        confirm(R.id.etSetWarm, "");
        assertArrayEquals(new byte[]{50, 1, 44, 0, 0, 1, 2}, heating(charts));
    }

    @Test
    public void targetDialogChangesOnlyTheTarget() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.ibWarmSetting).performClick();
        assertEquals("37", field(R.id.etSetWarm));
        confirm(R.id.etSetWarm, "60");
        assertEquals("60°C", text(charts, R.id.tvTargetTemp));
        // Only the first byte changes; the other six keep the instrument's initial values.
        assertArrayEquals(new byte[]{60, 0, 100, 0, 10, 0, 5}, heating(charts));
    }

    @Test
    public void acquisitionDrawsBothChannelsUntilClosed() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btLight).performClick();
        idle(3.5);
        assertEquals("关闭", text(charts, R.id.btLight));
        assertEquals("805000 505000 605000 405000", light(charts));
        assertEquals(3, entries(charts, R.id.lcvLight1, 0));
        // Index 2 is the third frame, at 3 s.
        assertEquals(805000f, chart(charts, R.id.lcvLight1).getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0);
        assertEquals(405000f, chart(charts, R.id.lcvLight2).getData().getDataSetByIndex(1).getEntryForIndex(2).getY(), 0);
        charts.findViewById(R.id.btLight).performClick();
        idle(3);
        assertEquals("采集", text(charts, R.id.btLight));
        assertEquals(3, entries(charts, R.id.lcvLight1, 0));
    }

    @Test
    public void saturatedFrameToastsAnError() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btLight).performClick();
        idle(1.5);
        // At 400 mA the 520 reading is 5000 + 400 × 40000 = 16005000, still below 0xFFFFFF
        // (16777215), so no toast appears.
        currents(charts, "400", "20");
        idle(1);
        assertNull(ShadowToast.getTextOfLatestToast());
        // At 700 mA the reading of 28005000 is capped at 0xFFFFFF, and that saturated frame raises
        // the error toast.
        currents(charts, "700", "20");
        idle(1);
        assertEquals("数据出错,请重新开始采集", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calibrationSubtractsTheBaselineAndClampsAtZero() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btLight).performClick();
        idle(2.5);
        shadowOf(charts).clickMenuItem(R.id.itCalibration);
        assertEquals("1500", field(R.id.etSetFilterMax));
        confirm();
        // Calibration is still running after 10 s and is done by 11 s.
        idle(10);
        assertEquals("正在校准,请稍候...", ShadowToast.getTextOfLatestToast());
        idle(1);
        assertEquals("校准完成", ShadowToast.getTextOfLatestToast());
        assertEquals("0 0 0 0", light(charts));
        currents(charts, "30", "10");
        idle(1);
        // At 30 mA, 520 gives 1205000 − 805000 = 400000 and 610 gives 755000 − 505000 = 250000.
        // Channel 2 at 10 mA gives 305000 − 605000, which is below zero and clamps to 0.
        assertEquals("400000 250000 0 0", light(charts));
        shadowOf(charts).clickMenuItem(R.id.itCalibration);
        // An empty field still lets calibration finish within the next 11 s.
        confirm(R.id.etSetFilterMax, "");
        idle(11);
        assertEquals("校准完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnstableFrameRestartsCalibration() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btLight).performClick();
        idle(1.5);
        shadowOf(charts).clickMenuItem(R.id.itCalibration);
        confirm(R.id.etSetFilterMax, "1000");
        idle(5);
        currents(charts, "10", "10");
        // Changing the currents at 5 s makes the readings jump. Calibration has still not finished
        // 11 s after that change and only ends a second later, so the count began again.
        idle(11);
        assertEquals("正在校准,请稍候...", ShadowToast.getTextOfLatestToast());
        idle(1);
        assertEquals("校准完成", ShadowToast.getTextOfLatestToast());
        // The baseline was taken at the new currents, so every reading nets to zero.
        assertEquals("0 0 0 0", light(charts));
    }

    @Test
    public void excitationSwitchesDrawADisabledChannelAsZero() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btLight).performClick();
        shadowOf(charts).clickMenuItem(R.id.itSwitch);
        // fill() with no fields just returns the open switch dialog.
        fill().findViewById(R.id.cbMode2).performClick();
        confirm();
        idle(2.5);
        // Channel 2 still sends its dark level of 5000, but a disabled channel is shown as 0.
        assertEquals("805000 505000 0 0", light(charts));
        charts.findViewById(R.id.ibLightSetting).performClick();
        Switch mode1 = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cbMode1);
        mode1.performClick();
        ((Switch) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cbMode2)).performClick();
        confirm();
        idle(1);
        assertEquals("0 0 605000 405000", light(charts));
    }

    @Test
    public void ledCurrentsAreWrittenAndShownAgain() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btLight).performClick();
        charts.findViewById(R.id.ibMaSetting).performClick();
        assertEquals("20", field(R.id.et_LED1_Current));
        confirm(R.id.et_LED1_Current, "10", R.id.et_LED2_Current, "300");
        idle(2.5);
        // 5000 + 10 × 40000 = 405000 and 5000 + 10 × 25000 = 255000; at 300 mA, 5000 + 300 × 30000
        // = 9005000 and 5000 + 300 × 20000 = 6005000.
        assertEquals("405000 255000 9005000 6005000", light(charts));
        shadowOf(charts).clickMenuItem(R.id.itElectric);
        assertEquals("10", field(R.id.et_LED1_Current));
        assertEquals("300", field(R.id.et_LED2_Current));
        confirm(R.id.et_LED1_Current, "", R.id.et_LED2_Current, "30");
        idle(1);
        // The empty LED1 field keeps 10 mA; LED2 at 30 mA gives 905000 and 605000.
        assertEquals("405000 255000 905000 605000", light(charts));
    }

    @Test
    public void smoothingAveragesTheLastFrames() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btLight).performClick();
        shadowOf(charts).clickMenuItem(R.id.itSmooth);
        assertEquals("1", field(R.id.etSetFilterMax));
        confirm(R.id.etSetFilterMax, "2");
        idle(2.5);
        currents(charts, "10", "20");
        idle(1);
        // With a window of 2, the first frame at 10 mA is averaged with the last one at 20 mA:
        // (405000 + 805000) / 2 = 605000 and (255000 + 505000) / 2 = 380000.
        assertEquals("605000 380000 605000 405000", light(charts));
        idle(1);
        // Both frames in the window are now at 10 mA, so the averages equal the new readings.
        assertEquals("405000 255000 605000 405000", light(charts));
        shadowOf(charts).clickMenuItem(R.id.itSmooth);
        confirm(R.id.etSetFilterMax, "");
        shadowOf(charts).clickMenuItem(R.id.itSmooth);
        assertEquals("2", field(R.id.etSetFilterMax));
        confirm(R.id.etSetFilterMax, "0");
        currents(charts, "20", "20");
        idle(1);
        // A window of 0 shows the new frame unaveraged, although the two frames before it were at
        // 10 mA.
        assertEquals("805000 505000 605000 405000", light(charts));
    }

    @Test
    public void registerWriteAndReadShowTheRegisterInHex() throws Exception {
        ChartsActivity charts = open();
        shadowOf(charts).clickMenuItem(R.id.itRegister);
        fill(R.id.etAddress, "258", R.id.etData, "4660").findViewById(R.id.btWrite).performClick();
        idle(0);
        // Address 258 is 0x0102 and data 4660 is 0x1234; the toast shows the address bytes, then
        // the data bytes, in byte2HexStr's format.
        assertEquals("01 02 12 34", ShadowToast.getTextOfLatestToast());
        // The register dialog stays open after each button, so fill keeps working on it. Address 1
        // was never written and reads as 0.
        fill(R.id.etAddress, "1", R.id.etData, "").findViewById(R.id.btRead).performClick();
        idle(0);
        assertEquals("00 01 00 00", ShadowToast.getTextOfLatestToast());
        // Only the address is refilled; the read still returns the 0x1234 stored earlier.
        fill(R.id.etAddress, "258").findViewById(R.id.btRead).performClick();
        idle(0);
        assertEquals("01 02 12 34", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingStartsNewTimelines() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btLight).performClick();
        charts.findViewById(R.id.swTempNotifi).performClick();
        idle(3.5);
        charts.findViewById(R.id.ibLightClear).performClick();
        shadowOf(charts).clickMenuItem(R.id.itClearTempData);
        idle(1);
        assertEquals(1, entries(charts, R.id.lcvLight1, 0));
        assertEquals(1, entries(charts, R.id.lcvLight2, 1));
        assertEquals(1, entries(charts, R.id.lcvTemp, 0));
        // The tick after clearing starts each timeline again at x = 0.
        assertEquals(0f, chart(charts, R.id.lcvTemp).getData().getDataSetByIndex(0).getEntryForIndex(0).getX(), 0);
    }

    @Test
    public void emissionWavelengthLabelIsEdited() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.tv_emission_wavelength_2).performClick();
        assertEquals("610", field(R.id.etSetWavelength));
        confirm(R.id.etSetWavelength, "620");
        assertEquals("发射波长：620", text(charts, R.id.tv_emission_wavelength_2));
        assertEquals("发射波长：520", text(charts, R.id.tv_emission_wavelength_1));
        charts.findViewById(R.id.tv_emission_wavelength_2).performClick();
        confirm(R.id.etSetWavelength, "");
        assertEquals("发射波长：620", text(charts, R.id.tv_emission_wavelength_2));
    }

    @Test
    public void touchingAChartShowsTheMarker() throws Exception {
        ChartsActivity charts = open();
        charts.findViewById(R.id.btLight).performClick();
        charts.findViewById(R.id.swTempNotifi).performClick();
        idle(2.5);
        // 25.0 is shown as 25 because the marker formats with 0.##.
        assertEquals("温度(°C)：25", touch(chart(charts, R.id.lcvTemp)));
        assertEquals("光度：805000", touch(chart(charts, R.id.lcvLight1)));
    }

    /** Touches the chart's top left corner and returns what its marker shows. */
    private static String touch(LineChart chart) {
        long now = SystemClock.uptimeMillis();
        // The marker's TextView is read directly, so this checks the text that refreshContent set,
        // not what was drawn.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        return ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void leavingTheScreenDisconnects() throws Exception {
        ChartsActivity charts = open();
        // Destroying the screen must remove the device's gatt from BleManager.
        controller.pause().stop().destroy();
        assertNull(BleManager.getInstance().getBluetoothGatt(device(charts)));
    }
}
