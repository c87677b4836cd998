/*
 * Declares requests to load, publish now and delete one homework, and view callbacks for the
 * details, the publish reply and going back.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * 作业详情
 */

public interface HomeWorkInfoContract {
    /**
     * deleteHomeWork takes no id, unlike the other two requests.
     */
    interface Presenter {
        //请求作业发布
        void doRequestSendNow(int homeWorkId);

        //删除作业
        void deleteHomeWork();

        void getHomeWorkInfo(int homeWorkId);
    }

    interface MvpView extends IMvpView {
        //现在发布返回
        void onResponseSendNow();

        void backPage();

        void showHomeWorkInfo(HomeworkInfoModel model);
    }
}
