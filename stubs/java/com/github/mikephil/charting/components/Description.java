package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's Description (stubs/): the app only turns it off; none is drawn. */
public class Description {
  /**
   * Ignored; the library draws a description unless it is disabled.
   */
  public void setEnabled(boolean enabled) {
  }
}
