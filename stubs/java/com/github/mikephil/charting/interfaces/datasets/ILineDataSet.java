package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart's ILineDataSet (stubs/): one line's entries and looks. */
public interface ILineDataSet {
  String getLabel();

  int getColor();

  float getLineWidth();

  int getEntryCount();

  Entry getEntryForIndex(int index);

  boolean addEntry(Entry e);
}
