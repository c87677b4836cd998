/*
 * Loads the members of a class group and filters them locally by display name for a member picker.
 * doRequestData replaces the stored list with the server result. doSearchData filters that stored
 * list without another request, so a search before a successful load sees an empty list.
 */
package com.obvetec.school.module.work_study.presenter;

import android.text.TextUtils;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.SelectClassMembersContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;

import java.util.ArrayList;
import java.util.List;

public class SelectClassMembersPresent extends BasePresenter<SelectClassMembersContract.MvpView> implements SelectClassMembersContract.Presenter {

    /**
     * Starts empty and is replaced, not copied, by setMPresentGroupList.
     */
    private List<GroupMemberJoinResult> mPresentGroupList = new ArrayList<>();

    public List<GroupMemberJoinResult> getMPresentGroupList() {
        return mPresentGroupList;
    }

    public void setMPresentGroupList(List<GroupMemberJoinResult> presentGroupList) {
        this.mPresentGroupList = presentGroupList;
    }

    @Override
    public void doRequestData(String groupId) {
        ControllerTaskFactory.single(mRootView, ServiceFactory.getInstance().getUserGroupService().getClassGroupListByRole(groupId, 1))
                .execute(new OnSimpleTaskListener<List<GroupMemberJoinResult>, Throwable>() {
                    @Override
                    public void onNext(List<GroupMemberJoinResult> list) {
                        setMPresentGroupList(list);
                        // false marks a freshly loaded list; doSearchData always passes true.
                        mRootView.onResponseData(false, list);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                    }
                });
    }

    public void doSearchData(String key) {
        // An empty or null key returns the stored list itself, not a copy.
        if (TextUtils.isEmpty(key)) {
            mRootView.onResponseData(true, mPresentGroupList);
        } else {
            List<GroupMemberJoinResult> groupList = new ArrayList<>();
            for (GroupMemberJoinResult item : mPresentGroupList) {
                // Matching is a case-sensitive substring test: with key "ab" a name "Gab" matches
                // but "AB" does not. The stored list is left unchanged.
                if (item.getShowName().contains(key)) {
                    groupList.add(item);
                }
            }
            mRootView.onResponseData(true, groupList);
        }

    }
}
