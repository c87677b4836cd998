// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Model.Exam;
import stubserver.Model.ExamSubject;
import stubserver.Model.SchoolClass;
import stubserver.Model.Score;
import stubserver.Model.Student;

/**
 * Exam results computed from the entered scores: per class and per grade (all classes of the
 * exam in the same grade) averages, highest and lowest scores, pass counts, the A-E level
 * distribution, excellent and pass rates, rankings and the change against the class's previous
 * exam. Subject 0 means the total over the exam's subjects. Levels by share of the full score:
 * A from 90%, B from 80%, C from 70%, D from 60% (pass), E below; excellent is level A.
 */
final class Reports {

    static final String[] LEVELS = {"A", "B", "C", "D", "E"};
    private static final double[] LEVEL_FLOOR = {0.9, 0.8, 0.7, 0.6, 0.0};
    private static final double PASS = 0.6;
    private static final double EXCELLENT = 0.9;

    private Reports() {
    }

    /** The full score of a subject, or of all subjects for 0. */
    static double fullScore(Exam e, int subjectId) {
        double full = 0;
        for (ExamSubject s : e.subjects) {
            if (subjectId == 0 || s.subjectId == subjectId) {
                full += s.score;
            }
        }
        return full;
    }

    static boolean hasSubject(Exam e, int subjectId) {
        if (subjectId == 0) {
            return true;
        }
        for (ExamSubject s : e.subjects) {
            if (s.subjectId == subjectId) {
                return true;
            }
        }
        return false;
    }

    /** Scores of the class's students in the subject (0: their totals), by student id. */
    static Map<Integer, Double> classScores(Store store, Exam e, int classId, int subjectId) {
        Map<Integer, Double> out = new LinkedHashMap<>();
        for (Student st : Work.students(store, classId)) {
            boolean any = false;
            double sum = 0;
            for (Score s : e.scores) {
                if (s.studentId == st.studentId && (subjectId == 0 || s.subjectId == subjectId)) {
                    any = true;
                    sum += s.score;
                }
            }
            if (any) {
                out.put(st.studentId, sum);
            }
        }
        return out;
    }

    /** The exam's classes in the same grade as the given class, that class first. */
    static List<SchoolClass> gradeClasses(Store store, Exam e, SchoolClass mine) {
        List<SchoolClass> out = new ArrayList<>();
        out.add(mine);
        List<SchoolClass> others = new ArrayList<>();
        for (int id : e.classIds) {
            SchoolClass c = store.schoolClass(id);
            if (c != null && c.classId != mine.classId && c.gradeNum == mine.gradeNum
                    && String.valueOf(c.schoolId).equals(String.valueOf(mine.schoolId))) {
                others.add(c);
            }
        }
        others.sort(Comparator.comparingInt((SchoolClass c) -> c.classNum).thenComparingInt(c -> c.classId));
        out.addAll(others);
        return out;
    }

    static Map<Integer, Double> gradeScores(Store store, Exam e, SchoolClass mine, int subjectId) {
        Map<Integer, Double> all = new LinkedHashMap<>();
        for (SchoolClass c : gradeClasses(store, e, mine)) {
            all.putAll(classScores(store, e, c.classId, subjectId));
        }
        return all;
    }

