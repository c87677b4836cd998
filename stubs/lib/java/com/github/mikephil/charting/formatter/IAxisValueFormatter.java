// Stand-in for MPAndroidChart 3.0's IAxisValueFormatter (the library is published on JitPack
// only, which no registry here serves): the text of an axis label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    /**
     * @param axis the axis the label belongs to; may be null
     */
    String getFormattedValue(float value, AxisBase axis);
}
