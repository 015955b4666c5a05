package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart (stubs/, a plain renderer, not the library): it draws
 * each data set as a line in its colour, labels the left and bottom axes at their ends through the
 * axes' value formatters, and on a touch highlights the nearest entry and draws the marker there.
 * No animation, legend, grid, zoom or scaling.
 */
public class LineChart extends View {
  /** Room in pixels for the left axis' labels and the bottom axis' labels. */
  private static final float LEFT = 140, BOTTOM = 50;

  private final XAxis mXAxis = new XAxis();
  private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
  private final Description mDescription = new Description();
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private LineData mData;
  private MarkerView mMarker;
  private Highlight mHighlight;
  private float mMinXRange;

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public XAxis getXAxis() {
    return mXAxis;
  }

  public YAxis getAxisLeft() {
    return mAxisLeft;
  }

  /** Never drawn by the stand-in. */
  public YAxis getAxisRight() {
    // In the library the right axis is enabled and drawn by default.
    return mAxisRight;
  }

  public Description getDescription() {
    return mDescription;
  }

  /**
   * Ignored, because this stub never draws a grid background; the library's method turns one on or
   * off.
   */
  public void setDrawGridBackground(boolean enabled) {
  }

  /**
   * This and setScaleEnabled do nothing here, while the library's versions switch its gesture
   * zoom.
   */
  public void setDoubleTapToZoomEnabled(boolean enabled) {
  }

  public void setScaleEnabled(boolean enabled) {
  }

  public void setMarker(MarkerView marker) {
    mMarker = marker;
  }

  public MarkerView getMarker() {
    return mMarker;
  }

  /** Shows data, or clears the chart with null. */
  public void setData(LineData data) {
    mData = data;
    mHighlight = null;
    notifyDataSetChanged();
    invalidate();
  }

  public LineData getData() {
    return mData;
  }

  public void notifyDataSetChanged() {
    if (mData != null) {
      mData.notifyDataChanged();
    }
  }

  /** The x range drawn is at least range wide. */
  public void setVisibleXRangeMinimum(float range) {
    // The library uses this only to cap zooming in and does not widen the axis as this stub does.
    mMinXRange = range;
  }

  private boolean isEmpty() {
    return mData == null || mData.getXMin() > mData.getXMax();
  }

  /** The x range drawn: the entries' range, at least the visible minimum, never 0. */
  private float xRange() {
    float range = Math.max(mData.getXMax() - mData.getXMin(), mMinXRange);
    return range > 0 ? range : 1;
  }

  private float pixelX(float x) {
    return LEFT + (x - mData.getXMin()) / xRange() * (getWidth() - LEFT);
  }

  private float pixelY(float y) {
    float range = mData.getYMax() - mData.getYMin();
    return (getHeight() - BOTTOM) * (1 - (y - mData.getYMin()) / (range > 0 ? range : 1));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isEmpty()) {
      return;
    }
    mPaint.setStyle(Paint.Style.STROKE);
    for (int i = 0; i < mData.getDataSetCount(); i++) {
      ILineDataSet set = mData.getDataSetByIndex(i);
      Path path = new Path();
      for (int j = 0; j < set.getEntryCount(); j++) {
        Entry e = set.getEntryForIndex(j);
        if (j == 0) {
          path.moveTo(pixelX(e.getX()), pixelY(e.getY()));
        } else {
          path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
        }
      }
      mPaint.setColor(set.getColor());
      mPaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
      canvas.drawPath(path, mPaint);
    }
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setColor(0xFF000000);
    drawLabel(canvas, mAxisLeft, mData.getYMax(), 0, mAxisLeft.getTextSize() * 2, Paint.Align.LEFT);
    drawLabel(canvas, mAxisLeft, mData.getYMin(), 0, getHeight() - BOTTOM, Paint.Align.LEFT);
    drawLabel(canvas, mXAxis, mData.getXMin(), LEFT, getHeight() - 5, Paint.Align.LEFT);
    drawLabel(canvas, mXAxis, mData.getXMin() + xRange(), getWidth(), getHeight() - 5, Paint.Align.RIGHT);
    if (mHighlight != null && mMarker != null) {
      mMarker.draw(canvas, pixelX(mHighlight.getX()), pixelY(mHighlight.getY()));
    }
  }

  private void drawLabel(Canvas canvas, AxisBase axis, float value, float x, float y, Paint.Align align) {
    if (axis.isDrawn()) {
      mPaint.setTextAlign(align);
      // The size is scaled by density here because this AxisBase keeps it in dp, whereas the
      // library's getTextSize already returns pixels.
      mPaint.setTextSize(axis.getTextSize() * getResources().getDisplayMetrics().density);
      canvas.drawText(axis.getFormattedLabel(value), x, y, mPaint);
    }
  }

  /** Highlights the entry nearest to the touch and shows the marker on it. */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (isEmpty()) {
      return false;
    }
    float best = Float.MAX_VALUE;
    Entry nearest = null;
    for (int i = 0; i < mData.getDataSetCount(); i++) {
      ILineDataSet set = mData.getDataSetByIndex(i);
      for (int j = 0; j < set.getEntryCount(); j++) {
        Entry e = set.getEntryForIndex(j);
        float distance = (float) Math.hypot(pixelX(e.getX()) - event.getX(), pixelY(e.getY()) - event.getY());
        if (distance < best) {
          best = distance;
          nearest = e;
          mHighlight = new Highlight(e.getX(), e.getY());
        }
      }
    }
    if (mMarker != null) {
      mMarker.refreshContent(nearest, mHighlight);
    }
    invalidate();
    return true;
  }
}
