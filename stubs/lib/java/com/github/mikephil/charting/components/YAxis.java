// Stand-in for MPAndroidChart's YAxis (the library is published on JitPack only, which no
// registry here serves).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
