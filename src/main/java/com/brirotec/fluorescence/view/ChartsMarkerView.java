/*
 * Chart marker that shows the label given at construction, followed by the highlighted entry's y
 * value.
 */
package com.brirotec.fluorescence.view;

import android.content.Context;
import android.widget.TextView;

import com.brirotec.fluorescence.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;

/**
 * 图表标记：显示标签和所点数据的值
 */
public class ChartsMarkerView extends MarkerView {
    private TextView mTvContent;
    private String mLabel;

    public ChartsMarkerView(Context context, int layoutResource, String label) {
        super(context, layoutResource);
        // The layout passed in must contain a TextView with id tvContent.
        mTvContent = findViewById(R.id.tvContent);
        mLabel = label;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        mTvContent.setText(mLabel + "：" + new DecimalFormat("0.##").format(e.getY()));
        // The base class measures and lays the marker out here, so the text is set first. 0.##
        // drops trailing zeros, so 25.0 shows as 25.
        super.refreshContent(e, highlight);
    }
}
