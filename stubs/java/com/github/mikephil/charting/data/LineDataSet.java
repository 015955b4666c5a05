package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet (stubs/): a labelled line of entries in one colour and
 * width. The stand-in draws no values, circles or highlight lines, so those settings are ignored.
 */
public class LineDataSet implements ILineDataSet {
  private final List<Entry> mEntries;
  private final String mLabel;
  /**
   * This starts as 0, a transparent colour, so a line stays invisible until setColor is called;
   * the library gives each set a visible default colour.
   */
  private int mColor;
  private float mLineWidth = 1f;

  public LineDataSet(List<Entry> yVals, String label) {
    mEntries = yVals == null ? new ArrayList<Entry>() : yVals;
    mLabel = label;
  }

  public void setColor(int color) {
    mColor = color;
  }

  public void setLineWidth(float width) {
    mLineWidth = width;
  }

  public void setHighLightColor(int color) {
  }

  public void setAxisDependency(YAxis.AxisDependency dependency) {
  }

  public void setValueTextSize(float size) {
  }

  public void setDrawValues(boolean enabled) {
  }

  public void setDrawCircles(boolean enabled) {
  }

  @Override
  public String getLabel() {
    return mLabel;
  }

  @Override
  public int getColor() {
    return mColor;
  }

  @Override
  public float getLineWidth() {
    return mLineWidth;
  }

  @Override
  public int getEntryCount() {
    return mEntries.size();
  }

  @Override
  public Entry getEntryForIndex(int index) {
    return mEntries.get(index);
  }

  @Override
  public boolean addEntry(Entry e) {
    return mEntries.add(e);
  }
}
