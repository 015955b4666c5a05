/*
 * Checks how FluorescenceMatrix decodes the instrument's frames. A light frame is two 8-byte
 * halves, each with an order byte and two 3-byte readings. A temperature frame is two value bytes
 * plus a type byte.
 */
package com.brirotec.fluorescence.ble.fluorescence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FluorescenceMatrixTest {
    @Test
    public void lightFrameReadingsFollowEachHalfsOrderByte() {
        // Half one has order 0: bytes 1 to 3 give 0x010203 = 66051 and bytes 5 to 7 give 0xFFFFFF.
        // Half two has order 1: 0x10 and 0x20 come out swapped. Bytes 4 and 12 do not appear in
        // the result.
        byte[] frame = {0, 0x01, 0x02, 0x03, 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                1, 0x00, 0x00, 0x10, 0x7F, 0x00, 0x00, 0x20};
        assertArrayEquals(new int[]{66051, 0xFFFFFF, 0x20, 0x10}, FluorescenceMatrix.lightDataDeal(frame));
        // Flipping both order bytes swaps both pairs.
        frame[0] = 1;
        frame[8] = 0;
        assertArrayEquals(new int[]{0xFFFFFF, 66051, 0x10, 0x20}, FluorescenceMatrix.lightDataDeal(frame));
    }

    @Test
    public void temperatureFrameFormats() {
        // Type 0 is big-endian: 0x1900 / 256 = 25.0.
        assertEquals(25.0f, FluorescenceMatrix.tempDataDeal(new byte[]{0x19, 0x00, 0}), 0);
        // 0xFFF0 / 256 = 255.9375, so the value is read as unsigned.
        assertEquals(255.9375f, FluorescenceMatrix.tempDataDeal(new byte[]{(byte) 0xFF, (byte) 0xF0, 0}), 0);
        // Type 1 is little-endian tenths of a kelvin: 0x0B94 = 2964, and 296.4 − 273.1 = 23.3.
        assertEquals(23.3f, FluorescenceMatrix.tempDataDeal(new byte[]{(byte) 0x94, 0x0B, 1}), 0.001);
    }
}
