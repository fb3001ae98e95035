/* Stand-in for the chart library's LineData: the chart's data sets and their ranges. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    private float xMax;
    private float yMax;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() { return dataSets.size(); }

    public ILineDataSet getDataSetByIndex(int index) { return dataSets.get(index); }

    public void addEntry(Entry entry, int dataSetIndex) {
        dataSets.get(dataSetIndex).addEntry(entry);
        xMax = Math.max(xMax, entry.getX());
        yMax = Math.max(yMax, entry.getY());
    }

    /** Works the ranges out again from every entry. */
    public void notifyDataChanged() {
        // Ranges start at 0, so all-negative entries give a maximum of 0; the library starts them
        // at the lowest float.
        xMax = 0;
        yMax = 0;
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                xMax = Math.max(xMax, set.getEntryForIndex(i).getX());
                yMax = Math.max(yMax, set.getEntryForIndex(i).getY());
            }
        }
    }

    public float getXMax() { return xMax; }

    public float getYMax() { return yMax; }
}
