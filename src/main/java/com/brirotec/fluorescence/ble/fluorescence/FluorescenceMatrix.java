/*
 * Decodes raw byte arrays into numbers: four unsigned 24-bit readings from a packet of at least 16
 * bytes, and one temperature from a packet of at least 3 bytes whose third byte picks both the
 * byte order and the scaling. Both methods are stateless and check no lengths.
 */
package com.brirotec.fluorescence.ble.fluorescence;

public class FluorescenceMatrix {
  /**
   * A value shorter than 16 bytes throws ArrayIndexOutOfBoundsException. Bytes 4 and 12 are never
   * read. Each 3-byte group is big-endian and masked with 0xFF, so every result lies between 0 and
   * 16777215 and is never negative.
   */
  public static int[] lightDataDeal(byte[] value) {
    int temp = 0;
    int[] data = new int[4];
    /* value[0] selects the order of the two 24-bit readings in bytes 1-3 and 5-7 */
    if (value[0] == 0) {
      temp = 0;
      // Example: bytes 1-3 of 0x01, 0x02, 0x03 build 0x01, then 0x0102, then 0x010203 = 66051; the
      // shift is skipped after the last byte. data[0] is overwritten on each pass and ends holding
      // the full value.
      for (int i = 1; i <= 3; i++) {
        temp |= (value[i] & 0xFF);
        if (i != 3) {
          temp <<= 8;
        }
        data[0] = temp;
      }
      temp = 0;
      for (int i = 5; i <= 7; i++) {
        temp |= (value[i] & 0xFF);
        if (i != 7) {
          temp <<= 8;
        }
        data[1] = temp;
      }
    } else {
      temp = 0;
      for (int i = 1; i <= 3; i++) {
        temp |= (value[i] & 0xFF);
        if (i != 3) {
          temp <<= 8;
        }
        data[1] = temp;
      }
      temp = 0;
      for (int i = 5; i <= 7; i++) {
        temp |= (value[i] & 0xFF);
        if (i != 7) {
          temp <<= 8;
        }
        data[0] = temp;
      }
    }

    /* value[8] selects the order of the two 24-bit readings in bytes 9-11 and 13-15 */
    if (value[8] == 0) {
      temp = 0;
      for (int i = 9; i <= 11; i++) {
        temp |= (value[i] & 0xFF);
        if (i != 11) {
          temp <<= 8;
        }
        data[2] = temp;
      }
      temp = 0;
      for (int i = 13; i <= 15; i++) {
        temp |= (value[i] & 0xFF);
        if (i != 15) {
          temp <<= 8;
        }
        data[3] = temp;
      }
    } else {
      temp = 0;
      for (int i = 9; i <= 11; i++) {
        temp |= (value[i] & 0xFF);
        if (i != 11) {
          temp <<= 8;
        }
        data[3] = temp;
      }
      temp = 0;
      for (int i = 13; i <= 15; i++) {
        temp |= (value[i] & 0xFF);
        if (i != 15) {
          temp <<= 8;
        }
        data[2] = temp;
      }
    }

    return data;
  }

  /**
   * With data[2] equal to 0, bytes 0-1 are big-endian and the low 4 bits are dropped: 0x19, 0x00
   * gives 6400, shifted to 400, times 0.0625 = 25.0. Otherwise the bytes are little-endian: 0x8F,
   * 0x0B gives 2959, so 295.9 - 273.1 is about 22.8.
   */
  public static float tempDataDeal(byte[] data) {
    float temperature = 0;
    int tmp = 0;
    if (data[2] == 0) {
      tmp |= (data[0] & 0xFF);
      tmp <<= 8;
      tmp |= (data[1] & 0xFF);
      tmp >>= 4;
      temperature = tmp * 0.0625f;
    } else {
      tmp |= (data[1] & 0xFF);
      tmp <<= 8;
      tmp |= (data[0] & 0xFF);
      temperature = tmp * 0.1f - 273.1f;
    }
    return temperature;
  }
}
