/*
 * Hosts a LineChart from its layout and hands styling and data to a LineChartManager. showLineData
 * pulls grade and class averages from a LineChartBean. The manager then draws them as two colored
 * lines, sets the y axis and attaches the marker.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.obvetec.school.R;
import com.obvetec.school.base.model.ClassAverageModel;
import com.obvetec.school.base.model.GradeAverageModel;
import com.obvetec.school.base.model.LineChartBean;
import com.obvetec.school.module.work_study.widget.manager.LineChartManager;

import java.util.List;

public class LineChartView extends LinearLayout {

    private LineChart lineChart;

    private LineChartManager lineChartManager;

    public LineChartView(Context context) {
        this(context,null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_linechart_view, this, true);
        lineChart = view.findViewById(R.id.line_chart_view);
        lineChartManager = new LineChartManager(lineChart, context);
        lineChartManager.setMarkerView(context);
    }

    public void showLineData(LineChartBean lineChartBean) {

        List<GradeAverageModel> gradeAverage = lineChartBean.getResult().getGradeAverage();
        List<ClassAverageModel> classAverage = lineChartBean.getResult().getClassAverage();
        // Grade averages go in through showLineChart before class averages are added with addLine.
        // LineChartMarkView puts data set 0 in its grade field and set 1 in its class field.
        lineChartManager.showLineChart(gradeAverage,"年段平均分",
                getContext().getColor(R.color.color_FF4545));
        lineChartManager.addLine(classAverage, "班级平均分",
                getContext().getColor(R.color.color_21A675));
        // Runs after both lines exist: the y axis gets 100, 0 and 5, and the marker is attached
        // again with the current context.
        lineChartManager.setYAxisData(100.0f,0.0f,5);
        lineChartManager.setMarkerView(getContext());
    }


}
