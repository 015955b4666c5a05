package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight (stubs/): the touched entry's values and data set. */
public class Highlight {
  private final float mX, mY;
  private final int mDataSetIndex;

  public Highlight(float x, float y, int dataSetIndex) {
    mX = x;
    mY = y;
    mDataSetIndex = dataSetIndex;
  }

  public float getX() {
    return mX;
  }

  public float getY() {
    return mY;
  }

  public int getDataSetIndex() {
    return mDataSetIndex;
  }
}
