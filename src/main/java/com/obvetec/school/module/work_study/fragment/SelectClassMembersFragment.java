/*
 * Shows the members of one group so the user can pick one (single mode) or several (multiple
 * mode), then returns the choice to the calling activity as a result. onLoadData asks the
 * presenter for the group's members, and search text is also forwarded to the presenter; both come
 * back through onResponseData, which loads the list into the adapter, applies select-all if
 * requested and back-fills the caller's earlier choices on the first response. The adapter holds
 * the selection state, and updateView mirrors it on the select-all icon and the confirm button
 * count. In single mode a tap finishes at once; in multiple mode the confirm button returns lists
 * of IM ids and nicknames.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.work_study.contract.SelectClassMembersContract;
import com.obvetec.school.module.work_study.presenter.SelectClassMembersPresent;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.module.contact.ui.AddFriendEmptyViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *@des:多（单）选嵌套成员列表
 */

public class SelectClassMembersFragment extends BaseListTitleBarFragment<GroupMemberJoinResult,SelectClassMembersPresent> implements SelectClassMembersContract.MvpView {

    /*当前选择的成员类型*/
    public static String EXTRA_SELECTTYPE = "EXTRA_SELECTTYPE";
    /*是否默认全选*/
    public static String EXTRA_NOMALSELECTALL = "EXTRA_NOMALSELECTALL";
    public static String EXTRA_GROUPID = "EXTRA_GROUPID";

    private String mGroupId;

    /* 成员列表*/
    private MyChoiceAdapter mChoiceAdapter;
    //列表全选按钮
    private ImageView ivChoiceAll;
    private LinearLayout llChoiceAll;
    private Button btnSure;
    private RelativeLayout rlChoiceButton;

    // 结果成员 id 和昵称
    private List<String> mChoiceIdList;
    /**
     * Both lists are filled in the same loop over the adapter's selection, so index i in each
     * refers to the same member.
     */
    private List<String> mChoiceNickNameList;

    //单选成员id
    private long mSingChoiceId;
    /**
     * 单选成员nickname
     */
    private String mSingChoiceNickName;

    /**
     * Compared with Constants.SELECT_CLASS_MEMBERS_SINGLE_TYPE and
     * SELECT_CLASS_MEMBERS_MULTIPLE_TYPE; any other value hides the button row and makes item taps
     * do nothing.
     */
    private int mSelectType;
    /**
     * Set back to false after the first response, so select-all is applied only once.
     */
    private boolean mNormalSelectAll;//列表默认全选

    /**
     * The intent comes from getBundle's arguments; the caller reads EXTRA_LONG_CLASSMANID and
     * EXTRA_STRING_CLASSMANNAME in single mode, or the two serializable lists in multiple mode.
     */
    public static Intent buildIntent(Fragment starter, String groupId, int selectType,boolean normalSelectAll,ArrayList<String> selectedChoiceList) {

        return CommonFragmentActivity.buildStartIntent(starter,
                SelectClassMembersFragment.class,getBundle(groupId,selectType,normalSelectAll,selectedChoiceList),true);
    }

