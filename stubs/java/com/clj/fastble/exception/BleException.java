package com.clj.fastble.exception;

/**
 * Replacement for FastBle's BleException (stubs/, not the library's code): why a BLE operation
 * failed.
 */
public class BleException extends Exception {
  public BleException(String message) {
    super(message);
  }
}
