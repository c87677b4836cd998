package com.obvetec.school.base.model;

import java.util.List;

/**
 * Line chart data read from a JSON asset:
 * {"result": {"gradeAverage": [...], "classAverage": [...]}}. Both lists hold one point per date,
 * in the same order.
 */
public class LineChartBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<GradeAverageModel> gradeAverage;
        private List<ClassAverageModel> classAverage;

        public List<GradeAverageModel> getGradeAverage() {
            return gradeAverage;
        }

        public List<ClassAverageModel> getClassAverage() {
            return classAverage;
        }
    }
}
