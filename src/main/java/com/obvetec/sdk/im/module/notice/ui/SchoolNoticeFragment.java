/*
 * Supplies the school notice screen's adapter, title text, plain background colour and skin type
 * to the base list fragment. onLoadData passes it a fixed list of three sample notices through
 * onLoadFinish.
 */
package com.obvetec.sdk.im.module.notice.ui;

import android.view.View;

import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.NoticePO;
import com.obvetec.sdk.im.module.notice.adapter.NoticeSchoolAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 校园通知列表
 * </pre>
 */
public class SchoolNoticeFragment extends BaseListTitleBarFragment {
    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // Starts with no data. Rows are supplied later through onLoadFinish in onLoadData.
        return new NoticeSchoolAdapter(null);
    }

    @Override
    public void setChildViewBackground(View view) {
        // Unlike NoticeFragment, the background is a single colour resource rather than a drawable
        // from the SDK config.
        view.setBackgroundColor(getContext().getColor(R.color.im_sdk_common_bg));
    }

    @Override
    protected int getSkinType() {
        return 1;
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_school_notice);
    }

    @Override
    public void onLoadData() {
        // The samples use types 3 and 4, which NoticeSchoolAdapter does not read. Only the first
        // sample sets a sender.
        List<NoticePO> list = new ArrayList<>();
        NoticePO na1 = new NoticePO();
        na1.setType(3);
        na1.setTitle("放假通知");
        na1.setContent("因为疫情原因大家做好上网课的准备，请大家在疫情的适合准备上网课");
        na1.setFrom("厦门小学教务处（宣）");
        na1.setNoticeCreateTime(1642128779000l);

        NoticePO na2 = new NoticePO();
        na2.setType(3);
        na2.setTitle("放假通知");
        na2.setContent("因为疫情原因大家做好上网课的准备，请大家在疫情的适合准备上网课");
        na2.setNoticeCreateTime(1642128879000l);

        NoticePO na3 = new NoticePO();
        na3.setType(4);
        na3.setTitle("放假通知");
        na3.setContent("因为疫情原因大家做好上网课的准备，请大家在疫情的适合准备上网课");
        na3.setNoticeCreateTime(1642128879000l);

        list.add(na1);
        list.add(na2);
        list.add(na3);
        onLoadFinish(true, list);
    }


}
