package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis (stubs/): LineChart labels the left one. */
public class YAxis extends AxisBase {
  /**
   * The library's enum also has RIGHT.
   */
  public enum AxisDependency {
    LEFT
  }
}
