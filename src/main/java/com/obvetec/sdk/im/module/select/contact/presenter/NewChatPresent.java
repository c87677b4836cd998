/*
 * Drives the contact selector for creating a new group chat. The constructor sets up the fragment
 * and, when selectArgument carries an IM id, fixes that one contact as selected before setting a
 * limit of fifty. loadData and doSearch fill the list from all contacts grouped by first letter.
 * Clicks refresh the create button. doConfirm demands at least two selected people, asks the group
 * service to create the group from the full selection, opens the new chat and closes the selector.
 */
package com.obvetec.sdk.im.module.select.contact.presenter;

import android.text.TextUtils;

import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.module.select.SelectArgument;
import com.obvetec.sdk.im.module.select.SelectMemberPresenter;
import com.obvetec.sdk.im.module.select.adapter.SelectableAdapter;
import com.obvetec.sdk.im.module.select.contact.SelectContactFragment;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewChatPresent implements SelectMemberPresenter<ContactPO> {

    /**
     * Upper bound on picks, given to setListLimit and also shown in the over-limit toast.
     */
    private static final int MAX_COUNT = 50;

    private final SelectContactFragment mView;
    private final SelectArgument selectArgument;

    public NewChatPresent(SelectContactFragment view, SelectArgument selectArgument) {
        this.mView = view;
        this.selectArgument = selectArgument;
        view.setOpenSelectMode(true);
        view.setTitleText(view.getString(R.string.title_create_group));
        view.setShowConfirmButton(true);
        view.setConfirmEnable(false);
        view.setConfirmButtonText(view.getString(R.string.button_create_group));

        String imId = selectArgument.getImId();
        // A ContactPO holding only the IM id is fixed as selected; since SelectContactFragment
        // compares contacts by IM id, this stub lines up with the full contact when the list
        // loads.
        if (!TextUtils.isEmpty(imId)) {
            ContactPO po = new ContactPO();
            po.setImId(imId);
            List<ContactPO> list = new ArrayList<>();
            list.add(po);
            view.setFixSelect(list);
            // The label and enabled state are refreshed at once, so the fixed contact shows in the
            // button before any click, to the extent getSelectCount counts it.
            updateConfirmButton();
            view.setConfirmEnable(view.getSelectCount() > 0);
        }
        view.setListLimit(MAX_COUNT);
    }

    /**
     * With no picks the label is the plain create text; otherwise the count is appended in
     * parentheses, so 4 picks gives the create text followed by "(4)".
     */
    public void updateConfirmButton() {
        final int selectCount = mView.getSelectCount();
        final String buttonText = mView.getString(R.string.button_create_group);
        if (selectCount == 0) {
            mView.setConfirmButtonText(buttonText);
        } else {
            mView.setConfirmButtonText(
                    String.format(Locale.getDefault(),
                            "%s(%d)", buttonText, selectCount));
        }
    }

    @Override
    public void doSearch(String keyword) {
        // Unlike the invite flow, this searches all contacts rather than one group, and the result
        // is a plain map from letter to contacts with no fixed-selection list, so setFixSelect is
        // not called here.
        ControllerTaskBuilder.newBuilder(mView)
                .source(BaseServiceFactory.getInstance().getSearchService()
                        .getContactListGroupByFirstLetter(Strings.emptyToNull(keyword)))
                .setTaskName("search")
                .execute(new OnBaseTaskListener<Map<String, List<ContactPO>>, Throwable>() {
                    @Override
                    public void onNext(Map<String, List<ContactPO>> value) {
                        mView.updateData(value, keyword);
                    }
                });
    }

    @Override
    public void doItemClick(ContactPO item, int realPosition, Boolean isSelect) {
        mView.setConfirmEnable(mView.getSelectCount() > 0);
        updateConfirmButton();
    }

    @Override
    public void doSelectError(int errorCode) {
        // 0: selection limit exceeded
        if (errorCode == SelectableAdapter.SELECT_ERROR_EXCEEDS_LIMIT) {
            TipHelper.showToast(mView.getString(R.string.message_max_select_person, MAX_COUNT));
        }
    }

    @Override
    public void doConfirm() {
        // With getSelectCount at 1 the toast shows and no request is sent; at 2 or more the
        // request goes out.
        if (mView.getSelectCount() < 2) {
            TipHelper.showToast(mView.getString(R.string.toast_create_group_not_enough));
            return;
        }
        // createGroup receives a new ArrayList copy of getTotalSelectList, so later changes to the
        // fragment's list do not alter the list the request holds.
        ControllerTaskFactory.single(mView,
                BaseServiceFactory.getInstance().getGroupServiceV2().createGroup(new ArrayList<>(mView.getTotalSelectList())))
                .execute(new OnBaseTaskListener<GroupInfoPo, Throwable>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog is dismissed in both onNext and onError.
                        TipHelper.showProgressDialog(mView.requireContext(), R.string.im_sdk_tip_loading, false);
                    }

                    @Override
                    public void onNext(GroupInfoPo value) {
                        TipHelper.showToast(mView.getString(R.string.toast_create_success));
                        TipHelper.dismissProgressDialog();
                        // The new chat opens with the returned group id and name while the
                        // fragment is still attached; exit is called only after that.
                        ChatActivity.redirectTo(mView.requireActivity(),
                                value.getGroupId(),
                                value.getName()
                                , 1
                        );
                        mView.exit();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void loadData() {
        // Initial fetch with a null keyword, handled the same way as doSearch.
        ControllerTaskBuilder.newBuilder(mView)
                .source(BaseServiceFactory.getInstance().getSearchService()
                        .getContactListGroupByFirstLetter(null))
                .setTaskName("search")
                .execute(new OnBaseTaskListener<Map<String, List<ContactPO>>, Throwable>() {
                    @Override
                    public void onNext(Map<String, List<ContactPO>> value) {
                        mView.updateData(value, null);
                    }
                });
    }
}
