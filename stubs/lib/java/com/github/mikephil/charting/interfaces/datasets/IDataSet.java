// Stand-in for MPAndroidChart's IDataSet (the library is published on JitPack only, which no
// registry here serves): what the charts read from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();

    /** The first colour. */
    int getColor();

    /** The colour of the entry at index; the colours repeat when there are fewer. */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    void setValueFormatter(IValueFormatter formatter);

    IValueFormatter getValueFormatter();

    void setValueTextColor(int color);

    int getValueTextColor();

    boolean isHighlightEnabled();
}
