package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight (stubs/): where the touched entry lies. */
public class Highlight {
  private final float mX, mY;

  public Highlight(float x, float y) {
    mX = x;
    mY = y;
  }

  public float getX() {
    return mX;
  }

  public float getY() {
    return mY;
  }
}
