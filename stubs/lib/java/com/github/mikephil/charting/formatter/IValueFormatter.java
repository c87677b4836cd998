// Stand-in for MPAndroidChart's IValueFormatter (the library is published on JitPack only, which
// no registry here serves): the text drawn for a value of a data set.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
