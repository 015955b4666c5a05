package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's MarkerView (stubs/): a layout that LineChart draws above the touched
 * entry, after refreshContent has filled it.
 */
public class MarkerView extends RelativeLayout {
  public MarkerView(Context context, int layoutResource) {
    super(context);
    LayoutInflater.from(context).inflate(layoutResource, this);
  }

  /** The stand-in keeps the marker where it is drawn, with no bounds control. */
  public void setChartView(LineChart chart) {
  }

  /** Called with the touched entry; subclasses fill their views, then call this to lay them out. */
  public void refreshContent(Entry e, Highlight highlight) {
    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
  }

  /** Draws the marker centred above the point (posX, posY). */
  public void draw(Canvas canvas, float posX, float posY) {
    // The library's default offset puts the marker's top-left corner at the point, rather than
    // centring the marker above it.
    int saveId = canvas.save();
    canvas.translate(posX - getWidth() / 2f, posY - getHeight());
    draw(canvas);
    canvas.restoreToCount(saveId);
  }
}
