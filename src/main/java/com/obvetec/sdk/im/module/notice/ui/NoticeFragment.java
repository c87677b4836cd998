/*
 * Supplies the notice screen's adapter, title text, background and skin type to the base list
 * fragment. onLoadData builds a fixed list of sample notices instead of reading stored ones and
 * passes it to onLoadFinish. NoticeAdapter then picks each row's style from the notice type.
 */
package com.obvetec.sdk.im.module.notice.ui;

import android.view.View;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.NoticePO;
import com.obvetec.sdk.im.module.notice.adapter.NoticeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 通知列表
 * </pre>
 */
public class NoticeFragment extends BaseListTitleBarFragment {
    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // Starts with no data. Rows are supplied later through onLoadFinish in onLoadData.
        return new NoticeAdapter(null);
    }

    @Override
    public void setChildViewBackground(View view) {
        // The background drawable comes from the shared SDK UI config, so it follows whatever
        // resource that config returns.
        view.setBackground(getContext().getResources().getDrawable(SdkUIConfig.getCommonBgResId()));
    }

    @Override
    protected int getSkinType() {
        return 0;
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_notice);
    }

    @Override
    public void onLoadData() {
        // The five samples cover each row variant. There are two system notices (type 1), one
        // invitation with its new-notice flag and agree status left unset, one with flag 1 and
        // status 0 (agree icon), and one with flag 1 and status 1 (refuse icon).
        List<NoticePO> list = new ArrayList<>();
        //系统通知
        NoticePO noticePO = new NoticePO();
        noticePO.setType(1);
        noticePO.setTitle("系统通知");
        noticePO.setContent("新版本6.1推出更多功能，请及更新");
        noticePO.setNoticeCreateTime(1642128779000l);

        NoticePO noticePO1 = new NoticePO();
        noticePO1.setType(1);
        noticePO1.setTitle("系统通知1");
        noticePO1.setContent("新版本6.1推出更多功能，请及更新11");
        noticePO1.setNoticeCreateTime(1642128879000l);

        //邀请通知
        NoticePO noticePO2 = new NoticePO();
        noticePO2.setType(2);
        noticePO2.setTitle("邀请守护-张三");
        noticePO2.setNoticeCreateTime(1642128879000l);

        //邀请通知
        NoticePO noticePO3 = new NoticePO();
        noticePO3.setType(2);
        noticePO3.setTitle("邀请守护-张三");
        noticePO3.setIsNewNotice(1);//是否有新通知
        noticePO3.setAgreeStatus(0);//同意状态：0同意，1已拒绝
        noticePO3.setNoticeCreateTime(1642128879000l);

        //邀请通知
        NoticePO noticePO4 = new NoticePO();
        noticePO4.setType(2);
        noticePO4.setTitle("邀请守护-张三");
        noticePO4.setIsNewNotice(1);//是否有新通知
        noticePO4.setAgreeStatus(1);//同意状态：0同意，1已拒绝
        noticePO4.setNoticeCreateTime(1642128879000l);

        list.add(noticePO);
        list.add(noticePO1);
        list.add(noticePO2);
        list.add(noticePO3);
        list.add(noticePO4);
        onLoadFinish(true, list);
    }


}
