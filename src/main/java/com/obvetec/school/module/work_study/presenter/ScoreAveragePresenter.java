/*
 * Builds score-average chart data from the local JSON files pie_chart.json and line_chart.json,
 * not from the network. getData produces a pie chart with a styled centre label and a line chart,
 * and passes both to the view in one call.
 */
package com.obvetec.school.module.work_study.presenter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.obvetec.school.BaseApp;
import com.obvetec.school.R;
import com.obvetec.school.base.model.LineChartBean;
import com.obvetec.school.base.model.PieChartBean;
import com.obvetec.school.module.work_study.contract.ScoreAverageContract;
import com.obvetec.school.utils.LocalJsonAnalyzeUtil;
import com.obvetec.sdk.base.mvp.BasePresenter;

public class ScoreAveragePresenter extends BasePresenter<ScoreAverageContract.MvpView> implements ScoreAverageContract.Presenter {

    @Override
    public void getData() {
        PieChartBean pieChartBean = LocalJsonAnalyzeUtil.JsonToObject(BaseApp.getInstance(), "pie_chart.json", PieChartBean.class);
        // The centre label formats the string resource with the fixed value "50".
        String center = String.format(BaseApp.getInstance().getString(R.string.pie_chart_center), "50");
        SpannableString ss = new SpannableString(center);
        // Both spans cover the last three characters of the formatted label, from length minus 3
        // up to length. For a 10-character label that is indexes 7 to 9. The size is 20 pixels and
        // the colour a dark grey.
        ss.setSpan(new AbsoluteSizeSpan(20), center.length() - 3, center.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), center.length() - 3, center.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        getMvpView().showPieChart(pieChartBean.getResult().getPieList(), ss);
        LineChartBean lineChartBean = LocalJsonAnalyzeUtil.JsonToObject(BaseApp.getInstance(), "line_chart.json", LineChartBean.class);
        getMvpView().showLineChart(lineChartBean);
    }


}
