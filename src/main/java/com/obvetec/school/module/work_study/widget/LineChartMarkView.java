/*
 * Marker popup for a LineChart. When a point is highlighted it shows the y value of the first two
 * lines at that x position, each prefixed by its data set label, plus a date from the x-axis
 * formatter passed in at construction. The marker is drawn centred above the point.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.obvetec.school.R;

import java.util.List;

public class LineChartMarkView extends MarkerView {

    private TextView tvGradeAverage;
    private TextView tvClassAverage;
    private TextView tvDate;
    private IAxisValueFormatter xAxisValueFormatter;




    public LineChartMarkView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.layout_mark_view);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvDate = findViewById(R.id.tv_date);
        tvGradeAverage = findViewById(R.id.tv_grade_average_score);
        tvClassAverage = findViewById(R.id.tv_class_average_score);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Chart chart = getChartView();
        //判断哪个图表
        if (chart instanceof LineChart) {
            LineChart lineChart = (LineChart) chart;
            //查看里面有多少条线
            List<ILineDataSet> lines = lineChart.getLineData().getDataSets();
            for (int i = 0; i < lines.size(); i++) {
                LineDataSet lineDataSet = (LineDataSet) lines.get(i);
                // The highlighted x is cast to an index into each set's values, so x values must
                // be 0-based positions and every set needs an entry there; for example, x 3.0
                // reads the fourth entry of each line.
                Entry entry = lineDataSet.getValues().get((int) e.getX());
                float value = entry.getY();
                // Set 0 fills the grade field and set 1 the class field; any further sets are read
                // but not shown.
                if (i == 0) {
                    tvGradeAverage.setText(lineDataSet.getLabel() + "：" + value);
                }
                if (i == 1) {
                    tvClassAverage.setText(lineDataSet.getLabel() + "：" + value);
                }
            }
            tvDate.setText(xAxisValueFormatter.getFormattedValue(e.getX(),null));
        }
        // The base implementation re-measures and lays out the marker, so the new text sizes take
        // effect.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Uses integer halves: width 200 and height 80 give (-100, -80), which puts the marker
        // centred above the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