    /** Competition ranking (1, 2, 2, 4) by score, highest first. */
    static Map<Integer, Integer> ranking(Map<Integer, Double> scores) {
        Map<Integer, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<Integer, Double> e : scores.entrySet()) {
            int higher = 0;
            for (double other : scores.values()) {
                if (other > e.getValue()) {
                    higher++;
                }
            }
            out.put(e.getKey(), higher + 1);
        }
        return out;
    }

    static int levelOf(double score, double full) {
        double ratio = full <= 0 ? 0 : score / full;
        for (int i = 0; i < LEVEL_FLOOR.length; i++) {
            if (ratio >= LEVEL_FLOOR[i]) {
                return i;
            }
        }
        return LEVELS.length - 1;
    }

    /** A number as short text: at most two decimals, no trailing zeros ("85", "85.5", "33.33"). */
    static String fmt(double v) {
        BigDecimal d = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (d.scale() < 0) {
            d = d.setScale(0);
        }
        return d.toPlainString();
    }

    static double avg(Collection<Double> v) {
        double sum = 0;
        for (double x : v) {
            sum += x;
        }
        return v.isEmpty() ? 0 : sum / v.size();
    }

    static int count(Collection<Double> v, double floor) {
        int n = 0;
        for (double x : v) {
            if (x >= floor) {
                n++;
            }
        }
        return n;
    }

    private static String rate(int n, int total) {
        return total == 0 ? "0" : fmt(n * 100.0 / total);
    }

    /** AchievementDetailModel for the class and subject (0: all subjects). */
    static JsonObject detail(Store store, Exam e, SchoolClass c, int subjectId) {
        double full = fullScore(e, subjectId);
        Map<Integer, Double> mine = classScores(store, e, c.classId, subjectId);
        Map<Integer, Double> grade = gradeScores(store, e, c, subjectId);
        JsonObject o = new JsonObject();
        if (mine.isEmpty()) {
            o.add("basic_situation", JsonNull.INSTANCE);
            o.add("class_score_section", JsonNull.INSTANCE);
        } else {
            JsonObject basic = new JsonObject();
            basic.addProperty("class_avg_score", fmt(avg(mine.values())));
            basic.addProperty("class_max_score", fmt(mine.values().stream().mapToDouble(x -> x).max().orElse(0)));
            basic.addProperty("class_min_score", fmt(mine.values().stream().mapToDouble(x -> x).min().orElse(0)));
            basic.addProperty("class_pass_num", String.valueOf(count(mine.values(), full * PASS)));
            basic.addProperty("grade_avg_score", fmt(avg(grade.values())));
            basic.addProperty("grade_max_score", fmt(grade.values().stream().mapToDouble(x -> x).max().orElse(0)));
            basic.addProperty("grade_min_score", fmt(grade.values().stream().mapToDouble(x -> x).min().orElse(0)));
            basic.addProperty("grade_pass_num", String.valueOf(count(grade.values(), full * PASS)));
            o.add("basic_situation", basic);
            JsonObject section = new JsonObject();
            section.addProperty("total_num", mine.size());
            section.add("classification_list", classification(mine.values(), full, false));
            o.add("class_score_section", section);
        }
        JsonArray comparison = new JsonArray();
        JsonArray subjectLevels = new JsonArray();
        if (subjectId == 0 && e.subjects.size() > 1) {
            for (ExamSubject s : sortedSubjects(e)) {
                Map<Integer, Double> v = classScores(store, e, c.classId, s.subjectId);
                JsonObject x = new JsonObject();
                x.addProperty("subject_name", Work.subjectName(store, s.subjectId));
                x.addProperty("actual_num", v.size());
                x.addProperty("score", fmt(s.score));
                x.addProperty("max_score", v.isEmpty() ? "-" : fmt(v.values().stream().mapToDouble(d -> d).max().orElse(0)));
                x.addProperty("min_score", v.isEmpty() ? "-" : fmt(v.values().stream().mapToDouble(d -> d).min().orElse(0)));
                x.addProperty("avg_score", v.isEmpty() ? "-" : fmt(avg(v.values())));
                comparison.add(x);
                JsonObject y = new JsonObject();
                y.addProperty("subject_id", s.subjectId);
                // The multi-subject chart's bars run E..A, so this list does too.
                y.add("classification_list", classification(v.values(), s.score, true));
                subjectLevels.add(y);
            }
        }
        o.add("subject_comparison_list", comparison);
        o.add("subject_classification_list", subjectLevels);
        JsonArray rates = new JsonArray();
        for (SchoolClass k : gradeClasses(store, e, c)) {
            Map<Integer, Double> v = classScores(store, e, k.classId, subjectId);
            JsonObject x = new JsonObject();
            x.addProperty("excellent_rate", rate(count(v.values(), full * EXCELLENT), v.size()));
            x.addProperty("pass_rate", rate(count(v.values(), full * PASS), v.size()));
            x.addProperty("class_num", k.classNum);
            x.addProperty("grade_num", k.gradeNum);
            x.addProperty("grade_name", k.gradeName == null ? "" : k.gradeName);
            rates.add(x);
        }
        o.add("excellent_pass_list", rates);
        return o;
    }

    /** ClassificationModel list: per level its head count and share (percent number as text). */
    static JsonArray classification(Collection<Double> scores, double full, boolean lowestFirst) {
        int[] n = new int[LEVELS.length];
        for (double s : scores) {
            n[levelOf(s, full)]++;
        }
        JsonArray list = new JsonArray();
        for (int k = 0; k < LEVELS.length; k++) {
            int i = lowestFirst ? LEVELS.length - 1 - k : k;
            JsonObject x = new JsonObject();
            x.addProperty("level", LEVELS[i]);
            x.addProperty("num", n[i]);
            x.addProperty("percent", rate(n[i], scores.size()));
            list.add(x);
        }
        return list;
    }

    static List<ExamSubject> sortedSubjects(Exam e) {
        List<ExamSubject> list = new ArrayList<>(e.subjects);
        list.sort(Comparator.comparingLong(s -> s.startTime));
        return list;
    }

    /**
     * The class's latest exam before this one whose scores are out and which covers the subject
     * (any subject for 0), or null.
     */
    static Exam previousExam(Store store, Exam e, int classId, int subjectId) {
        Exam best = null;
        long start = Work.firstStart(e);
        for (Exam x : store.examList()) {
            if (x.examId == e.examId || !x.classIds.contains(classId) || !Work.scoresOut(store, x)) {
                continue;
            }
            if (!hasSubject(x, subjectId) || Work.firstStart(x) >= start) {
                continue;
            }
            if (best == null || Work.firstStart(x) > Work.firstStart(best)) {
                best = x;
            }
        }
        return best;
    }

    /** ScoreInfo rows of the class, best first. */
    static List<JsonObject> scoreReport(Store store, Exam e, SchoolClass c, int subjectId) {
        Map<Integer, Double> mine = classScores(store, e, c.classId, subjectId);
        Map<Integer, Integer> classRank = ranking(mine);
        Map<Integer, Integer> gradeRank = ranking(gradeScores(store, e, c, subjectId));
        Exam prev = previousExam(store, e, c.classId, subjectId);
        Map<Integer, Integer> prevRank = prev == null ? new LinkedHashMap<>()
                : ranking(classScores(store, prev, c.classId, subjectId));
        List<Student> students = new ArrayList<>();
        for (int id : mine.keySet()) {
            students.add(Work.student(store, id));
        }
        students.sort(Comparator.comparingInt((Student s) -> classRank.get(s.studentId))
                .thenComparingInt(s -> s.seatNum == 0 ? Integer.MAX_VALUE : s.seatNum)
                .thenComparingInt(s -> s.studentId));
        List<JsonObject> out = new ArrayList<>();
        for (Student s : students) {
            JsonObject x = new JsonObject();
            x.addProperty("student_name", s.name);
            x.addProperty("score", mine.get(s.studentId));
            x.addProperty("class_ranking", classRank.get(s.studentId));
            x.addProperty("seat_num", s.seatNum);
            Integer old = prevRank.get(s.studentId);
            x.addProperty("old_class_ranking", old == null ? 0 : old);
            x.addProperty("grade_ranking", gradeRank.getOrDefault(s.studentId, 0));
            out.add(x);
        }
        return out;
    }
}
