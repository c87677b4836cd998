/*
 * Feeds the session screen: it observes the session service's live list, and on each change starts
 * a background pass that aligns group sessions' create type with stored group info, sorts the list
 * and hands it to the view. It also fetches the friend-apply count once at start and again
 * whenever an apply-friends change broadcast arrives. Both the list observer and the broadcast
 * receiver are registered against the root view.
 */
package com.obvetec.sdk.im.module.session.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Observer;

import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.session.contract.SessionContract;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionPresenter extends BasePresenter<SessionContract.MvpView> {
    @Override
    public void onStart(SessionContract.MvpView mvpView) {
        super.onStart(mvpView);

        BaseServiceFactory.getInstance().getSessionService().getSessionListLiveData().observe(mRootView, new Observer<List<SessionMsgPo>>() {
            @Override
            public void onChanged(List<SessionMsgPo> sessionMsgPoList) {
                // The background pass gets its own list, so the in-place sort below cannot reorder
                // what it iterates; the new list still holds the same session objects, so their
                // create type is what gets updated.
                rxSyncSession(new ArrayList<>(sessionMsgPoList));
                sortSessionList(sessionMsgPoList);
                mRootView.onResponseSessionList(true, sessionMsgPoList);
            }
        });
        requestFriendApplyCount();

        AppBroadcastManager.registerBroadcast(mRootView, "ACTION_APPLY_FRIENDS_CHANGE", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requestFriendApplyCount();
            }
        });

    }

    // updates the create type of group sessions from the stored group info
    private Single<Boolean> checkSyncSession(List<SessionMsgPo> list) {
        QIMUserRepository qimUserRepository = LocalDBManager.getInstance().getUserRepository();
        // Runs on the repository's transaction scheduler; group sessions with no stored group info
        // are skipped, and the result is true only if at least one create type changed.
        return Single.fromCallable(() -> {
            boolean isModify = false;
            for (SessionMsgPo sessionMsgPo : list) {
                if (sessionMsgPo.getChatType() == ChatType.GROUP) {
                    GroupInfoPo groupInfoPo = qimUserRepository.getDataBase().groupInfoDao().getGroupInfoById(sessionMsgPo.getChatId());
                    if (null == groupInfoPo) {
                        continue;
                    }
                    if (sessionMsgPo.getCreateType() != groupInfoPo.getType()) {
                        sessionMsgPo.setCreateType(groupInfoPo.getType());
                        isModify = true;
                    }
                }
            }
            return isModify;
        }).subscribeOn(qimUserRepository.transactionScheduler());
    }

    private void rxSyncSession(List<SessionMsgPo> list) {
        // The boolean result and any error are dropped; the only lasting effect is the create type
        // set on the session objects.
        checkSyncSession(list).observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    public void requestSessionList() {
    }



    /**
     * The count reaches the view through onResponseApplyCount; only onNext is handled here.
     */
    public void requestFriendApplyCount() {
        ControllerTaskFactory.create(mRootView
                , BaseServiceFactory.getInstance().getContactService().getApplyCount())
                .execute(new OnBaseTaskListener<Integer, Throwable>() {
                    @Override
                    public void onNext(Integer integer) {
                        mRootView.onResponseApplyCount(integer);
                    }
                });
    }

    private void sortSessionList(List<SessionMsgPo> sessionMsgPoList){
        if (null != sessionMsgPoList && sessionMsgPoList.size()>0) {
            // Pinned sessions (top time above zero) come first; within each group, newer update
            // time comes first. For example, A pinned with update 10 precedes B unpinned with
            // update 20, and two unpinned sessions with updates 30 and 20 stay in that order. Top
            // time itself does not order pinned sessions among themselves.
            Collections.sort(sessionMsgPoList, (o1, o2) -> {
                long l1 = o1.getTopTime();
                long l2 = o2.getTopTime();
                if (l1 > 0 && l2 <= 0) {
                    return -1;
                } else if (l1 <= 0 && l2 > 0) {
                    return 1;
                } else {
                    return Long.compare(o2.getImUpdateTime(), o1.getImUpdateTime());
                }
            });
        }
    }
}
