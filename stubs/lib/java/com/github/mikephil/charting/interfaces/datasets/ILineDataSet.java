// Stand-in for MPAndroidChart's ILineDataSet (the library is published on JitPack only, which no
// registry here serves).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    /** In dp. */
    float getLineWidth();

    /** In dp; 0 draws no circles. */
    float getCircleRadius();

    int getCircleColor();
}
