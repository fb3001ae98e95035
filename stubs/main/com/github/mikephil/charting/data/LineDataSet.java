/* Stand-in for the chart library's LineDataSet: a line's entries and how it is drawn. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private final List<Entry> entries;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private Mode mode = Mode.LINEAR;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        // The label is dropped, unlike the library, which keeps it for the legend.
        this.entries = entries;
    }

    @Override public int getEntryCount() { return entries.size(); }
    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }
    @Override public void addEntry(Entry entry) { entries.add(entry); }

    /** The stand-in draws neither circles at the entries nor their values. */
    public void setDrawCircles(boolean enabled) { }
    public void setDrawValues(boolean enabled) { }

    @Override public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }

    @Override public float getLineWidth() { return lineWidth; }
    /**
     * Stored as given, unlike the library, which clamps it to 0.2 to 10 and converts dp to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }

    @Override public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }

    @Override public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }

    @Override public Drawable getFillDrawable() { return fillDrawable; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    @Override public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { fillColor = color; }

    @Override public int getFillAlpha() { return fillAlpha; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
}
