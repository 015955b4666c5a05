package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's XAxis (stubs/): LineChart labels it along the bottom. */
public class XAxis extends AxisBase {
  public enum XAxisPosition {
    BOTTOM
  }

  /**
   * Ignored; the library's x axis defaults to the top.
   */
  public void setPosition(XAxisPosition position) {
  }
}
