/*
 * Wraps an MPAndroidChart PieChart. The constructor gives it a fixed look: a hollow center, a
 * vertical circle legend on the right, no touch or rotation, and a hidden description. It also
 * installs an empty data set. setPieData then swaps in one slice per model, colored from a fixed
 * palette, with styled center text. setDescription replaces the description and redraws, acting on
 * the same chart held in mPieChart.
 */
package com.obvetec.school.module.work_study.widget.manager;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.obvetec.school.R;
import com.obvetec.school.base.model.PieDataModel;

import java.util.ArrayList;
import java.util.List;

public class PieChartManager {
    private PieChart mPieChart;
    private Legend mLegend;
    private Context mContext;
    /**
     * Slices take these colors in order, and the data set cycles through them, so a fifth slice
     * reuses the first color.
     */
    public final int[] MATERIAL_COLORS = {
            rgb("#96F068"),
            rgb("#83E5FE"),
            rgb("#FED931"),
            rgb("#FD9C88"),
    };
    public PieChartManager(Context context, PieChart pieChart) {
        // mContext must be assigned before initChart runs, because initChart reads legend and
        // center-text colors through it.
        mContext = context;
        this.mPieChart = pieChart;

        mLegend = pieChart.getLegend();
        initChart(pieChart);
    }

    /**
     * 初始化图表
     */
    private void initChart(PieChart pieChart) {
        // An empty data set gives the chart a PieData object until setPieData supplies real
        // entries.
        PieDataSet dataSet = new PieDataSet(new ArrayList<>(), "");
        // Pushes the pie away from the right edge, where the vertical legend configured below is
        // placed.
        pieChart.setExtraRightOffset(60f);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawEntryLabels(false);
        pieChart.setTouchEnabled(false);//设置是否可以触摸
        pieChart.setHighlightPerTapEnabled(false);
        //饼状图是否是空心
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.getLegend().setEnabled(true);
        Legend legend = pieChart.getLegend();
        // 設置顯示在圖示下的Label的排列方式(縱向)
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        // 設置圖示與圖示Label的擺放方位
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        // 設置圖示的垂直方向擺放
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        // 設置圖示要以點點的形式來顯示
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(14f);
        legend.setFormToTextSpace(12f);
        //設置圖示Label的顏色
        legend.setTextColor(mContext.getColor(R.color.color_666666));
        //設置顯示文字與下行的Label的距離
        legend.setYEntrySpace(10f);
        legend.setXOffset(20f);
        legend.setYOffset(30f);

        PieData data = new PieData(dataSet);
        // PercentFormatter only affects value text, and setPieData turns value drawing off for its
        // own data set.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextColor(Color.WHITE);//区块上显示文字的颜色
        pieChart.setData(data);
        //设置描述
        Description description = pieChart.getDescription();
        description.setEnabled(false);

        //设置中间空白半径
        pieChart.setHoleRadius(60f);
        pieChart.setRotationEnabled(false);
        //是否绘制饼状图中间的文字
        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextSize(25f);
        pieChart.setCenterTextColor(mContext.getColor(R.color.color_3D7EFF));
        //设置动画效果
        pieChart.animateY(1000, Easing.EaseInOutQuad);
    }

    /**
     * 设置数据
     */
    public void setPieData(List<PieDataModel> pieDataModels,SpannableString centerStr) {
        // A null or empty list returns without changing the previous slices or center text, and
        // without a redraw.
        if (pieDataModels != null && pieDataModels.size() > 0) {
            //饼状图显示所有的数据
            ArrayList<PieEntry> pieEntries = new ArrayList<>();
            for (PieDataModel pieDataModel :
                    pieDataModels) {
                // Each model becomes one slice sized by its rate and labeled in the legend by its
                // desc. Slice angles follow each rate's share of the total, so rates 30 and 10
                // give 270 and 90 degrees.
                pieEntries.add(new PieEntry(pieDataModel.getRate(), pieDataModel.getDesc()));
            }

            PieDataSet dataSet = new PieDataSet(pieEntries, "");
            //设置比例图颜色
            dataSet.setColors(MATERIAL_COLORS);
            //设置图表上不显示文字
            dataSet.setDrawValues(false);
            //设置区块之间的空隙
            dataSet.setSliceSpace(0);
            dataSet.setValueFormatter(new PercentFormatter());
            dataSet.setHighlightEnabled(false);
            PieData data = new PieData(dataSet);
            // Replaces the whole data object, so slices from an earlier call are dropped rather
            // than merged.
            mPieChart.setData(data);
            //设置中间文字
            mPieChart.setCenterText(centerStr);
            mPieChart.invalidate();
        }
    }
    public void setDescription(String desc) {
        // A new Description replaces the one disabled in initChart, so the given text can appear.
        Description description = new Description();
        description.setText(desc);
        mPieChart.setDescription(description);
        mPieChart.invalidate();
    }

    public static int rgb(String hex) {
        // Parsing as a long and casting keeps the low 32 bits, and only the low 24 are read below.
        // For example, "#96F068" yields r=150, g=240 and b=104.
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }
}
