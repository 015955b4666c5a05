package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's AxisBase (stubs/, a plain renderer's settings): whether and how
 * LineChart draws an axis' labels.
 */
public class AxisBase {
  boolean mEnabled = true;
  boolean mDrawLabels = true;
  float mTextSize = 10f;
  IAxisValueFormatter mValueFormatter;

  public void setEnabled(boolean enabled) {
    mEnabled = enabled;
  }

  public void setDrawLabels(boolean enabled) {
    mDrawLabels = enabled;
  }

  /**
   * The library converts this size from dp to pixels, but this stub stores it unconverted.
   */
  public void setTextSize(float size) {
    mTextSize = size;
  }

  /** The stand-in draws no grid lines. */
  public void setDrawGridLines(boolean enabled) {
  }

  public void setValueFormatter(IAxisValueFormatter formatter) {
    mValueFormatter = formatter;
  }

  /** The label of value: the formatter's text, or the value itself without one. */
  public String getFormattedLabel(float value) {
    return mValueFormatter == null ? String.valueOf(value) : mValueFormatter.getFormattedValue(value, this);
  }

  public boolean isDrawn() {
    return mEnabled && mDrawLabels;
  }

  public float getTextSize() {
    return mTextSize;
  }
}
