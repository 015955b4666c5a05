/*
 * Drives a live measurement screen for one BLE fluorescence device. It subscribes to power,
 * temperature and light notifications, turns each frame into chart points, and sends heating, LED
 * current, mode and register commands from menus, buttons and dialogs. BLE callbacks and the
 * startup timer post messages to mDataDealHandler, so chart drawing runs on the activity's thread,
 * and field and toast updates from callbacks go through runOnUiThread. Light frames are smoothed
 * by a moving average, optionally calibrated into per-channel baselines, offset by those baselines
 * according to mMode and clamped at zero before drawing. Button captions and the temperature
 * switch hold the on/off state of heating, acquisition and temperature listening.
 */
package com.brirotec.fluorescence.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.brirotec.fluorescence.R;
import com.brirotec.fluorescence.ble.fluorescence.FluorescenceDevice;
import com.brirotec.fluorescence.ble.fluorescence.FluorescenceMatrix;
import com.brirotec.fluorescence.util.StringUtils;
import com.brirotec.fluorescence.view.ChartsMarkerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图表显示
 */
public class ChartsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Intent中传递蓝牙设备的键
     */
    public static final String KEY_DATA = "device";
    /**
     * 温度测试和荧光检测图表
     **/
    private LineChart mLcvTemp, mLcvLight1, mLcvLight2;
    /**
     * 环境温度显示
     **/
    private TextView mTvEnvTemp;
    /**
     * Latest test temperature as text; it is updated only when the temperature chart already held
     * data before the current message.
     */
    private TextView mTvCurrentTemp;
    /**
     * 荧光检测结果显示
     **/
    private TextView mTvCurrentLight1_520, mTvCurrentLight1_610, mTvCurrentLight2_520, mTvCurrentLight2_610;

    /**
     * 温度测试图线
     **/
    private LineData mTempData;

    /**
     * 荧光检测ChannelA图线
     **/
    private LineData mLight1data;

    /**
     * 荧光检测ChannelB图线
     **/
    private LineData mLight2data;

    /**
     * 要连接的蓝牙设备，通过Intent获取
     **/
    private BleDevice bleDevice;

    /**
     * 电量显示图标
     **/
    private MenuItem mPowerMenuItem;

    /**
     * 测试工作模式
     **/
    private byte mMode = 0;
    /**
     * 是否正在校准
     **/
    private boolean isCalibration = false;
    /**
     * Number of consecutive light samples within filterMax of the calibration reference; it is
     * reset to 0 when calibration starts or when a sample falls outside the tolerance.
     */
    private int stableCount = 0;
    /**
     * Per-channel tolerance, in the units of the smoothed readings, that calibration compares
     * against; the calibration dialog shows and replaces it.
     */
    private int filterMax = 1500;

    /**
     * 消息类型
     **/
    private static final int TEMP_TEST = 0;
    /**
     * TEMP_TEST (0) and TEMP_ENV (1) equal the third byte of a temperature notification, which
     * mTempBleNotifyCallback posts as the message code unchanged, so these values must keep
     * matching the device frame.
     */
    private static final int TEMP_ENV = 1;
    private static final int LIGHT = 2;
    /**
     * Sent once by the startup timer; both draw paths handle it and build empty charts without
     * starting their clocks.
     */
    private static final int INIT_CHART = -1;
    /**
     * 当前电量
     **/
    private int mPower = 0;
    /**
     * Start times of the temperature and light x axes in ms. 0 means no real sample yet, so the
     * next one clears the chart and starts the clock; -1 is a clear request set by the clear
     * button or menu item.
     */
    private long mTempTime = 0;
    private long lightTime = 0;
    /**
     * When true, the next light frame is dropped before filtering and the flag is cleared.
     */
    private boolean isSetChange;
    /**
     * 校准区
     **/
    private long baseA = 0, baseB = 0, baseC = 0, baseD = 0;
    /**
     * 校准参考值
     **/
    private long calibrationA = 0, calibrationB = 0, calibrationC = 0, calibrationD = 0;
    /**
     * 滤波队列
     **/
    private ArrayList<Integer> filterLight1A;
    /**
     * The four lists are filled and trimmed together, so they stay the same length; they are
     * created only when a hardware scan starts.
     */
    private ArrayList<Integer> filterLight1B;
    private ArrayList<Integer> filterLight2A;
    private ArrayList<Integer> filterLight2B;
    /**
     * LED currents shown as defaults in the current dialog; they are replaced when the dialog is
     * confirmed and again from the echoed frame on a successful write.
     */
    private int mElectric1 = 20, mElectric2 = 20;
    /**
     * Moving-average window in frames used by filter; with 1, each value passes through unchanged.
     */
    private int mLength = 1;
    /**
     * 保温参数
     **/
    private byte mWarm;

    /**
     * High/low byte pairs of scale, integral and differential last read from or written to the
     * device. They are resent unchanged when only the target temperature is set.
     */
    private byte mScaleA;
    private byte mScaleB;
    private byte mIntegralA;
    private byte mIntegralB;
    private byte mDifferentialA;
    private byte mDifferentialB;

    /**
     * 采集和加热开关控制按钮
     **/
    private Button mBtLight, mBtWarm;
    /**
     * 温度测试图线目标温度
     **/
    private TextView mTvTargetTemp;
    /**
     * 温度监听开关
     **/
    private Switch mSwTempNotify;
    /**
     * 错误提示显示
     **/
    private Handler mErrorHandler = new Handler() {
        // The message carries no data; it only lets the light notification path raise a toast on
        // this handler's thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(ChartsActivity.this, "数据出错,请重新开始采集", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * 处理数据和绘制图线
     **/
    private Handler mDataDealHandler = new Handler() {
        // Created with the no-argument Handler constructor while the activity is built, so every
        // message runs on the activity's thread and all chart and label updates are serialized
        // there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // INIT_CHART matches both this branch and the light branch below, so one message
            // prepares all three charts.
            if (msg.what == TEMP_TEST || msg.what == INIT_CHART) {
                drawTempTestChart(msg);
            }
            if (msg.what == TEMP_ENV) {
                // mTempBleNotifyCallback boxes a Float into obj for both temperature codes.
                float temp = (float) msg.obj;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                mTvEnvTemp.setText(decimalFormat.format(temp) + "°C");
            }
            if (msg.what == LIGHT || msg.what == INIT_CHART) {
                drawLightChart(msg);
            }
        }
    };

    /**
     * 接收设备电量通知
     **/
    BleNotifyCallback mPowerBleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            // A read with no callback is requested once the subscription is active; this class
            // takes power values only from onCharacteristicChanged.
            FluorescenceDevice.readPower(bleDevice, null);
        }

        @Override
        public void onNotifyFailure(final BleException exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Byte 0 is the battery percentage and byte 1 the charging state. With state 0x00 the
            // icon steps at 75, 50, 25 and above 0, so 60 gives icon_power_4 and 0 gives
            // icon_power_1; state 0x01 shows the charge icon and any other state the full icon.
            // mPower is what the power menu item reports.
            mPower = data[0];
            if (data[1] == 0x00) {
                if (data[0] >= 75) {
                    mPowerMenuItem.setIcon(R.drawable.icon_power_5);
                } else if (data[0] >= 50) {
                    mPowerMenuItem.setIcon(R.drawable.icon_power_4);
                } else if (data[0] >= 25) {
                    mPowerMenuItem.setIcon(R.drawable.icon_power_3);
                } else if (data[0] > 0) {
                    mPowerMenuItem.setIcon(R.drawable.icon_power_2);
                } else {
                    mPowerMenuItem.setIcon(R.drawable.icon_power_1);
                }
            } else if (data[1] == 0x01) {
                mPowerMenuItem.setIcon(R.drawable.icon_charge);
            } else {
                mPowerMenuItem.setIcon(R.drawable.icon_power_5);
            }
        }
    };

    /**
     * 读取加热参数回调
     **/
    BleReadCallback mSetWarmBleReadCallback = new BleReadCallback() {
        @Override
        public void onReadSuccess(final byte[] data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Frame layout is byte 0 target temperature, then high/low pairs of scale,
                    // integral and differential. The fields are set on the UI thread, where
                    // ibWarmSettingClick reads them to build its frame.
                    mWarm = data[0];
                    mScaleA = data[1];
                    mScaleB = data[2];
                    mIntegralA = data[3];
                    mIntegralB = data[4];
                    mDifferentialA = data[5];
                    mDifferentialB = data[6];
                    mTvTargetTemp.setText(mWarm + "°C");
                }
            });

        }

        @Override
        public void onReadFailure(final BleException exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChartsActivity.this, "加热异常，请检查设备", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    BleWriteCallback mRegisterBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // After a register frame is written, the register is read back and the reply shown as
            // hex; this happens for both the write and the read button.
            FluorescenceDevice.readRegister(bleDevice, mRegisterBleReadCallback);
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    BleReadCallback mRegisterBleReadCallback = new BleReadCallback() {
        @Override
        public void onReadSuccess(final byte[] data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only shows the raw reply bytes as a hex string; no field is updated.
                    Toast.makeText(ChartsActivity.this, StringUtils.byte2HexStr(data), Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void onReadFailure(final BleException exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * 设置加热参数
     **/
    BleWriteCallback mSetWarmBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] data) {
            // data is the frame just written, laid out as the read frame, so it is kept the same
            // way: ibWarmSettingClick then resends what was last written.
            mSetWarmBleReadCallback.onReadSuccess(data);
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * 打开加热回调
     **/
    BleWriteCallback mOpenWarmBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // The caption switches to the stop state, then the target temperature is read back
            // into mWarm and its label, and the temperature switch is turned on if it is off.
            // Checking it runs onCheckedChanged, which subscribes to temperature notifications.
            mBtWarm.setText("停止");
            FluorescenceDevice.readWarmValue(bleDevice, new BleReadCallback() {
                @Override
                public void onReadSuccess(final byte[] data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWarm = data[0];
                            mTvTargetTemp.setText(mWarm + "°C");
                            if (!mSwTempNotify.isChecked()) {
                                mSwTempNotify.setChecked(true);
                            }
                        }
                    });
                }

                @Override
                public void onReadFailure(final BleException exception) {
                    Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 停止加热回调
     **/
    BleWriteCallback mCloseBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // Only the caption changes; temperature listening stays as it is.
            mBtWarm.setText("加热");
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 设置工作模式回调
     **/
    BleWriteCallback mSetAcqModeBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // The mode is taken from the frame just written, so lightDataDealAndDraw switches
            // channels only after the device has accepted the write.
            mMode = justWrite[0];
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 设置电流回调
     **/
    BleWriteCallback mSetElectricBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // Rebuilds each 16-bit current from its big-endian byte pair. For 300 the frame holds
            // 0x01, 0x2C: 1 << 8 is 256, OR 44 gives 300. The low byte is masked with 0xFF so it
            // does not sign-extend; the high byte is used as a signed byte.
            mElectric1 = justWrite[0];
            mElectric1 = mElectric1 << 8;
            mElectric1 = mElectric1 | (justWrite[1] & 0xFF);
            mElectric2 = justWrite[2];
            mElectric2 = mElectric2 << 8;
            mElectric2 = mElectric2 | (justWrite[3] & 0xFF);
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 接收设备温度通知
     **/
    BleNotifyCallback mTempBleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            // The subscription alone does not start the data: once it is active, a command is
            // written so the device begins sending temperatures.
            FluorescenceDevice.openTempListen(bleDevice, mOpenTempListenBleWriteCallback);
        }

        @Override
        public void onNotifyFailure(final BleException exception) {
            Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // tempDataDeal converts the frame to degrees. Byte 2 becomes the message code, so 0
            // plots the value on the test chart and 1 writes it to the ambient label.
            float temp = FluorescenceMatrix.tempDataDeal(data);
            Message msg = mDataDealHandler.obtainMessage();
            msg.obj = temp;
            msg.what = data[2];
            mDataDealHandler.sendMessage(msg);
        }
    };

    BleWriteCallback mOpenTempListenBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {

        }

        @Override
        public void onWriteFailure(final BleException exception) {
            // Turning the switch back off runs onCheckedChanged, which writes the close-listen
            // command.
            mSwTempNotify.setChecked(false);
            Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
        }
    };

    BleWriteCallback mCloseTempListenBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // The subscription is dropped only after the device has accepted the stop command, and
            // a heating caption of 停止 is reset to 加热.
            FluorescenceDevice.closeTempNotifi(bleDevice);
            if (mBtWarm.getText().toString().equals("停止")) {
                mBtWarm.setText("加热");
            }
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            // Re-checking the switch runs onCheckedChanged with true, which subscribes to
            // temperature notifications again.
            mSwTempNotify.setChecked(true);
            Toast.makeText(ChartsActivity.this, "蓝牙异常，请检查蓝牙连接", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 点击加热后，开启温度检测通知
     **/
    BleWriteCallback mOpenTempListenAndWarmBleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            // One command started both listening and heating, so only the caption and switch
            // change; checking the switch runs onCheckedChanged, which subscribes to temperature
            // notifications.
            mBtWarm.setText("停止");
            mSwTempNotify.setChecked(true);
        }

        @Override
        public void onWriteFailure(final BleException exception) {
        }
    };

    private void lightDataDealAndDraw(byte[] bytes) {
        // Processes one light notification: lightDataDeal yields four values, indices 0 and 1 for
        // the first chart's 520 and 610 lines and 2 and 3 for the second chart's. They are
        // smoothed, passed to calibration while it runs, offset by the baselines and clamped
        // before being posted as a LIGHT message. The copy into long[] lets the subtraction go
        // below zero before the clamp.
        int[] lightData = FluorescenceMatrix.lightDataDeal(bytes);
        long[] data = new long[]{lightData[0], lightData[1], lightData[2], lightData[3]};
        if (isSetChange) {
            // A skipped frame is not added to the filter lists and does not count toward
            // calibration.
            isSetChange = false;
            return;
        }
        // A warning toast is raised when both values of either pair reach 16770000, but the frame
        // is still processed and drawn.
        if ((data[0] >= 16770000 && data[1] >= 16770000) || (data[2] >= 16770000 && data[3] >= 16770000)) {
            mErrorHandler.obtainMessage().sendToTarget();
        }
        filter(data);
        // Calibration sees smoothed values before any baseline is subtracted, so the baselines it
        // sets are absolute readings.
        if (isCalibration) {
            calibration(data);
        }
        // Mode 0 enables both pairs, 1 only indices 0 and 1, 2 only indices 2 and 3; a disabled
        // pair is drawn as 0. With baseA 5200, a reading of 5000 becomes -200 and is clamped to 0
        // below.
        if (mMode == 0 || mMode == 1) {
            data[0] = data[0] - baseA;
            data[1] = data[1] - baseB;
        } else {
            data[0] = 0;
            data[1] = 0;
        }
        if (mMode == 0 || mMode == 2) {
            data[2] = data[2] - baseC;
            data[3] = data[3] - baseD;
        } else {
            data[2] = 0;
            data[3] = 0;
        }
        for (int i = 0; i < 4; i++) {
            if (data[i] < 0) {
                data[i] = 0;
            }
        }

        // Drawing is handed to mDataDealHandler instead of being done in the notification
        // callback.
        Message msg = mDataDealHandler.obtainMessage();
        msg.what = LIGHT;
        msg.obj = data;
        mDataDealHandler.sendMessage(msg);
    }

    /**
     * 绘制荧光检测图线
     **/
    private void drawLightChart(Message msg) {
        // INIT_CHART draws zeros; any other message carries the four processed values in obj.
        long[] data;
        if (msg.what == INIT_CHART) {
            data = new long[]{0, 0, 0, 0};
        } else {
            data = (long[]) msg.obj;
        }
        // A first real sample (lightTime 0) or a clear request (-1) discards both charts' data so
        // it is rebuilt below; INIT_CHART never discards. Because mLight1data and mLight2data
        // become null here, the value labels are not updated for that sample.
        if ((lightTime == 0 || lightTime == -1) && msg.what != INIT_CHART) {
            mLcvLight1.setData(null);
            mLcvLight2.setData(null);
            mLight1data = null;
            mLight2data = null;
        }
        if (mLight1data != null) {
            mTvCurrentLight1_520.setText(data[0] + "");
            mTvCurrentLight1_610.setText(data[1] + "");
        }
        if (mLight2data != null) {
            mTvCurrentLight2_520.setText(data[2] + "");
            mTvCurrentLight2_610.setText(data[3] + "");
        }
        // A fresh LineData has no sets, so both are added: index 0 for 520 and index 1 for 610,
        // which the addEntry calls below rely on.
        if (mLcvLight1.getData() == null) {
            mLcvLight1.setDrawGridBackground(false);
            mLcvLight1.getDescription().setEnabled(false);
            mLcvLight1.setData(new LineData());
            mLight1data = mLcvLight1.getData();
            ILineDataSet set1 = mLight1data.getDataSetByIndex(0);
            ILineDataSet set2 = mLight1data.getDataSetByIndex(1);
            mLcvLight1.invalidate();
            if (set1 == null) {
                set1 = createSet(Color.rgb(34, 139, 34), "520");
                mLight1data.addDataSet(set1);
            }
            if (set2 == null) {
                set2 = createSet(Color.rgb(255, 140, 0), "610");
                mLight1data.addDataSet(set2);
            }
        }

        if (mLcvLight2.getData() == null) {
            mLcvLight2.setDrawGridBackground(false);
            mLcvLight2.getDescription().setEnabled(false);
            mLcvLight2.setData(new LineData());
            mLight2data = mLcvLight2.getData();

            ILineDataSet set1 = mLight2data.getDataSetByIndex(0);
            ILineDataSet set2 = mLight2data.getDataSetByIndex(1);
            mLcvLight2.invalidate();
            if (set1 == null) {
                set1 = createSet(Color.rgb(34, 139, 34), "520");
                mLight2data.addDataSet(set1);
            }
            if (set2 == null) {
                set2 = createSet(Color.rgb(255, 140, 0), "610");
                mLight2data.addDataSet(set2);
            }
        }

        // The clock starts with the first real sample. A clear request turns -1 into 0 instead, so
        // the next real sample resets the charts again and starts the clock then; an INIT_CHART
        // point is likewise discarded by that first sample.
        if (lightTime == 0 && msg.what != INIT_CHART) {
            lightTime = System.currentTimeMillis();
        }
        if (lightTime == -1) {
            lightTime = 0;
        }
        // x is seconds since lightTime: a sample 2500 ms after the clock started is plotted at
        // 2.5.
        mLight1data.addEntry(new Entry((System.currentTimeMillis() - lightTime) / 1000f, data[0]), 0);
        mLight1data.addEntry(new Entry((System.currentTimeMillis() - lightTime) / 1000f, data[1]), 1);
        mLight1data.notifyDataChanged();
        mLight2data.addEntry(new Entry((System.currentTimeMillis() - lightTime) / 1000f, data[2]), 0);
        mLight2data.addEntry(new Entry((System.currentTimeMillis() - lightTime) / 1000f, data[3]), 1);
        mLight2data.notifyDataChanged();

        mLcvLight1.notifyDataSetChanged();
        // Zooming in stops at 6 x units, that is 6 seconds of data in view.
        mLcvLight1.setVisibleXRangeMinimum(6);
        mLcvLight1.invalidate();
        mLcvLight2.notifyDataSetChanged();
        mLcvLight2.setVisibleXRangeMinimum(6);
        mLcvLight2.invalidate();
    }

    /**
     * 绘制温度测试图线
     **/
    private void drawTempTestChart(Message msg) {
        float temp;
        // Follows the scheme of drawLightChart with one set on mLcvTemp and mTempTime as its
        // clock; here INIT_CHART also passes the reset check, which has no effect since the chart
        // has no data yet.
        if (msg.what == INIT_CHART) {
            temp = 0;
        } else {
            temp = (float) msg.obj;
        }

        if (mTempTime == 0 || mTempTime == -1) {
            mLcvTemp.setData(null);
            mTempData = null;
        }
        // Skipped right after a reset, so the label keeps its old text for the sample that
        // restarts the chart.
        if (mTempData != null) {
            mTvCurrentTemp.setText(temp + "°C");
        }
        // One empty set at index 0 is created, which addEntry below writes to.
        if (mLcvTemp.getData() == null) {
            mLcvTemp.setDrawGridBackground(false);
            mLcvTemp.getDescription().setEnabled(false);
            mLcvTemp.setData(new LineData());
            mTempData = mLcvTemp.getData();
            ILineDataSet tempSet = mTempData.getDataSetByIndex(0);
            mLcvTemp.invalidate();
            if (tempSet == null) {
                tempSet = createSet(Color.rgb(240, 99, 99), "温度");
                mTempData.addDataSet(tempSet);
            }
        }

        // As in drawLightChart, the clock starts with the first real sample and a clear request
        // only returns it to 0 for the next one.
        if (mTempTime == 0 && msg.what != INIT_CHART) {
            mTempTime = System.currentTimeMillis();
        }
        if (mTempTime == -1) {
            mTempTime = 0;
        }
        // x is seconds since mTempTime and y the temperature in degrees.
        mTempData.addEntry(new Entry((System.currentTimeMillis() - mTempTime) / 1000f, temp), 0);
        mTempData.notifyDataChanged();

        mLcvTemp.notifyDataSetChanged();
        mLcvTemp.setVisibleXRangeMinimum(6);
        mLcvTemp.invalidate();
    }

    /**
     * 动态创建折线样式
     **/
    private LineDataSet createSet(int color, String label) {
        // The set starts with no entries and is drawn against the left axis, the only one enabled;
        // values and point circles are hidden so only the line shows.
        LineDataSet set = new LineDataSet(null, label);
        set.setLineWidth(1.5f);
        set.setColor(color);
        set.setHighLightColor(Color.BLACK);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setValueTextSize(10f);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        return set;
    }

    /**
     * 设置基准点
     **/
    private void calibration(long[] data) {
        // Stability check. The sample seen while stableCount is 0 becomes the reference. Each sample
        // whose four values all lie strictly within filterMax of it adds to the count. Any other
        // sample resets the count, and the next sample becomes the new reference.
        if (stableCount == 0) {
            calibrationA = data[0];
            calibrationB = data[1];
            calibrationC = data[2];
            calibrationD = data[3];
        }
        if (Math.abs(calibrationA - data[0]) < filterMax
                && Math.abs(calibrationB - data[1]) < filterMax
                && Math.abs(calibrationC - data[2]) < filterMax
                && Math.abs(calibrationD - data[3]) < filterMax) {
            stableCount++;
        } else {
            stableCount = 0;
        }
        // The reference sample counts itself because its difference is 0, so 11 consecutive stable
        // samples are needed: the reference plus ten more gives stableCount 11. Only baselines of
        // channels enabled in mMode are then replaced; the others keep their earlier values.
        if (stableCount > 10) {
            if (mMode == 0 || mMode == 1) {
                baseA = calibrationA;
                baseB = calibrationB;
            }
            if (mMode == 0 || mMode == 2) {
                baseC = calibrationC;
                baseD = calibrationD;
            }
            // Clearing the flag ends calibration, so lightDataDealAndDraw stops calling this
            // method; the toast goes through runOnUiThread because this runs from the light
            // notification callback.
            isCalibration = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChartsActivity.this, "校准完成", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 滤波
     **/
    private void filter(long[] data) {
        // Pushes the newest value of each channel, drops the oldest until each list holds at most
        // mLength values, then replaces each value with the integer mean of its list. With mLength
        // 3 and values 100, 110, 121 the sum 331 divided by 3 gives 110. After mLength is lowered,
        // the loop trims several old values at once.
        filterLight1A.add((int) data[0]);
        filterLight1B.add((int) data[1]);
        filterLight2A.add((int) data[2]);
        filterLight2B.add((int) data[3]);
        while (filterLight1A.size() > mLength) {
            filterLight1A.remove(0);
            filterLight1B.remove(0);
            filterLight2A.remove(0);
            filterLight2B.remove(0);
        }

        // The sum is a long so several large ints cannot overflow it; the division truncates.
        long sum = 0;
        for (Integer integer : filterLight1A) {
            sum += integer;
        }
        data[0] = sum / filterLight1A.size();
        sum = 0;
        for (Integer integer : filterLight1B) {
            sum += integer;
        }
        data[1] = sum / filterLight1B.size();
        sum = 0;
        for (Integer integer : filterLight2A) {
            sum += integer;
        }
        data[2] = sum / filterLight2A.size();
        sum = 0;
        for (Integer integer : filterLight2B) {
            sum += integer;
        }
        data[3] = sum / filterLight2B.size();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        // initData runs first so bleDevice is set before initView schedules the warm-parameter
        // read.
        initData();
        initView();
    }

    private void initData() {
        // The device comes as a Parcelable under KEY_DATA; power notifications are subscribed
        // right away so the battery icon starts updating.
        bleDevice = getIntent().getParcelableExtra(KEY_DATA);
        if (bleDevice == null) {
            finish();
        }
        FluorescenceDevice.openPowerNotifi(bleDevice, mPowerBleNotifyCallback);
    }

    public void initView() {
        mLcvTemp = findViewById(R.id.lcvTemp);
        mLcvLight1 = findViewById(R.id.lcvLight1);
        mLcvLight2 = findViewById(R.id.lcvLight2);
        mTvCurrentTemp = findViewById(R.id.tvCurrentTemp);
        mTvCurrentLight1_520 = findViewById(R.id.tvCurrentLigth1_520);
        mTvCurrentLight1_610 = findViewById(R.id.tvCurrentLigth1_610);
        mTvCurrentLight2_520 = findViewById(R.id.tvCurrentLight2_520);
        mTvCurrentLight2_610 = findViewById(R.id.tvCurrentLight2_610);
        findViewById(R.id.ibWarmSetting).setOnClickListener(this);
        findViewById(R.id.ibTempClear).setOnClickListener(this);
        findViewById(R.id.ibLightClear).setOnClickListener(this);
        findViewById(R.id.ibLightSetting).setOnClickListener(this);
        findViewById(R.id.ibMaSetting).setOnClickListener(this);
        mTvEnvTemp = findViewById(R.id.tvEnvTemp);
        mTvTargetTemp = findViewById(R.id.tvTargetTemp);
        mSwTempNotify = findViewById(R.id.swTempNotifi);
        mSwTempNotify.setOnCheckedChangeListener(this);
        mBtLight = findViewById(R.id.btLight);
        mBtWarm = findViewById(R.id.btWarm);
        mBtLight.setOnClickListener(this);
        mBtWarm.setOnClickListener(this);

        initLcvTemp();
        initLcvLight1();
        initLcvLight2();
        // 延迟初始化图表并读取加热参数
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so chart setup is posted to mDataDealHandler; the
                // read result lands in mSetWarmBleReadCallback, which fills the warm fields and
                // the target label.
                mDataDealHandler.sendEmptyMessage(INIT_CHART);
                FluorescenceDevice.readWarmValue(bleDevice, mSetWarmBleReadCallback);
            }
        }, 500);

        // Tapping either wavelength label opens the wavelength dialog for that label.
        findViewById(R.id.tv_emission_wavelength_1).setOnClickListener(this);
        findViewById(R.id.tv_emission_wavelength_2).setOnClickListener(this);
    }

    private void initLcvLight1() {
        // x labels show seconds with one decimal, the right axis is off and a marker named 光度
        // shows the tapped value.
        YAxis yl = mLcvLight1.getAxisLeft();
        XAxis xAxis = mLcvLight1.getXAxis();
        yl.setTextSize(12);
        xAxis.setTextSize(12);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                return decimalFormat.format(value) + "s";
            }
        });
        mLcvLight1.getAxisRight().setEnabled(false);
        mLcvLight1.setDoubleTapToZoomEnabled(false);
        ChartsMarkerView mvLight1 = new ChartsMarkerView(this, R.layout.custom_marker_view, "光度");
        mvLight1.setChartView(mLcvLight1); // For bounds control
        mLcvLight1.setMarker(mvLight1); // Set the marker to the chart
        mLcvLight1.setScaleEnabled(true);
    }

    private void initLcvLight2() {
        // Same setup as initLcvLight1, for the second channel chart.
        YAxis yl = mLcvLight2.getAxisLeft();
        XAxis xAxis = mLcvLight2.getXAxis();
        yl.setTextSize(12);
        xAxis.setTextSize(12);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                return decimalFormat.format(value) + "s";
            }
        });
        mLcvLight2.getAxisRight().setEnabled(false);
        ChartsMarkerView mvLight2 = new ChartsMarkerView(this, R.layout.custom_marker_view, "光度");
        mvLight2.setChartView(mLcvLight2); // For bounds control
        mLcvLight2.setMarker(mvLight2); // Set the marker to the chart
        mLcvLight2.setScaleEnabled(true);
        mLcvLight2.setDoubleTapToZoomEnabled(false);
    }

    private void initLcvTemp() {
        // y labels show degrees with two decimals, x labels seconds with one decimal, the right
        // axis and description are off and a temperature marker shows the tapped value.
        YAxis yl = mLcvTemp.getAxisLeft();
        XAxis xAxis = mLcvTemp.getXAxis();
        yl.setTextSize(12);
        xAxis.setTextSize(12);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        yl.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                return decimalFormat.format(value) + "°C";
            }
        });
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                return decimalFormat.format(value) + "s";
            }
        });
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mLcvTemp.setDoubleTapToZoomEnabled(false);
        mLcvTemp.getAxisRight().setEnabled(false);
        mLcvTemp.getDescription().setEnabled(false);
        mLcvTemp.setScaleEnabled(true);
        ChartsMarkerView mvTemp = new ChartsMarkerView(this, R.layout.custom_marker_view, "温度(°C)");
        mvTemp.setChartView(mLcvTemp); // For bounds control
        mLcvTemp.setMarker(mvTemp); // Set the marker to the chart
        mLcvTemp.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_draw, menu);
        // The power item must be the first entry of menu_draw, because mPowerBleNotifyCallback
        // changes the icon of whatever item is at index 0.
        mPowerMenuItem = menu.getItem(0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itPower:
                // The toast reports the cached mPower from the last power notification; the read
                // started here has no callback, so its result can only show on a later tap.
                FluorescenceDevice.readPower(bleDevice, null);
                Toast.makeText(this, "电量：" + mPower + "%", Toast.LENGTH_SHORT).show();
                break;
            case R.id.itCalibration:
                itCalibrationClick();
                break;
            case R.id.itSwitch:
                itSwitchClick();
                break;
            case R.id.itElectric:
                itElectricClick();
                break;
            case R.id.itSmooth:
                itSmoothClick();
                break;
            case R.id.itRegister:
                itRegisterClick();
                break;
            case R.id.itWarmSetting:
                itWarmSettingClick();
                break;
            case R.id.itClearLightData:
                // -1 asks drawLightChart to discard the lines; the zero sample sent with it is
                // what triggers the discard.
                lightTime = -1;
                Message lightMsg = mDataDealHandler.obtainMessage();
                lightMsg.what = LIGHT;
                lightMsg.obj = new long[]{0, 0, 0, 0};
                mDataDealHandler.sendMessage(lightMsg);
                break;
            case R.id.itClearTempData:
                // Same clear request for the temperature chart, triggered by a zero temperature
                // sample.
                mTempTime = -1;
                Message tempMsg = mDataDealHandler.obtainMessage();
                tempMsg.what = TEMP_TEST;
                tempMsg.obj = 0.0f;
                mDataDealHandler.sendMessage(tempMsg);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 保温设置选项
     **/
    private void itWarmSettingClick() {
        AlertDialog.Builder warmSettingDialog = new AlertDialog.Builder(this, R.style.AlertDialog);
        View warmSettingView = LayoutInflater.from(this).inflate(R.layout.dialog_warm_setting, null);
        final EditText etTemp = warmSettingView.findViewById(R.id.etTemp);
        final EditText etScle = warmSettingView.findViewById(R.id.etScle);
        final EditText etInteg = warmSettingView.findViewById(R.id.etInteg);
        final EditText etDiff = warmSettingView.findViewById(R.id.etDiff);
        warmSettingDialog.setView(warmSettingView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String temp = etTemp.getText().toString();
                String scle = etScle.getText().toString();
                String integ = etInteg.getText().toString();
                String diff = etDiff.getText().toString();
                // Each empty field counts as 0.
                if (temp.isEmpty()) {
                    temp = "0";
                }
                int warm = Integer.valueOf(temp);
                if (scle.isEmpty()) {
                    scle = "0";
                }
                int scale = Integer.valueOf(scle);
                if (integ.isEmpty()) {
                    integ = "0";
                }
                int integral = Integer.valueOf(integ);
                if (diff.isEmpty()) {
                    diff = "0";
                }
                int differential = Integer.valueOf(diff);
                // The frame is the target's low byte, then scale, integral and differential, each
                // high byte first; scale 1000 becomes 0x03, 0xE8. Bits above 16 are lost in the
                // casts. A successful write stores the frame through mSetWarmBleWriteCallback.
                FluorescenceDevice.setWarm(bleDevice, new byte[]{(byte) (warm & 0xFF), (byte) (scale >> 8), (byte) (scale & 0xFF),
                        (byte) (integral >> 8), (byte) (integral & 0xFF), (byte) (differential >> 8), (byte) (differential & 0xFF)}, mSetWarmBleWriteCallback);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 读写寄存器
     **/
    private void itRegisterClick() {
        // Both buttons send the same five-byte frame and differ only in byte 0: 0 from the write
        // button, 1 from the read button. Address and data go out as big-endian 16-bit pairs, so
        // address 300 becomes 0x01, 0x2C. The buttons sit in the custom view, so the dialog stays
        // open between commands.
        AlertDialog.Builder registerDialog = new AlertDialog.Builder(this, R.style.AlertDialog);
        final View registerView = LayoutInflater.from(this).inflate(R.layout.dialog_register, null);
        final EditText etAddress = registerView.findViewById(R.id.etAddress);
        final EditText etData = registerView.findViewById(R.id.etData);
        registerView.findViewById(R.id.btWrite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String saddress = etAddress.getText().toString();
                // Empty address or data fields count as 0.
                if (saddress.isEmpty()) {
                    saddress = "0";
                }
                int address = Integer.valueOf(saddress);
                String sdata = etData.getText().toString();
                if (sdata.isEmpty()) {
                    sdata = "0";
                }
                int data = Integer.valueOf(sdata);
                byte addressHigh = (byte) (address >> 8);
                byte addressLow = (byte) address;
                FluorescenceDevice.writeRegister(bleDevice, new byte[]{0, addressHigh, addressLow, (byte) (data >> 8), (byte) data}, mRegisterBleWriteCallback);
            }
        });
        registerView.findViewById(R.id.btRead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String saddress = etAddress.getText().toString();
                if (saddress.isEmpty()) {
                    saddress = "0";
                }
                int address = Integer.valueOf(saddress);
                String sdata = etData.getText().toString();
                if (sdata.isEmpty()) {
                    sdata = "0";
                }
                int data = Integer.valueOf(sdata);
                byte addressHigh = (byte) (address >> 8);
                byte addressLow = (byte) address;
                FluorescenceDevice.writeRegister(bleDevice, new byte[]{1, addressHigh, addressLow, (byte) (data >> 8), (byte) data}, mRegisterBleWriteCallback);
            }
        });
        registerDialog.setView(registerView).show();
    }

    /**
     * 点击设置滤波参数弹出滤波参数对话框
     **/
    private void itSmoothClick() {
        AlertDialog.Builder setLengthDialog = new AlertDialog.Builder(this, R.style.AlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_length, null);
        final EditText etSetFilterMax = view.findViewById(R.id.etSetFilterMax);
        etSetFilterMax.setText(mLength + "");
        setLengthDialog.setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The new window size takes effect on the next frame, when filter() trims the
                // lists to it. An empty field keeps the current size, and a size below 1 means
                // no smoothing.
                String length = etSetFilterMax.getText().toString();
                if (length.isEmpty()) {
                    length = mLength + "";
                }
                mLength = Math.max(1, Integer.valueOf(length));
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 点击开始校准
     **/
    private void itCalibrationClick() {
        AlertDialog.Builder setFilterDialog = new AlertDialog.Builder(ChartsActivity.this, R.style.AlertDialog);
        View view = LayoutInflater.from(ChartsActivity.this).inflate(R.layout.dialog_set_filter, null);
        final EditText etSetFilterMax = view.findViewById(R.id.etSetFilterMax);
        etSetFilterMax.setText(filterMax + "");
        setFilterDialog.setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The count is reset so the next processed sample becomes the new reference;
                // isCalibration is set only after filterMax holds the new tolerance.
                stableCount = 0;
                // An empty field keeps the current tolerance.
                String max = etSetFilterMax.getText().toString();
                if (max.isEmpty()) {
                    max = filterMax + "";
                }
                filterMax = Integer.valueOf(max);
                Toast.makeText(ChartsActivity.this, "正在校准,请稍候...", Toast.LENGTH_SHORT).show();
                isCalibration = true;
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 点击电流配置
     **/
    private void itElectricClick() {
        AlertDialog.Builder electricDialog = new AlertDialog.Builder(this, R.style.AlertDialog);
        final View electricView = LayoutInflater.from(this).inflate(R.layout.dialog_electric, null);
        final EditText etElec1 = electricView.findViewById(R.id.et_LED1_Current);
        final EditText etElec2 = electricView.findViewById(R.id.et_LED2_Current);
        // The fields start from the last currents kept in mElectric1 and mElectric2.
        etElec1.setText(mElectric1 + "");
        etElec2.setText(mElectric2 + "");
        electricDialog.setView(electricView).setTitle("电流配置").setNegativeButton("取消", null).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String s1 = etElec1.getText().toString().trim();
                String s2 = etElec2.getText().toString().trim();
                // An empty field keeps that LED's current.
                if (s1.isEmpty()) {
                    s1 = mElectric1 + "";
                }
                if (s2.isEmpty()) {
                    s2 = mElectric2 + "";
                }
                // The fields change before the write, and the success callback sets them again
                // from the echoed frame. Each current goes out big-endian, so 20 is sent as 0x00,
                // 0x14.
                mElectric1 = Integer.valueOf(s1);
                mElectric2 = Integer.valueOf(s2);
                FluorescenceDevice.setElectric(bleDevice, new byte[]{(byte) (mElectric1 >> 8), (byte) mElectric1,
                        (byte) (mElectric2 >> 8), (byte) mElectric2}, mSetElectricBleWriteCallback);
            }
        }).show();
    }

    /**
     * 点击设置工作模式
     **/
    private void itSwitchClick() {
        AlertDialog.Builder switchDialog = new AlertDialog.Builder(this, R.style.AlertDialog);
        View switchView = LayoutInflater.from(this).inflate(R.layout.dialog_switch, null);
        final Switch cbMode1 = switchView.findViewById(R.id.cbMode1);
        final Switch cbMode2 = switchView.findViewById(R.id.cbMode2);
        // Mode 0 shows both switches on, 1 only the first, 2 only the second; any other value
        // leaves the layout's defaults.
        switch (mMode) {
            case 0:
                cbMode1.setChecked(true);
                cbMode2.setChecked(true);
                break;
            case 1:
                cbMode1.setChecked(true);
                cbMode2.setChecked(false);
                break;
            case 2:
                cbMode1.setChecked(false);
                cbMode2.setChecked(true);
                break;
            default:
                break;
        }
        switchDialog.setView(switchView).setTitle("激发光开关").setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With neither switch on, mode stays 0, the same code as both on. mMode
                        // itself changes only when the write succeeds.
                        byte mode = 0;
                        if (cbMode1.isChecked() && cbMode2.isChecked()) {
                            mode = 0;
                        } else if (cbMode1.isChecked()) {
                            mode = 1;
                        } else if (cbMode2.isChecked()) {
                            mode = 2;
                        }
                        FluorescenceDevice.setAcqMode(bleDevice, new byte[]{mode}, mSetAcqModeBleWriteCallback);
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLightClear:
                // Same clear request as the light-clear menu item.
                lightTime = -1;
                Message lightMsg = mDataDealHandler.obtainMessage();
                lightMsg.what = LIGHT;
                lightMsg.obj = new long[]{0, 0, 0, 0};
                mDataDealHandler.sendMessage(lightMsg);
                break;
            case R.id.ibMaSetting:
                itElectricClick();
                break;
            case R.id.ibLightSetting:
                itSwitchClick();
                break;
            case R.id.btLight:
                btLightClick();
                break;
            case R.id.tv_emission_wavelength_1:
                wavelengthSettingClick(R.id.tv_emission_wavelength_1);
                break;
            case R.id.tv_emission_wavelength_2:
                wavelengthSettingClick(R.id.tv_emission_wavelength_2);
                break;
            case R.id.ibTempClear:
                mTempTime = -1;
                Message tempMsg = mDataDealHandler.obtainMessage();
                tempMsg.what = TEMP_TEST;
                tempMsg.obj = 0.0f;
                mDataDealHandler.sendMessage(tempMsg);
                break;
            case R.id.ibWarmSetting:
                ibWarmSettingClick();
                break;
            case R.id.btWarm:
                btWarmClick();
                break;
            default:
                break;
        }
    }

    /**
     * 开始加热/停止加热事件
     **/
    private void btWarmClick() {
        // The caption is the heating state, 加热 meaning off. With temperature listening already on,
        // only heating is started; otherwise one combined command starts both and its callback
        // turns the switch on.
        if (mBtWarm.getText().toString().equals("加热")) {
            if (mSwTempNotify.isChecked()) {
                FluorescenceDevice.openWarm(bleDevice, mOpenWarmBleWriteCallback);
            } else {
                FluorescenceDevice.openTempListenAndWarm(bleDevice, mOpenTempListenAndWarmBleWriteCallback);
            }
        } else {
            FluorescenceDevice.closeWarm(bleDevice, mCloseBleWriteCallback);
        }
    }

    /**
     * 开始采集/停止采集事件
     **/
    private void btLightClick() {
        if (mBtLight.getText().toString().equals("采集")) { //通知-开启信号采集，成功后启动硬件扫描
            FluorescenceDevice.openAcqNotifi(bleDevice, new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    // Scanning starts only after the subscription succeeds. Once the scan command
                    // is accepted, new filter lists drop any smoothing history from an earlier
                    // run.
                    FluorescenceDevice.openHardwareScan(bleDevice, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            filterLight1A = new ArrayList<>();
                            filterLight1B = new ArrayList<>();
                            filterLight2A = new ArrayList<>();
                            filterLight2B = new ArrayList<>();
                            mBtLight.setText("关闭");
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {

                        }
                    });
                }

                @Override
                public void onNotifyFailure(BleException exception) {

                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    // Each light frame goes through lightDataDealAndDraw.
                    lightDataDealAndDraw(data);
                }
            });
        } else { //指令-采集硬件停止扫描
            FluorescenceDevice.closeHardwareScan(bleDevice, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    // The subscription is dropped only after the device has stopped scanning, and
                    // the caption returns to 采集 so the next click starts again.
                    FluorescenceDevice.closeAcqNotifi(bleDevice);
                    mBtLight.setText("采集");
                }

                @Override
                public void onWriteFailure(BleException exception) {

                }
            });
        }
    }

    /**
     * 设置发射波长选项
     *
     * @param resourceID 当前设置发射波长的view id
     */
    private void wavelengthSettingClick(int resourceID) {
        final TextView tvWavelength = findViewById(resourceID);
        AlertDialog.Builder setWavelengthDialog = new AlertDialog.Builder(this, R.style.AlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_wavelength, null);
        final EditText etSetWavelength = view.findViewById(R.id.etSetWavelength);
        String title = tvWavelength.getText().toString();
        // The current value is the text after the full-width colon; the new label keeps the same
        // prefix so the next parse finds it. Only the label changes, nothing is sent to the
        // device.
        int index = title.indexOf('：');
        int wavelength = Integer.valueOf(title.substring(index + 1));
        Log.d("TAG", "wavelengthSettingClick: "+wavelength);
        etSetWavelength.setText(wavelength + "");
        setWavelengthDialog.setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field keeps the current wavelength.
                String text = etSetWavelength.getText().toString();
                if (text.isEmpty()) {
                    text = wavelength + "";
                }
                int length = Integer.valueOf(text);
                tvWavelength.setText("发射波长：" + length);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 点击保温设置选项
     **/
    private void ibWarmSettingClick() {
        AlertDialog.Builder setWarmDialog = new AlertDialog.Builder(ChartsActivity.this, R.style.AlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_warm, null);
        final EditText etSetWarm = view.findViewById(R.id.etSetWarm);
        // The field starts from the last known target.
        etSetWarm.setText(mWarm + "");
        setWarmDialog.setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field keeps the current target.
                String target = etSetWarm.getText().toString();
                if (target.isEmpty()) {
                    target = mWarm + "";
                }
                int warm = Integer.valueOf(target);
                // Only the target temperature changes. The other six bytes are those last read
                // from or written to the device.
                FluorescenceDevice.setWarm(bleDevice, new byte[]{(byte) warm, mScaleA, mScaleB, mIntegralA, mIntegralB, mDifferentialA, mDifferentialB}, mSetWarmBleWriteCallback);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 点击温度监听开关事件处理
     **/
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // This also runs when callbacks call setChecked, so each programmatic change sends the
        // matching command. Turning on subscribes first, and mTempBleNotifyCallback then writes
        // the start command; turning off writes the stop command first, and
        // mCloseTempListenBleWriteCallback then drops the subscription.
        switch (compoundButton.getId()) {
            case R.id.swTempNotifi:
                if (b) {
                    FluorescenceDevice.openTempNotifi(bleDevice, mTempBleNotifyCallback);
                } else {
                    FluorescenceDevice.closeTempListen(bleDevice, mCloseTempListenBleWriteCallback);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The BLE connection to the device is closed when this screen is destroyed.
        BleManager.getInstance().disconnect(bleDevice);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
