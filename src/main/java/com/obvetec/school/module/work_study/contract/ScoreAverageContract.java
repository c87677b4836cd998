/*
 * Declares a parameterless data request and view callbacks that draw a pie chart and a line chart.
 */
package com.obvetec.school.module.work_study.contract;

import android.text.SpannableString;

import com.obvetec.school.base.model.LineChartBean;
import com.obvetec.school.base.model.PieDataModel;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

public interface ScoreAverageContract {

    interface Presenter {
        void getData();
    }

    /**
     * The pie title arrives as a SpannableString, so it can carry text styling.
     */
    interface MvpView extends IMvpView {
        //显示饼状图
        void showPieChart(List<PieDataModel> pieData, SpannableString pieTitle);

        //显示折线图
        void showLineChart(LineChartBean lineChartBean);

    }
}
