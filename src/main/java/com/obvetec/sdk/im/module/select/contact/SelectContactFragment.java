/*
 * Lists contacts for selection inside the shared selector fragment, with an invite or new-chat
 * presenter chosen from the action in selectArgument. It supplies contact-specific callbacks for
 * equality, names, avatars and dividers. The header strip of chosen contacts and the main list
 * both compare through checkEquals, so they agree on identity by IM id.
 */
package com.obvetec.sdk.im.module.select.contact;

import android.text.TextUtils;

import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.module.select.CommonSelectorFragment;
import com.obvetec.sdk.im.module.select.SelectArgument;
import com.obvetec.sdk.im.module.select.SelectMemberPresenter;
import com.obvetec.sdk.im.module.select.adapter.SelectedContactAdapter;
import com.obvetec.sdk.im.module.select.contact.presenter.InvitePresenter;
import com.obvetec.sdk.im.module.select.contact.presenter.NewChatPresent;

public class SelectContactFragment extends CommonSelectorFragment<ContactPO> {

    @Override
    protected void initViews() {
        super.initViews();
        // The header adapter of chosen contacts gets its own processor, and it reuses checkEquals
        // so a contact picked in the list matches the one shown in the header.
        mHeaderSelectedContactAdapter.setDataProcessor(new SelectedContactAdapter.DataProcessor<ContactPO>() {
            @Override
            public boolean isEquals(ContactPO o1, ContactPO o2) {
                return checkEquals(o1, o2);
            }

            @Override
            public String getAvatar(ContactPO obj) {
                return obj.getHead();
            }
        });
    }

    /**
     * Any action other than ACTION_INVITE, including an unset one, yields NewChatPresent.
     */
    @Override
    protected SelectMemberPresenter doCreatePresenter() {
        // action 3 is the invite flow, everything else starts a new chat
        return selectArgument.getAction() != SelectArgument.ACTION_INVITE ? new NewChatPresent(this, selectArgument) :
                new InvitePresenter(this, selectArgument);
    }

    @Override
    protected SelectorDataProcessor<ContactPO> createDataProcessor() {
        return new SelectorDataProcessor<ContactPO>() {

            @Override
            public boolean isEquals(ContactPO o1, ContactPO o2) {
                return checkEquals(o1, o2);
            }

            @Override
            public boolean itemNeedDivider(Object next) {
                return next instanceof ContactPO;
            }

            @Override
            public String getShowName(ContactPO obj) {
                return obj.getShowName();
            }

            @Override
            public String getHead(ContactPO obj) {
                return obj.getHead();
            }

        };
    }

    /**
     * Two contacts are equal when their IM ids match, even if they are different objects;
     * TextUtils.equals also treats two null ids as equal. This lets the id-only stub that
     * NewChatPresent fixes as selected match the full contact once the list loads.
     */
    private boolean checkEquals(ContactPO o1, ContactPO o2) {
        return TextUtils.equals(o1.getImId(), o2.getImId());
    }
}
