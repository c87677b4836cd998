/*
 * Implements the homework, exam, schedule and class management calls by forwarding each one to the
 * remote homework repository from RepositoryFactory, usually after packing the arguments into a
 * string-keyed map. Every call subscribes on the io scheduler and delivers its result on the
 * Android main thread. Several calls add a step on the computation scheduler that reshapes the
 * response first: sorting exam subjects, merging work tasks into one newest-first list, building a
 * ScheduleInfo grid from course tables, and turning teacher and student lists into member rows.
 * The schedule path calls sortList, then resolveSection, then resolveCourseList for each returned
 * class model, and all three write into one shared ScheduleInfo. cancelApply also edits the
 * locally stored user after the server call succeeds.
 */
package com.obvetec.school.http.service;

import android.text.TextUtils;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.module.work_study.entity.model.ClassModel;
import com.obvetec.school.base.model.HomeWorkCompleteModel;
import com.obvetec.school.base.model.SubjectModel;
import com.obvetec.school.http.repository.RepositoryFactory;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.http.service.inter.IHomeworkService;
import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.school.module.work_study.entity.ClassMemberEntity;
import com.obvetec.school.module.work_study.entity.ClassScheduleInfo;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.entity.ExamSubject;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.entity.IWorkTask;
import com.obvetec.school.module.work_study.entity.PermissionTransferMemberEntity;
import com.obvetec.school.module.work_study.entity.ScoreInfo;
import com.obvetec.school.module.work_study.entity.model.AchievementDetailModel;
import com.obvetec.school.module.work_study.entity.model.ApplyInfoModel;
import com.obvetec.school.module.work_study.entity.model.ClassCreateCommandModel;
import com.obvetec.school.module.work_study.entity.model.ClassDataModel;
import com.obvetec.school.module.work_study.entity.model.ClassDetailModel;
import com.obvetec.school.module.work_study.entity.model.ClassScheduleModel;
import com.obvetec.school.module.work_study.entity.model.CourseModel;
import com.obvetec.school.module.work_study.entity.model.ExamInfoModel;
import com.obvetec.school.module.work_study.entity.model.ExamSubjectModel;
import com.obvetec.school.module.work_study.entity.model.GradeListModel;
import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.school.module.work_study.entity.model.ScheduleRepRecordModel;
import com.obvetec.school.module.work_study.entity.model.SelfClassModel;
import com.obvetec.school.module.work_study.entity.model.StudentModel;
import com.obvetec.school.module.work_study.entity.model.TeacherModel;
import com.obvetec.school.module.work_study.entity.model.TimeList;
import com.obvetec.school.module.work_study.entity.model.WeekCourseModel;
import com.obvetec.school.module.work_study.entity.model.WorkStudioModel;
import com.obvetec.school.request.HomeWorkCompleteRequest;
import com.obvetec.school.request.HomeWorkListRequest;
import com.obvetec.sdk.base.widget.schedule.ScheduleInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so each call builds its own Single chain; the only state shared between calls
 * is the MyLocalUserRepository singleton read by resolveCourseList and changed by cancelApply.
 */
public class HomeWorkServiceImpl implements IHomeworkService {