    /**
     * selectedChoiceList holds IM ids, since initSelected matches them against getImId; a null or
     * empty list skips the back-fill.
     */
    public static Bundle getBundle(String groupId, int selectType, boolean normalSelectAll, ArrayList<String> selectedChoiceList) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GROUPID,groupId);
        bundle.putInt(EXTRA_SELECTTYPE,selectType);
        bundle.putBoolean(EXTRA_NOMALSELECTALL,normalSelectAll);
        bundle.putStringArrayList(EXTRA_SELECTEDCHOICELIST,selectedChoiceList);
        return bundle;
    }

    @Override
    protected boolean isShowSearchView() {
        return true;
    }

    @Override
    protected void onSearchContentChange(String content) {
        super.onSearchContentChange(content);
        // Each change of the search text triggers a new query, with results returned through
        // onResponseData.
        mPresenter.doSearchData(content);
    }

    @Override
    protected void onClickSearchAction(String keyword) {
        mPresenter.doSearchData(keyword);
    }

    @Override
    protected String getTitleBarText() {
        return "选择";
    }

    /*保留用户已选的成员列表*/
    private ArrayList<String> mSelectedChoiceList;

    public static String EXTRA_SELECTEDCHOICELIST = "EXTRA_SELECTEDCHOICELIST";

    @Override
    public int getContentViewId() {
        return R.layout.fragment_homeworkchoiceman;
    }
    @Override
    protected int getTopBgResId() {
        return R.drawable.sp_bg_homework_top;
    }

    @Override
    protected int getSkinType() {
        return 2;
    }
    @Override
    protected boolean isShowTitleBar() {
        return true;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Without arguments the fields keep their defaults: no group id, select type 0, no
        // select-all and no back-fill.
        if (getArguments()!=null){
            mGroupId = getArguments().getString(EXTRA_GROUPID);
            mSelectType = getArguments().getInt(EXTRA_SELECTTYPE);
            mNormalSelectAll = getArguments().getBoolean(EXTRA_NOMALSELECTALL);
            mSelectedChoiceList = getArguments().getStringArrayList(EXTRA_SELECTEDCHOICELIST);
        }
        llChoiceAll = (LinearLayout) mCacheView.findViewById(R.id.ll_choice_all);
        btnSure = (Button) mCacheView.findViewById(R.id.btn_sure);
        ivChoiceAll = (ImageView) mCacheView.findViewById(R.id.iv_choice_all);
        rlChoiceButton = (RelativeLayout) mCacheView.findViewById(R.id.rl_choice_button);
        // The confirm and select-all row only makes sense when several members can be chosen.
        rlChoiceButton.setVisibility(mSelectType == Constants.SELECT_CLASS_MEMBERS_MULTIPLE_TYPE ? View.VISIBLE:View.GONE);


        // Both views are handled by their ids in doClickAction.
        btnSure.setOnClickListener(mOnIntervalClickListener);
        llChoiceAll.setOnClickListener(mOnIntervalClickListener);
        // mChoiceAdapter must already exist here; it is only assigned in getRecyclerAdapter.
        mChoiceAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long l) {
                GroupMemberJoinResult result = mChoiceAdapter.getItem(position);
                // Single mode returns the numeric getId, while the confirm button in multiple mode
                // returns getImId strings.
                if (mSelectType == Constants.SELECT_CLASS_MEMBERS_SINGLE_TYPE){
                    mSingChoiceId = result.getId();
                    mSingChoiceNickName = result.getNickname();
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_LONG_CLASSMANID,mSingChoiceId);
                    intent.putExtra(Constants.EXTRA_STRING_CLASSMANNAME,mSingChoiceNickName);
                    requireActivity().setResult(Activity.RESULT_OK,intent);
                    requireActivity().finish();
                }else if (mSelectType == Constants.SELECT_CLASS_MEMBERS_MULTIPLE_TYPE){
                    // Only refreshes the icon and count from the adapter's current selection.
                    updateView(mChoiceAdapter.getSelectItemList());
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, long l) {
                return false;
            }
        });
        AddFriendEmptyViewHelper.displayContactGroup(mEmptyLayout, "暂无数据");
    }

    /**
     *@des:在已有数据中（群成员列表）初始化已选成员
     */
    private void initSelected(List<GroupMemberJoinResult> groupMemberJoinList) {

        //只更新状态, 不改变数据列表, 保存数据
        for (int i = 0; i < mSelectedChoiceList.size(); i++) {
            // Nested scan matching by IM id: ids not found in the list are ignored, and an id
            // shared by several members selects each of them.
            for (int j = 0; j < groupMemberJoinList.size(); j++) {
                if (TextUtils.equals(groupMemberJoinList.get(j).getImId(),mSelectedChoiceList.get(i))){
                    // Selection is set by position, so j must also be the position of that member
                    // in the adapter.
                    mChoiceAdapter.setSelectItem(j);
                }
            }
        }
        // The count shown comes from the members actually selected in the adapter.
        updateView(mChoiceAdapter.getSelectItemList());
    }

    /**
     *@des:更新页面布局以及状态
     */
    private void updateView(List selectItemList) {
        // Example: 3 of 5 selected gives false and the button reads "确定(3)"; an empty list gives 0
        // >= 0, so the icon shows as selected.
        boolean all = selectItemList.size() >= mChoiceAdapter.getList().size();
        ivChoiceAll.setSelected(all);
        // 更新确定按钮上选择数量
        btnSure.setText(String.format("确定(%s)",selectItemList.size()));
    }

    @Override
    protected BaseRecyclerAdapter<GroupMemberJoinResult> getRecyclerAdapter() {
        mChoiceAdapter = new MyChoiceAdapter(new ArrayList<GroupMemberJoinResult>());
        return mChoiceAdapter;
    }

    @Override
    protected void doClickAction(View v) {
        super.doClickAction(v);
        int id = v.getId();
        if (id == R.id.btn_sure) {//确定选择项
            // New lists are built on every press, so earlier results are never reused.
            mChoiceIdList = new ArrayList<>();
            mChoiceNickNameList = new ArrayList<>();
            for (GroupMemberJoinResult result : mChoiceAdapter.getSelectItemList()) {
                mChoiceIdList.add(result.getImId());
                mChoiceNickNameList.add(result.getNickname());
            }
            Intent intent = new Intent();
            // The cast picks the Serializable overload of putExtra; ArrayList implements
            // Serializable.
            intent.putExtra(Constants.EXTRA_SERIALIZABLE_CLASSMANIDLIST,(Serializable)mChoiceIdList);
            intent.putExtra(Constants.EXTRA_SERIALIZABLE_CLASSMANNAMELIST,(Serializable)mChoiceNickNameList);
            requireActivity().setResult(Activity.RESULT_OK,intent);
            requireActivity().finish();
        } else if (id == R.id.ll_choice_all) {//全选按钮
            // Toggles: if everything is already chosen the selection becomes an empty list,
            // otherwise it is set to the adapter's own list object, e.g. 2 of 5 selected becomes 5
            // of 5.
            mChoiceAdapter.setSelectItemList(mChoiceAdapter.isChoiceAll() ? new ArrayList<GroupMemberJoinResult>() : mChoiceAdapter.getList());
            updateView(mChoiceAdapter.getSelectItemList());
        }
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onLoadData() {
        // Uses the group id read in initViews; it is null when no arguments were passed.
        mPresenter.doRequestData(mGroupId);
    }

    @Override
    protected View createEmptyView() {
        return LinearLayout.inflate(getContext(), AddFriendEmptyViewHelper.getContentViewId(), null);
    }

    @Override
    public void onResponseData(boolean isSearch, List<GroupMemberJoinResult> groupMemberJoinList) {
        // Only search results swap the empty text to no_user_exists; the initial "暂无数据" text is
        // set in initViews.
        if (isSearch) {
            if (groupMemberJoinList == null || groupMemberJoinList.size() == 0) {
                AddFriendEmptyViewHelper.displayContactGroup(mEmptyLayout, getString(R.string.no_user_exists));
            }
        }
        // Loading the data first means getList below already holds this response when select-all
        // is applied.
        onLoadFinish(true, groupMemberJoinList);

        if (mNormalSelectAll){//直接列表全选
            // The selection is the adapter's list itself, not a copy.
            mChoiceAdapter.setSelectItemList(mChoiceAdapter.getList());
            updateView(mChoiceAdapter.getSelectItemList());
            mNormalSelectAll = false;
        }
        // The back-fill runs after the select-all step, only on the first response; the list is
        // then cleared so later reloads and searches keep the user's changes.
        if (mSelectedChoiceList!=null&&mSelectedChoiceList.size()>0){//回填已选择
            // Positions from groupMemberJoinList are passed to setSelectItem, so they must line up
            // with the list onLoadFinish just loaded.
            initSelected(groupMemberJoinList);
            mSelectedChoiceList = null;
        }
    }

    /**
     * Shows avatar, name and a selection mark for each member; the selection list lives in the
     * base adapter.
     */
    static class MyChoiceAdapter extends BaseRecyclerAdapter<GroupMemberJoinResult> {
        public MyChoiceAdapter(Collection<GroupMemberJoinResult> collection) {
            super(collection, true);
        }

        @Override
        protected int getContentViewId(int viewType) {
            return R.layout.item_homeworkmanchoose;
        }

        @Override
        protected void onBindViewHolder(SmartViewHolder holder, GroupMemberJoinResult entity, int position) {
            ImageView civAvatar  = holder.getView(R.id.iv_avatar);
            ImageView ivMultipleChoice  = holder.getView(R.id.iv_multiple_choice);
            TextView tvContent = holder.getView(R.id.tv_content);
            tvContent.setText(entity.getShowName());
            GlideUtils.loadAvatarImg(civAvatar,entity.getAvatar(),15);
            // The mark is shown in single mode as well, where a tap finishes before it changes.
            ivMultipleChoice.setVisibility(View.VISIBLE);
            // Checked by contains, so the mark depends on how GroupMemberJoinResult compares for
            // equality.
            ivMultipleChoice.setSelected(mSelectItemList.contains(entity));

        }
    }

}
