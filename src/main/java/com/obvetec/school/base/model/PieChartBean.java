package com.obvetec.school.base.model;

import java.util.List;

/**
 * Pie chart data read from a JSON asset: {"result": {"pieList": [...]}}.
 */
public class PieChartBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<PieDataModel> pieList;

        public List<PieDataModel> getPieList() {
            return pieList;
        }
    }
}
