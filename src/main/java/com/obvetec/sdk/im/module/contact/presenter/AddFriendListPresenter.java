/*
 * Loads friend applications for the view, groups them by age under two header strings, and accepts
 * or refuses one application on click. onStart first attaches the view, then requests a
 * friend-apply sync; requestApplyList and onClickApply both go through the contact service and
 * report back through the view. onClickApply changes the status of the model it is given, so the
 * view sees the new status on the object it already holds.
 */
package com.obvetec.sdk.im.module.contact.presenter;

import androidx.annotation.NonNull;

import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.database.po.ApplyFriendPo;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.module.contact.contract.AddFriendListContract;
import com.obvetec.sdk.im.repository.model.enume.ApplyFriendStatus;
import com.obvetec.sdk.im.service.BaseServiceFactory;
import com.obvetec.sdk.im.service.sync.SyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendListPresenter extends BasePresenter<AddFriendListContract.MvpView> implements AddFriendListContract.Presenter {

    @Override
    public void onStart(AddFriendListContract.MvpView rootView) {
        // The base class attaches the view before the sync is requested, so the view is set by the
        // time any later request reports back.
        super.onStart(rootView);
        //同步数据
        SyncService.getInstance().sync(SyncService.FLAG_FRIEND_APPLY);
    }

    @Override
    public void requestApplyList() {
        ControllerTaskBuilder
                .newBuilder(mRootView)
                .source(BaseServiceFactory.getInstance().getContactService().getApplyList())
                .execute(new OnBaseTaskListener<List<ApplyFriendPo>, Throwable>() {
                    @Override
                    public void onNext(@NonNull List<ApplyFriendPo> data) {
                        // Stays null when the service returns no applications, so the view gets
                        // success with a null list rather than an empty one.
                        List<Object> list = null;
                        if (data != null && !data.isEmpty()) {
                            // Fixed header order: the within-three-days group always comes before
                            // the older group, whatever order the items arrive in.
                            List<String> keys = new ArrayList<>();
                            keys.add("三天内");
                            keys.add("三天前");
                            Map<String, List<ApplyFriendPo>> map = new HashMap<>();
                            for (ApplyFriendPo model : data) {
                                String key;
                                // The group is chosen from imCreateTime alone; within a group,
                                // items keep the order the service returned them in.
                                if (DateUtil.isThreeTimeAgo(model.getImCreateTime())) {
                                    key = "三天前";
                                } else {
                                    key = "三天内";
                                }

                                // The first item for a key creates that key's list, and later
                                // items append to it.
                                if (map.get(key) == null) {
                                    List<ApplyFriendPo> list1 = new ArrayList<>();
                                    list1.add(model);
                                    map.put(key, list1);
                                } else {
                                    map.get(key).add(model);
                                }
                            }
                            list = new ArrayList<>();
                            // Groups with no items get no header; for example, two recent
                            // applications a and b and one old application c give
                            // [within-three-days, a, b, three-days-ago, c], while only c gives
                            // [three-days-ago, c].
                            for (String key : keys) {
                                if (map.get(key) != null) {
                                    list.add(key);
                                    list.addAll(map.get(key));
                                }
                            }
                        }

                        // Success is always reported here, because this listener overrides only
                        // onNext and leaves errors to OnBaseTaskListener's own onError.
                        mRootView.showFriendList(true, list);
                    }
                });
    }

    @Override
    public void onClickApply(ApplyFriendPo model, int type) {
        // Type 2 accepts through agreeApply; any other value refuses through refuseApply.
        if (type == 2) {
            TipHelper.showProgressDialog(RealIMClient.getString(R.string.im_sdk_tip_loading), false);
            ControllerTaskFactory.single(mRootView, BaseServiceFactory.getInstance().getContactService().agreeApply(model))
                    .execute(new OnBaseTaskListener<ContactPO, Throwable>() {
                        @Override
                        public void onNext(@NonNull ContactPO value) {
                            TipHelper.dismissProgressDialog();
                            TipHelper.showToast("操作成功");
                            // The model is changed to ADDED before the view is told, so the view
                            // receives the object with its new status.
                            model.setStatus(ApplyFriendStatus.ADDED);
                            getMvpView().onResponseStatus(true, type, model);
                        }

                        @Override
                        public void onError(@NonNull Throwable exception) {
                            super.onError(exception);
                            TipHelper.dismissProgressDialog();
                            // On failure the status is left as it was and the same type and model
                            // go back with false.
                            getMvpView().onResponseStatus(false, type, model);
                        }
                    });
        } else {
            TipHelper.showProgressDialog(RealIMClient.getString(R.string.im_sdk_tip_loading), false);
            ControllerTaskFactory.single(mRootView, BaseServiceFactory.getInstance().getContactService().refuseApply(model))
                    .execute(new OnBaseTaskListener<Object, Throwable>() {
                        @Override
                        public void onNext(@NonNull Object value) {
                            TipHelper.dismissProgressDialog();
                            TipHelper.showToast("操作成功");
                            // The refuse path mirrors the accept path but sets REFUSE.
                            model.setStatus(ApplyFriendStatus.REFUSE);
                            getMvpView().onResponseStatus(true, type, model);
                        }

                        @Override
                        public void onError(@NonNull Throwable exception) {
                            super.onError(exception);
                            TipHelper.dismissProgressDialog();
                            getMvpView().onResponseStatus(false, type, model);
                        }
                    });
        }

    }
}
