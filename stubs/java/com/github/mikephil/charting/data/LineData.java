package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineData (stubs/): the data sets of one chart, in the order they
 * were added, and the bounds of all their entries.
 */
public class LineData {
  private final List<ILineDataSet> mDataSets = new ArrayList<>();
  private float mXMin, mXMax, mYMin, mYMax;

  public void addDataSet(ILineDataSet set) {
    mDataSets.add(set);
    notifyDataChanged();
  }

  /** The data set at index, or null past the end. */
  public ILineDataSet getDataSetByIndex(int index) {
    return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
  }

  public int getDataSetCount() {
    return mDataSets.size();
  }

  /** Appends e to the data set at dataSetIndex and widens the bounds to it. */
  public void addEntry(Entry e, int dataSetIndex) {
    // An out-of-range index throws here, while the library's addEntry logs an error and adds
    // nothing.
    mDataSets.get(dataSetIndex).addEntry(e);
    include(e);
  }

  /** Recomputes the bounds of all entries. */
  public void notifyDataChanged() {
    mXMin = mYMin = Float.MAX_VALUE;
    mXMax = mYMax = -Float.MAX_VALUE;
    for (ILineDataSet set : mDataSets) {
      for (int i = 0; i < set.getEntryCount(); i++) {
        include(set.getEntryForIndex(i));
      }
    }
  }

  private void include(Entry e) {
    mXMin = Math.min(mXMin, e.getX());
    mXMax = Math.max(mXMax, e.getX());
    mYMin = Math.min(mYMin, e.getY());
    mYMax = Math.max(mYMax, e.getY());
  }

  public float getXMin() {
    return mXMin;
  }

  public float getXMax() {
    return mXMax;
  }

  public float getYMin() {
    return mYMin;
  }

  public float getYMax() {
    return mYMax;
  }
}
