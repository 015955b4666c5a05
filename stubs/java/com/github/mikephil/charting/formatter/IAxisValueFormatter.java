package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Stand-in for MPAndroidChart's IAxisValueFormatter (stubs/): the text of an axis label. */
public interface IAxisValueFormatter {
  String getFormattedValue(float value, AxisBase axis);
}
