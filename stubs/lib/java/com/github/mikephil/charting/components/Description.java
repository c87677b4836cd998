// Stand-in for MPAndroidChart's Description (the library is published on JitPack only, which no
// registry here serves): a text drawn in the bottom-right corner of the chart.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "Description Label";

    public Description() {
        mTextSize = 8f;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
