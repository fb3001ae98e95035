/* Stand-in for the chart library's ILineDataSet: what LineData and LineChart read of a line. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    void addEntry(Entry entry);
    int getColor();
    float getLineWidth();
    LineDataSet.Mode getMode();
    boolean isDrawFilledEnabled();
    Drawable getFillDrawable();
    int getFillColor();
    int getFillAlpha();
}
