package com.obvetec.school.module.work_study.widget.manager;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.obvetec.school.R;
import com.obvetec.school.base.model.ClassAverageModel;
import com.obvetec.school.base.model.GradeAverageModel;
import com.obvetec.school.module.work_study.widget.LineChartMarkView;

import java.util.ArrayList;
import java.util.List;

/**
 * Styles a LineChart of average scores over exams and fills it: the first line (grade average)
 * gives the x-axis its dates, further lines (class average) are added over the same points. Entry
 * i of every line sits at x = i, as LineChartMarkView expects.
 */
public class LineChartManager {

    private final LineChart lineChart;
    private final Context context;
    private final YAxis leftAxis;
    private final XAxis xAxis;
    /** Date label of each x position, taken from the first line. */
    private final List<String> dates = new ArrayList<>();

    /**
     * Shows the date of a whole x value; other values have no label. Works without an axis.
     */
    private final IAxisValueFormatter dateFormatter = (value, axis) -> {
        int index = Math.round(value);
        return index == value && index >= 0 && index < dates.size() ? dates.get(index) : "";
    };

    public LineChartManager(LineChart lineChart, Context context) {
        this.lineChart = lineChart;
        this.context = context;
        this.leftAxis = lineChart.getAxisLeft();
        this.xAxis = lineChart.getXAxis();
        initChart();
    }

    private void initChart() {
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setHighlightPerTapEnabled(true);

        int labelColor = context.getColor(R.color.color_999999);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(labelColor);
        xAxis.setValueFormatter(dateFormatter);

        leftAxis.setTextColor(labelColor);
        leftAxis.setDrawGridLines(true);
        lineChart.getAxisRight().setEnabled(false);

        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextColor(context.getColor(R.color.color_666666));
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
    }

    /**
     * Sets a new marker that shows the values of the tapped point with its date.
     */
    public void setMarkerView(Context context) {
        LineChartMarkView markView = new LineChartMarkView(context, dateFormatter);
        markView.setChartView(lineChart);
        lineChart.setMarker(markView);
        lineChart.invalidate();
    }

    /**
     * Replaces the chart's data with one line; its dates become the x-axis labels.
     */
    public void showLineChart(List<GradeAverageModel> list, String name, int color) {
        dates.clear();
        List<Entry> entries = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GradeAverageModel model = list.get(i);
                dates.add(model.getDate());
                entries.add(new Entry(i, model.getScore()));
            }
        }
        LineDataSet dataSet = new LineDataSet(entries, name);
        initLineDataSet(dataSet, color);
        lineChart.setData(new LineData(dataSet));
        lineChart.invalidate();
    }

    /**
     * Adds a line over the same x positions as the first one.
     */
    public void addLine(List<ClassAverageModel> list, String name, int color) {
        List<Entry> entries = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ClassAverageModel model = list.get(i);
                if (i >= dates.size()) {
                    dates.add(model.getDate());
                }
                entries.add(new Entry(i, model.getScore()));
            }
        }
        LineDataSet dataSet = new LineDataSet(entries, name);
        initLineDataSet(dataSet, color);
        LineData data = lineChart.getLineData();
        if (data == null) {
            lineChart.setData(new LineData(dataSet));
        } else {
            data.addDataSet(dataSet);
            lineChart.setData(data);
        }
        lineChart.invalidate();
    }

    /**
     * Fixes the y range and spreads exactly labelCount labels over it.
     */
    public void setYAxisData(float max, float min, int labelCount) {
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setLabelCount(labelCount, true);
        lineChart.invalidate();
    }

    private void initLineDataSet(LineDataSet dataSet, int color) {
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        dataSet.setLineWidth(1.5f);
        dataSet.setCircleRadius(3f);
        dataSet.setValueTextColor(Color.DKGRAY);
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(true);
    }
}
