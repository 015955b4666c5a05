/*
 * Helpers shared by the activity tests. launch builds MainActivity and runs the scan's posted
 * callbacks. tap clicks a row and runs the connect callback. open turns the Intent that tap
 * started into a ChartsActivity and keeps its controller for later lifecycle steps. Every
 * Bluetooth callback from the BleManager in stubs arrives as a main-looper post, so each helper
 * calls idle before anything is asserted. idle with seconds also moves Robolectric's clock, so the
 * instrument's once-a-second frames fall due. The dialog helpers always act on the latest
 * AlertDialog shown.
 */
package com.brirotec.fluorescence.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirotec.fluorescence.R;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Starts the app from its launcher, against the stand-in instrument, and drives its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set only by open(MainActivity); tests use it to pause, stop and destroy the charts screen.
     */
    ActivityController<ChartsActivity> controller;

    /** The launcher after its scan has listed the instrument (row 0) and the other device (row 1). */
    MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted onScanning calls; without this the list would still be empty.
        idle(0);
        return main;
    }

    /** Taps a row of the launcher's list and returns the Intent it started, or null. */
    Intent tap(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.lvDevice);
        // Position and id are both row; the activity's listener uses the position as its index
        // into mDevices.
        list.performItemClick(list.getChildAt(row), row, row);
        idle(0);
        // null when the tap started nothing, as for a refused device.
        return shadowOf(main).getNextStartedActivity();
    }

    ChartsActivity open() throws InterruptedException {
        return open(launch());
    }

    /** ChartsActivity opened by tapping the instrument, once its charts and heating bytes are there. */
    ChartsActivity open(MainActivity main) throws InterruptedException {
        Intent intent = tap(main, 0);
        assertNotNull(intent);
        controller = Robolectric.buildActivity(ChartsActivity.class, intent).setup();
        ChartsActivity charts = controller.get();
        TextView target = charts.findViewById(R.id.tvTargetTemp);
        // Polls for up to 100 rounds of 20 ms of real time until the target label has text. If it
        // never fills, the activity is still returned, with that label empty.
        for (int i = 0; i < 100 && target.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle(0);
        }
        return charts;
    }

    /** Runs the main thread's due work, after letting the clock advance by seconds. */
    static void idle(double seconds) {
        // Seconds become whole milliseconds, so 2.5 gives 2500; idle(0) runs only work that is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    static String text(ChartsActivity charts, int id) {
        return ((TextView) charts.findViewById(id)).getText().toString();
    }

    static LineChart chart(ChartsActivity charts, int id) {
        return charts.findViewById(id);
    }

    static int entries(ChartsActivity charts, int id, int set) {
        return chart(charts, id).getData().getDataSetByIndex(set).getEntryCount();
    }

    static String field(int id) {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
    }

    /** Fills the latest dialog's fields, given as id and text pairs, and returns it. */
    static AlertDialog fill(Object... fields) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // fields must alternate an Integer id and a String; with no fields the dialog is returned
        // unchanged, so confirm() just presses OK.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        return dialog;
    }

    /** Fills the latest dialog's fields and presses its positive button. */
    static void confirm(Object... fields) {
        // Runs the writes and callbacks the button's handler posted.
        fill(fields).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }
}
