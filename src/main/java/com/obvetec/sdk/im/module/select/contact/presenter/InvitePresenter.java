/*
 * Drives the contact selector when inviting people into an existing group. The constructor sets up
 * the fragment: select mode, title, a disabled invite button and a limit of nine. loadData and
 * doSearch fetch contacts grouped by first letter for the group id, fill the list and then apply
 * the server's fixed selection. Each click recomputes the button from the fragment's count.
 * doConfirm sends the chosen IM ids to the group service and closes the screen on success.
 */
package com.obvetec.sdk.im.module.select.contact.presenter;

import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.module.select.SelectArgument;
import com.obvetec.sdk.im.module.select.SelectMemberPresenter;
import com.obvetec.sdk.im.module.select.adapter.SelectableAdapter;
import com.obvetec.sdk.im.module.select.contact.SelectContactFragment;
import com.obvetec.sdk.im.service.BaseServiceFactory;
import com.obvetec.sdk.im.service.mdoel.GroupContactListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvitePresenter implements SelectMemberPresenter<ContactPO> {

    /**
     * Upper bound on picks, given to setListLimit and also shown in the over-limit toast.
     */
    private static final int MAX_COUNT = 9;

    private final SelectContactFragment mView;
    private final SelectArgument selectArgument;

    public InvitePresenter(SelectContactFragment view, SelectArgument selectArgument) {
        this.mView = view;
        this.selectArgument = selectArgument;
        view.setOpenSelectMode(true);
        view.setTitleText(view.getString(R.string.title_select_contact));
        view.setShowConfirmButton(true);
        // The button starts disabled because nothing is chosen yet; doItemClick enables it once
        // getSelectCount is above zero.
        view.setConfirmEnable(false);
        view.setConfirmButtonText(view.getString(R.string.button_invite));
        view.setListLimit(MAX_COUNT);

    }

    @Override
    public void doSearch(String keyword) {
        // Same request as loadData but with the keyword passed through Strings.emptyToNull.
        ControllerTaskBuilder.newBuilder(mView)
                .source(BaseServiceFactory.getInstance().getSearchService()
                        .getContactListGroupByFirstLetterInGroup(selectArgument.getGroupId(), Strings.emptyToNull(keyword)))
                .setTaskName("search")
                .execute(new OnBaseTaskListener<GroupContactListBean, Throwable>() {
                    @Override
                    public void onNext(GroupContactListBean value) {
                        // updateData runs before setFixSelect, so on every search the fixed
                        // selection from the server is applied after the new list data.
                        mView.updateData(value.getData(), keyword);
                        mView.setFixSelect(value.getSelectList());
                    }
                });
    }

    @Override
    public void doItemClick(ContactPO item, int realPosition, Boolean isSelect) {
        // The clicked item and isSelect are not consulted; both the enabled state and the label
        // are recomputed from the fragment's current count, so they match however the selection
        // changed.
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
        // Only IM ids are sent, in the order getSelectList returns them.
        List<String> list = new ArrayList<>();
        for (ContactPO po : mView.getSelectList()) {
            list.add(po.getImId());
        }

        ControllerTaskFactory.single(
                mView,
                BaseServiceFactory.getInstance().getGroupServiceV2().inviteUserToGroup(
                        selectArgument.getGroupId(),
                        list))
                .execute(new OnBaseTaskListener<String, Throwable>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog goes up before the request and is dismissed in both
                        // onNext and onError.
                        TipHelper.showProgressDialog(mView.requireActivity(), R.string.im_sdk_tip_loading, false);
                    }

                    @Override
                    public void onNext(String value) {
                        TipHelper.showToast(mView.requireContext(), mView.getString(R.string.toast_invite_success));
                        TipHelper.dismissProgressDialog();
                        // The screen closes only on success; on failure it stays open.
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
        // Initial fetch with no keyword; results are handled exactly as in doSearch.
        ControllerTaskBuilder.newBuilder(mView)
                .source(BaseServiceFactory.getInstance().getSearchService()
                        .getContactListGroupByFirstLetterInGroup(selectArgument.getGroupId(), Strings.emptyToNull(null)))
                .setTaskName("search")
                .execute(new OnBaseTaskListener<GroupContactListBean, Throwable>() {
                    @Override
                    public void onNext(GroupContactListBean value) {
                        mView.updateData(value.getData(), null);
                        mView.setFixSelect(value.getSelectList());
                    }
                });
    }

    /**
     * With no picks the label is the plain invite text; otherwise the count is appended in
     * parentheses, so 3 picks gives the invite text followed by "(3)", with the digits formatted
     * for the device's default locale.
     */
    public void updateConfirmButton() {
        final int selectCount = mView.getSelectCount();
        final String buttonText = mView.getString(R.string.button_invite);
        if (selectCount == 0) {
            mView.setConfirmButtonText(buttonText);
        } else {
            mView.setConfirmButtonText(
                    String.format(Locale.getDefault(),
                            "%s(%d)", buttonText, selectCount));
        }
    }
}