    /**
     * Passes the request object through unchanged; subscribeOn puts the repository work on the io
     * scheduler and observeOn delivers success or error on the main thread, so callers may touch
     * views in their callbacks.
     */
    @Override
    public Single<List<HomeworkInfo>> getHomeWorkList(HomeWorkListRequest taskListRequest) {
        return RepositoryFactory.remoteHomeWorkRepository()
                .getHomeWorkList(taskListRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The school id string is forwarded as given, with no empty or null check.
     */
    @Override
    public Single<List<ClassModel>> getClassList(String school_id) {
        return RepositoryFactory.remoteHomeWorkRepository()
                .getClassList(school_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both the school id and the class id go straight to the repository; no map is built for this
     * call.
     */
    @Override
    public Single<List<SubjectModel>> getSubjectList(String school_id, int class_id) {
        return RepositoryFactory.remoteHomeWorkRepository()
                .getSubjectList(school_id, class_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks up one homework by its numeric id; the server response model is passed on without any
     * change.
     */
    @Override
    public Single<HomeworkInfoModel> getHomeWorkDataById(int homeWorkId) {
        return RepositoryFactory.remoteHomeWorkRepository()
                .getHomeWorkDataById(homeWorkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * One entry point for both creating and editing a homework: every field goes into the same
     * map, and only whether homeworkId is set decides which endpoint receives it.
     */
    @Override
    public Single<Object> sendHomeWork(String homeworkId, int subjectId, int classId, String title, String content, long deadlineTime, long releaseTime, int isGroup, String friendIds, int submit_type, int attachment_type, String attachment) {
        Map<String, Object> map = new HashMap<>();
        map.put("subject_id", subjectId);
        map.put("class_id", classId);
        map.put("title", title);
        map.put("content", content);
        map.put("deadline_time", deadlineTime);
        map.put("release_time", releaseTime);
        map.put("is_group", isGroup);
        // The friend ids arrive as one string and are sent as is, without being split or checked.
        map.put("friend_ids", friendIds);
        map.put("submit_type", submit_type);
        map.put("attachment_type", attachment_type);
        map.put("attachment", attachment);
        // TextUtils.isEmpty is true for both null and a zero-length id, so either one creates a
        // new homework through sendHomeWork; only a non-empty id adds the "id" key and routes the
        // same map to editHomeWork.
        if(!TextUtils.isEmpty(homeworkId)){
            map.put("id", homeworkId);
            return RepositoryFactory.remoteHomeWorkRepository()
                    .editHomeWork(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }else{
            return RepositoryFactory.remoteHomeWorkRepository()
                    .sendHomeWork(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Deletes by id with no local cleanup; whatever the server returns is delivered as a plain
     * Object.
     */
    @Override
    public Single<Object> deleteHomeWork(int homeWorkId) {
        return RepositoryFactory.remoteHomeWorkRepository()
                .deleteHomeWork(homeWorkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the server to release the given homework at once; the response is passed on untouched.
     */
    @Override
    public Single<Object> sendHomeWorkNow(int homeWorkId) {
        return RepositoryFactory.remoteHomeWorkRepository()
                .sendHomeWorkNow(homeWorkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Renames the arguments to the server's keys: jobId becomes "job_id", level becomes
     * "evaluate_level" and comment becomes "evaluate_content".
     */
    @Override
    public Single<Object> evaluateHomework(int jobId, int level, String comment) {
        Map<String, Object> map = new HashMap<>();
        map.put("job_id", jobId);
        map.put("evaluate_level", level);
        map.put("evaluate_content", comment);
        return RepositoryFactory.remoteHomeWorkRepository()
                .evaluateHomework(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one page of a class's work studio and flattens its four task lists (homework, exams,
     * course schedules and exam scores) into one IWorkTask list stored back on the model through
     * setWorkTaskList.
     */
    @Override
    public Single<WorkStudioModel> getWorkStudioInfo(int classId, int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        map.put("page", page);
        // The merge and sorts run on the computation scheduler after the io fetch, and the final
        // observeOn hands the finished model to the main thread.
        return RepositoryFactory.remoteHomeWorkRepository()
                .getWorkStudioInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(new Function<WorkStudioModel, SingleSource<WorkStudioModel>>() {
                    @Override
                    public SingleSource<WorkStudioModel> apply(WorkStudioModel model) throws Throwable {
                        List<IWorkTask> list = new ArrayList<>();
                        // Each of the four source lists may be null and is then skipped; if all
                        // four are null the model still receives an empty work task list.
                        if(model.getHomeworkList()!= null) {
                            list.addAll(model.getHomeworkList());
                        }
                        if(model.getExamList()!=null) {
                            for (ExamInfo examInfo : model.getExamList()) {
                                // Each exam's subjects are sorted in place by ascending start time
                                // before the exam joins the merged list, so the exam objects in
                                // the model itself are changed too.
                                Collections.sort(examInfo.getSubjectList(), new Comparator<ExamSubject>() {
                                    @Override
                                    public int compare(ExamSubject examSubject, ExamSubject t1) {
                                        return Long.compare(examSubject.getStartTime(), t1.getStartTime());
                                    }
                                });
                            }
                            list.addAll(model.getExamList());
                        }
                        if (model.getCourseScheduleList()!=null) {
                            list.addAll(model.getCourseScheduleList());
                        }
                        if (model.getExamScoreList()!=null) {
                            list.addAll(model.getExamScoreList());
                        }
                        // Newest first: unreleased tasks by creation time, others by release time
                        Collections.sort(list, new Comparator<IWorkTask>() {
                            @Override
                            public int compare(IWorkTask iWorkTask, IWorkTask t1) {
                                // A task with status 0 is keyed by its create time, any other
                                // status by its release time. Example: an unreleased task created
                                // at 500 and a released task released at 300 give keys 500 and
                                // 300; Long.compare(300, 500) is negative, so the unreleased task
                                // comes first.
                                long l = iWorkTask.getTaskStatus() == 0 ? iWorkTask.getTaskCreateTime() : iWorkTask.getTaskReleaseTime();
                                long l1 = t1.getTaskStatus() == 0 ? t1.getTaskCreateTime() : t1.getTaskReleaseTime();
                                // The arguments are swapped so larger times sort first;
                                // Long.compare is used because subtracting two longs and narrowing
                                // to int could flip the sign.
                                return Long.compare(l1, l);
                            }
                        });
                        // The merged list is attached to the same model object that was received,
                        // and that object is what subscribers get.
                        model.setWorkTaskList(list);
                        return Single.just(model);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Marks a task as read on the server by its id; nothing local is updated.
     */
    @Override
    public Single<Object> readTask(int taskId) {
        return RepositoryFactory.remoteHomeWorkRepository()
                .readTask(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Forwards the class id and delivers the server's class data model unchanged.
     */
    @Override
    public Single<ClassDataModel> getClassData(int classId) {
        return RepositoryFactory.remoteHomeWorkRepository()
                .getClassData(classId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes the completion request object straight to the repository.
     */
    @Override
    public Single<HomeWorkCompleteModel> getCompleteList(HomeWorkCompleteRequest homeWorkCompleteRequest) {
        return RepositoryFactory.remoteHomeWorkRepository()
                .getCompleteList(homeWorkCompleteRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same create-or-edit split as sendHomeWork, but the edit key is "exam_id" and the two
     * endpoints are editExam and sendExam.
     */
    @Override
    public Single<Object> sendExam(String examId, int subjectId, int classId, String title, String content, int score, long releaseTime, long startTime, long endTime, int isGroup, String receiverIds) {
        Map<String, Object> map = new HashMap<>();
        map.put("subject_id", subjectId);
        map.put("class_id", classId);
        map.put("title", title);
        map.put("content", content);
        map.put("score", score);
        map.put("release_time", releaseTime);
        map.put("start_time", startTime);
        map.put("end_time", endTime);
        map.put("is_group", isGroup);
        map.put("receiver_ids", receiverIds);
        // A null or zero-length examId creates an exam; only a non-empty one adds "exam_id" to the
        // map and edits the existing exam.
        if(!TextUtils.isEmpty(examId)){
            map.put("exam_id", examId);
            return RepositoryFactory.remoteHomeWorkRepository()
                    .editExam(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }else{
            return RepositoryFactory.remoteHomeWorkRepository()
                    .sendExam(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Sends the type, class, subject and page filters, then sorts each exam's subject list by
     * ascending start time on the computation scheduler; the order of the exams themselves stays
     * as the server returned it.
     */
    @Override
    public Single<List<ExamInfo>> getExamList(int type, int classId, int subjectId, int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("class_id", classId);
        map.put("subject_id", subjectId);
        map.put("page", page);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getExamList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(new Function<List<ExamInfo>, SingleSource<List<ExamInfo>>>() {
                    @Override
                    public SingleSource<List<ExamInfo>> apply(List<ExamInfo> list) throws Throwable {
                        // Each sort changes the ExamInfo objects in place, and the same list
                        // instance is then emitted.
                        for (ExamInfo examInfo :list) {
                            Collections.sort(examInfo.getSubjectList(), new Comparator<ExamSubject>() {
                                @Override
                                public int compare(ExamSubject examSubject, ExamSubject t1) {
                                    return Long.compare(examSubject.getStartTime(), t1.getStartTime());
                                }
                            });
                        }
                        return Single.just(list);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps the id in a map under "exam_id" and calls the repository's getExamInfo.
     */
    @Override
    public Single<ExamInfoModel> getExamDataById(int examId) {
        Map<String, Object> map = new HashMap<>();
        map.put("exam_id", examId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getExamInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same "exam_id" map as the lookup; the deletion result is passed on as a plain Object.
     */
    @Override
    public Single<Object> deleteExam(int examId) {
        Map<String, Object> map = new HashMap<>();
        map.put("exam_id", examId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .deleteExam(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Releases an exam at once by sending its id under "exam_id".
     */
    @Override
    public Single<Object> sendExamNow(int examId) {
        Map<String, Object> map = new HashMap<>();
        map.put("exam_id", examId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .sendExamNow(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one page of schedule change records for a class and sorts them by create time,
     * newest first, on the computation scheduler.
     */
    @Override
    public Single<List<ScheduleRepRecordModel>> getScheduleHistoryList(int classId, int page, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("page_size", pageSize);
        map.put("class_id", classId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getScheduleHistoryList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(new Function<List<ScheduleRepRecordModel>, SingleSource<List<ScheduleRepRecordModel>>>() {
                    @Override
                    public SingleSource<List<ScheduleRepRecordModel>> apply(List<ScheduleRepRecordModel> scheduleRepRecordModels) throws Throwable {
                        Collections.sort(scheduleRepRecordModels, new Comparator<ScheduleRepRecordModel>() {
                            @Override
                            public int compare(ScheduleRepRecordModel scheduleRepRecordModel, ScheduleRepRecordModel t1) {
                                // The arguments are reversed so later create times come first:
                                // records created at 100 and 200 come out in the order 200, 100.
                                return Long.compare(t1.getCreateTime(), scheduleRepRecordModel.getCreateTime());
                            }
                        });
                        return Single.just(scheduleRepRecordModels);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * All three ids are sent together under their snake_case keys; the detail model is passed on
     * untouched.
     */
    @Override
    public Single<AchievementDetailModel> getAchievementDetail(int examId, int classId, int subjectId) {
        Map<String, Object> map = new HashMap<>();
        map.put("exam_id", examId);
        map.put("class_id", classId);
        map.put("subject_id", subjectId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getAchievementDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Lists the subjects of one exam with no reordering, unlike getExamList which sorts subjects
     * by start time.
     */
    @Override
    public Single<List<ExamSubjectModel>> getExamSubjectList(int examId) {
        Map<String, Object> map = new HashMap<>();
        map.put("exam_id", examId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getExamSubjectList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a ClassScheduleInfo from the course tables returned for a class and time.
     * filterClassId is never sent to the server; it only decides which returned class models are
     * drawn and whether resolveCourseList merges them while keeping just the current teacher's
     * courses.
     */
    @Override
    public Single<ClassScheduleInfo> getScheduleInfo(int classId, long time, int type, int filterClassId) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        map.put("time", time);
        map.put("type", type);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getSchedule(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(new Function<List<ClassScheduleModel>, SingleSource<ClassScheduleInfo>>() {
                    @Override
                    public SingleSource<ClassScheduleInfo> apply(List<ClassScheduleModel> scheduleModelList) throws Throwable {
                        ClassScheduleInfo classScheduleInfo = new ClassScheduleInfo();
                        classScheduleInfo.filterClassId = filterClassId;
                        classScheduleInfo.classId = classId;
                        ScheduleInfo scheduleInfo = new ScheduleInfo();
                        // The target time is set before looking at the response, so it is present
                        // even when no course table comes back.
                        scheduleInfo.setTargetTime(time);
                        // With a null or empty response the loop is skipped and the result carries
                        // only the target time, the minimum of 7 sections and no course map.
                        if(scheduleModelList!=null&&scheduleModelList.size()>0){
                            for (ClassScheduleModel classScheduleModel : scheduleModelList) {
                                // Week number, week total and course start and end times are
                                // copied from every model before the filter check, so with several
                                // models the last one in the list wins, even one that is skipped
                                // below.
                                classScheduleInfo.mWeekNum = classScheduleModel.getWeek_num();
                                classScheduleInfo.mWeekTotal = classScheduleModel.getWeek_total();
                                classScheduleInfo.mCourseStartTime = classScheduleModel.getCourse_start_time();
                                classScheduleInfo.mCourseEndTime = classScheduleModel.getCourse_end_time();
                                // Filtering is active only when filterClassId is positive; then
                                // any model whose class differs from classId is skipped. Example:
                                // classId 5 and filterClassId 5 keep only class 5's model, while
                                // filterClassId 0 keeps every model.
                                if(filterClassId >0 && classScheduleModel.getClass_id() != classId){
                                    continue;
                                }
                                // Sorting has to come first: the next line takes the last time
                                // entry as the highest section number, and resolveSection builds
                                // its section items in list order.
                                sortList(classScheduleModel);
                                // The course time list must hold at least one entry here, since
                                // its last element is read after sorting.
                                int sectionNum = classScheduleModel.getCourse_time_list().get(classScheduleModel.getCourse_time_list().size() - 1).getSection_num();
                                // Keeps the largest section count seen across all drawn models, so
                                // the grid is tall enough for the longest day.
                                if(scheduleInfo.getMaxSectionDay()<sectionNum) {
                                    scheduleInfo.setMaxSectionDay(sectionNum);
                                }
                                // Section times are resolved only for a positive classId; each
                                // call replaces the section list, so with several models the last
                                // resolved one is kept.
                                if(classId>0) {
                                    resolveSection(scheduleInfo, classScheduleModel.getCourse_time_list());
                                }
                                // The flag is true only when classId equals filterClassId, which
                                // makes resolveCourseList add to the existing course map and keep
                                // only the current teacher's courses. Example: classId 5 with
                                // filterClassId 0 gives false, and each model then replaces the
                                // map with a fresh one.
                                resolveCourseList(scheduleInfo, classScheduleModel,classId == filterClassId);
                            }
                        }
                        // Every result shows at least seven sections per day, even when all models
                        // have fewer or none came back.
                        if(scheduleInfo.getMaxSectionDay()<7) scheduleInfo.setMaxSectionDay(7);
                        classScheduleInfo.mScheduleInfo = scheduleInfo;
                        return Single.just(classScheduleInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sorts a class model's section times by ascending section number and its week days by
     * ascending weekday, both in place on the model's own lists; the int subtraction suits small
     * values such as section and day numbers.
     */
    protected void sortList(ClassScheduleModel classScheduleModel) {
        Collections.sort(classScheduleModel.getCourse_time_list(), new Comparator<TimeList>() {
            @Override
            public int compare(TimeList timeList, TimeList t1) {
                return timeList.getSection_num()-t1.getSection_num();
            }
        });
        Collections.sort(classScheduleModel.getList(), new Comparator<WeekCourseModel>() {
            @Override
            public int compare(WeekCourseModel weekCourseModel, WeekCourseModel t1) {
                return weekCourseModel.getWeek_day()-t1.getWeek_day();
            }
        });
    }

    /**
     * Turns each time entry into a SectionTimeItem in list order and counts morning sections from
     * the hour part of each end time. Example: end times 08:45, 09:40, 10:45, 11:40 and 14:30 give
     * four morning sections.
     */
    protected void resolveSection(ScheduleInfo scheduleInfo, List<TimeList> timeListList) {
        List<ScheduleInfo.SectionTimeItem> list = new ArrayList<>();
        int morningNum = 0;
        for(TimeList timeList: timeListList) {
            // Every entry yields an item whatever its end time; an entry with an empty end time is
            // listed but not counted as morning.
            ScheduleInfo.SectionTimeItem sectionTimeItem = new ScheduleInfo.SectionTimeItem(timeList.getSection_num(),
                    timeList.getSection_start_time(), timeList.getSection_end_time());
            list.add(sectionTimeItem);
            // Sections ending before 13:00 count as morning sections
            if (!TextUtils.isEmpty(timeList.getSection_end_time())
                    && Integer.valueOf(timeList.getSection_end_time().split(":")[0]) < 13) {
                morningNum++;
            }
        }
        // The section list is replaced, not appended to, on each call.
        scheduleInfo.setSectionTimeList(list);
        // The morning count is raised to at least 4, so two morning sections still report 4; an
        // end time whose part before the colon is not a number makes Integer.valueOf throw and
        // fails the whole Single.
        scheduleInfo.setMorningSection(morningNum < 4? 4:morningNum);
    }

    /**
     * Groups a class model's courses by weekday into the ScheduleInfo course map and marks courses
     * taught by the logged-in teacher with color type 1. In filter-self mode it adds to the
     * existing map and drops other teachers' courses; otherwise it builds a new map that replaces
     * whatever was there.
     */
    protected void resolveCourseList(ScheduleInfo scheduleInfo, ClassScheduleModel classScheduleModel, boolean isFilterSelf){
        Map<Integer, List<ScheduleInfo.CourseItem>> courseMap;
        // The existing map is reused only in filter-self mode and only once one exists, so the
        // first model in that mode still starts a new map.
        if(!isFilterSelf || scheduleInfo.getCourseMap()==null) {
            courseMap = new HashMap<>();
        }else{
            courseMap = scheduleInfo.getCourseMap();
        }
        // maxWeekday starts at 5, so five days is the minimum; a later day raises it only when
        // that day has at least one course. Example: days 1 to 7 with courses only up to day 6
        // give 6.
        int maxWeekday =5;
        List<WeekCourseModel> list = classScheduleModel.getList();
        for(WeekCourseModel weekCourseModel: list){
            if(maxWeekday< weekCourseModel.getWeek_day() && weekCourseModel.getCourse_list()!=null && !weekCourseModel.getCourse_list().isEmpty()) {
                maxWeekday = weekCourseModel.getWeek_day();
            }
            // Every listed day gets a map entry, even one with no courses, so such days hold an
            // empty list rather than being absent.
            List<ScheduleInfo.CourseItem> courseItems = courseMap.get(weekCourseModel.getWeek_day());
            if(courseItems == null){
                courseItems = new ArrayList<>();
                courseMap.put(weekCourseModel.getWeek_day(), courseItems);
            }
            if(weekCourseModel.getCourse_list()!=null) {
                for (CourseModel courseModel : weekCourseModel.getCourse_list()) {
                    // Class number, grade number and grade name come from the enclosing class
                    // model, so every course of that model carries the same class labels.
                    ScheduleInfo.CourseItem courseItem = new ScheduleInfo.CourseItem(courseModel.getSection_id(),
                            courseModel.getSection_num(), courseModel.getSubject_name(), courseModel.getTo_subject_name(), courseModel.getTeacher_id(),
                            courseModel.getSubject_id(), classScheduleModel.getClass_num(), classScheduleModel.getGrade_num(), classScheduleModel.getGradeName());
                    if(isFilterSelf){
                        // The teacher id is read from the stored user for each course; in this
                        // mode other teachers' courses are skipped and the remaining ones are
                        // highlighted.
                        if(courseItem.getTeacherId()!= MyLocalUserRepository.getInstance().getUserInfo().getTeacherId()){
                            continue;
                        }else{
                            courseItem.setColorType(1);
                        }
                    }else{
                        // Outside filter-self mode every course is kept and only the current
                        // teacher's courses get color type 1.
                        if(courseItem.getTeacherId() == MyLocalUserRepository.getInstance().getUserInfo().getTeacherId()){
                            courseItem.setColorType(1);
                        }
                    }
                    courseItems.add(courseItem);
                }
            }
        }
        scheduleInfo.setCourseMap(courseMap);
        // The maximum weekday is overwritten on each call, so with several models the last call
        // decides it.
        scheduleInfo.setMaxWeekDay(maxWeekday);
    }

    /**
     * Fetches one page of achievements for a class and sorts them by release time, newest first,
     * on the computation scheduler.
     */
    @Override
    public Single<List<AchievementInfo>> getAchievementList(int classId, int page, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        map.put("page", page);
        map.put("page_size", pageSize);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getAchievementList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(new Function<List<AchievementInfo>, SingleSource<List<AchievementInfo>>>() {
                    @Override
                    public SingleSource<List<AchievementInfo>> apply(List<AchievementInfo> achievementInfos) throws Throwable {

                        Collections.sort(achievementInfos, new Comparator<AchievementInfo>() {
                            @Override
                            public int compare(AchievementInfo achievementInfo, AchievementInfo t1) {
                                // Reversed arguments again: a release at 300 sorts ahead of one at
                                // 100.
                                return Long.compare(t1.getReleaseTime(), achievementInfo.getReleaseTime());
                            }
                        });
                        return Single.just(achievementInfos);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The score report is returned in server order; page and page_size are sent alongside the
     * three ids.
     */
    @Override
    public Single<List<ScoreInfo>> getScoreReport(int examId, int classId, int subjectId, int page, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("exam_id", examId);
        map.put("class_id", classId);
        map.put("subject_id", subjectId);
        map.put("page", page);
        map.put("page_size", pageSize);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getScoreReport(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates a class under a grade; the returned command model is passed on unchanged.
     */
    @Override
    public Single<ClassCreateCommandModel> createClass(int gradeId, String className) {
        Map<String,Object> map = new HashMap<>();
        map.put("grade_id", gradeId);
        map.put("class_name", className);
        return RepositoryFactory.remoteHomeWorkRepository().createClass(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends an empty parameter map, so the grade list depends only on what the repository itself
     * adds.
     */
    @Override
    public Single<List<GradeListModel>> getGradeList() {
        Map<String, Object> map = new HashMap<>();
        return RepositoryFactory.remoteHomeWorkRepository().getGradeList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Renames a class by sending its id and the new name to editBuildClass.
     */
    @Override
    public Single<Object> setBuildClassName(int classId, String className) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        map.put("class_name", className);
        return RepositoryFactory.remoteHomeWorkRepository()
                .editBuildClass(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Dissolves a class by id; no local user data is touched, unlike cancelApply.
     */
    @Override
    public Single<Object> dissolveClass(int classId) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .dissolveClass(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Leaves a class by id; the locally stored positions are not edited here.
     */
    @Override
    public Single<Object> exitClass(int classId) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .exitClass(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks a class up by the command string the user entered and returns the match as a
     * SelfClassModel.
     */
    @Override
    public Single<SelfClassModel> searchSelfClass(String command) {
        Map<String, Object> map = new HashMap<>();
        map.put("command", command);
        return RepositoryFactory.remoteHomeWorkRepository()
                .searchSelfClass(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Applies to join a class, sending the teacher name given by the caller along with the class
     * id.
     */
    @Override
    public Single<Object> applySelfClass(int classId, String teacherName) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        map.put("teacher_name", teacherName);
        return RepositoryFactory.remoteHomeWorkRepository()
                .applySelfClass(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches class detail and turns its teacher and student lists into ClassMemberEntity rows
     * appended to the model's teacher and student member lists, plus the non-leader teachers
     * appended to its permission transfer list.
     */
    @Override
    public Single<ClassDetailModel> getClassDetail(int classId) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getClassDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(new Function<ClassDetailModel, SingleSource<ClassDetailModel>>() {
                    @Override
                    public SingleSource<ClassDetailModel> apply(ClassDetailModel classDetailModel) throws Throwable {
                        List<ClassMemberEntity> classMemberEntities = new ArrayList<>();
                        List<PermissionTransferMemberEntity> transferList = new ArrayList<>();
                        // Teacher entries are built only when getTeacher_list() is non-empty; in
                        // that case the list is copied and walked in order.
                        if(classDetailModel.getTeacher_list().size()>0){
                            List<TeacherModel> list = new ArrayList<>();
                            list.addAll(classDetailModel.getTeacher_list());
                            for(int i=0;i<list.size();i++){
                                // The fourth argument is true only for the last teacher, marking
                                // the final row; is_leader is passed through as the third.
                                ClassMemberEntity classMemberEntity = new ClassMemberEntity(list.get(i).getName(),
                                        list.get(i).getSubject(), list.get(i).is_leader(), i==list.size()-1,
                                        list.get(i).getMobile(), list.get(i).getImid());
                                classMemberEntities.add(classMemberEntity);
                                // Teachers whose is_leader is anything but 1 become transfer
                                // candidates built with 0 as the third argument; the leader is
                                // left out. Example: teachers A (1), B (0) and C (0) give
                                // candidates B and C.
                                if(list.get(i).is_leader()!=1){
                                    PermissionTransferMemberEntity transferMemberEntity = new PermissionTransferMemberEntity(
                                            list.get(i).getUser_id(), list.get(i).getName(), 0,
                                            list.get(i).getSubject(), list.get(i).getImid(), list.get(i).getMobile()
                                    );
                                    transferList.add(transferMemberEntity);
                                }
                            }
                        }
                        // Results are appended to lists owned by the model, not set, so those
                        // getters must return non-null mutable lists.
                        classDetailModel.getTeacherMemberList().addAll(classMemberEntities);
                        classDetailModel.getPermissionTransferMemberList().addAll(transferList);
                        List<ClassMemberEntity> studentEntities = new ArrayList<>();
                        // Students reuse ClassMemberEntity with their position in the subject slot
                        // and a fixed leader flag of 0; the last student is marked as the final
                        // row in the same way.
                        if(classDetailModel.getStudent_list().size()>0){
                            List<StudentModel> list = new ArrayList<>();
                            list.addAll(classDetailModel.getStudent_list());
                            for(int i=0;i<list.size();i++){
                                ClassMemberEntity classMemberEntity = new ClassMemberEntity(list.get(i).getName(),
                                        list.get(i).getPosition(), 0, i==list.size()-1,
                                        list.get(i).getMobile(), list.get(i).getImid());
                                studentEntities.add(classMemberEntity);
                            }
                        }
                        classDetailModel.getStudentMemberList().addAll(studentEntities);
                        return Single.just(classDetailModel);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one page of join requests for a class and sorts them by apply time, newest first.
     */
    @Override
    public Single<List<ApplyInfoModel>> getApplyJoinClassList(int classId, int page, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        map.put("page", page);
        map.put("page_size", pageSize);
        return RepositoryFactory.remoteHomeWorkRepository()
                .getApplyJoinClassList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(new Function<List<ApplyInfoModel>, SingleSource<List<ApplyInfoModel>>>() {
                    @Override
                    public SingleSource<List<ApplyInfoModel>> apply(List<ApplyInfoModel> applyInfoModels) throws Throwable {
                        Collections.sort(applyInfoModels, new Comparator<ApplyInfoModel>() {
                            @Override
                            public int compare(ApplyInfoModel applyInfoModel, ApplyInfoModel t1) {
                                // Reversed arguments put later apply times first: requests at 10
                                // and 20 come out as 20, 10.
                                return Long.compare(t1.getApplyTime(), applyInfoModel.getApplyTime());
                            }
                        });
                        return Single.just(applyInfoModels);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the apply id and status exactly as given; no status value is checked or mapped here.
     */
    @Override
    public Single<Object> operateApplyRecord(int applyId, int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("apply_id", applyId);
        map.put("status", status);
        return RepositoryFactory.remoteHomeWorkRepository()
                .operateApplyRecord(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Hands the class over to another user by sending the target's user id under "to_user_id".
     */
    @Override
    public Single<Object> changeClassLeader(int classId, int toUserId) {
        Map<String,Object> map = new HashMap<>();
        map.put("class_id", classId);
        map.put("to_user_id", toUserId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .changeClassLeader(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * After the server accepts the cancellation, removes every stored position for classId from
     * the local user and saves it; the server response is then passed on unchanged.
     */
    @Override
    public Single<Object> cancelApply(int classId) {
        Map<String, Object> map = new HashMap<>();
        map.put("class_id", classId);
        return RepositoryFactory.remoteHomeWorkRepository()
                .cancelApply(map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(new Function<Object, SingleSource<Object>>() {
                    @Override
                    public SingleSource<Object> apply(Object o) throws Throwable {
                        MyUserModel userModel = MyLocalUserRepository.getInstance().getUserInfo();
                        // An Iterator is used so entries can be removed while walking; removing
                        // through the list inside a for-each loop would throw
                        // ConcurrentModificationException.
                        Iterator<MyUserModel.PositionModel> iterator = userModel.getPositionList().iterator();
                        while(iterator.hasNext()){
                            if(iterator.next().getClassId() == classId){
                                iterator.remove();
                            }
                        }
                        // The edited user is saved on the computation scheduler before the result
                        // reaches the main thread; if the server call fails, flatMap never runs
                        // and the local user stays as it was.
                        MyLocalUserRepository.getInstance().saveUser(userModel);
                        return Single.just(o);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

}
