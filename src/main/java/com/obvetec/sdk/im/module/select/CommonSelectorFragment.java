/*
 * Abstract base fragment for picking items of type T from a scrolling list, with an optional
 * horizontal strip of the picked items and a confirm button. Subclasses supply a
 * SelectorDataProcessor and a SelectMemberPresenter. initViews builds the processor first, then
 * both lists and the confirm button, and creates the presenter last before asking it to load. Item
 * clicks, selection errors, search text and confirm taps are forwarded to the presenter, which
 * drives the screen back through the public setters and updateData. The strip is kept in step with
 * the list through setHeadSelector and exists only when the SelectArgument action calls for it.
 */
package com.obvetec.sdk.im.module.select;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.module.select.adapter.SelectableAdapter;
import com.obvetec.sdk.im.module.select.adapter.SelectedContactAdapter;

import java.util.List;
import java.util.Map;

public abstract class CommonSelectorFragment<T> extends BaseTitleBarFragment {
    private TextView tvConfirm;
    private RecyclerView rvHeaderSelect;
    protected RecyclerView rvContacts;
    protected SelectableAdapter<T> mAdapter;
    protected SelectedContactAdapter<T> mHeaderSelectedContactAdapter;
    protected SelectArgument selectArgument;
    protected SelectorDataProcessor<T> mDataProcessor;
    /**
     * Starts empty so getSearchContent returns a non-null value before the first search.
     */
    private String cacheSearchContext = "";
    private SelectMemberPresenter presenter;
    /**
     * Boxed, assigned in onCreate and unboxed in initSelectedContactList and setHeadSelector, so
     * onCreate has to run before either.
     */
    private Boolean needHeaderSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value set on the field before onCreate wins over the arguments; with neither,
        // selectArgument stays null and the strip is turned off.
        if (selectArgument == null && getArguments() != null) {
            selectArgument = (SelectArgument) getArguments().getParcelable(SelectArgument.EXTRA_SELECT);
        }
        // For example ACTION_INVITE gives true, ACTION_REMOVE_GROUP_MEMBER gives false.
        needHeaderSelector = selectArgument != null && selectArgument.isNeedHeaderSel();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.im_sdk_activity_select_contact;
    }

    protected abstract SelectorDataProcessor<T> createDataProcessor();

    @Override
    protected void initViews() {
        fixTitleBg();
        // Created before the lists so the adapter callbacks that read mDataProcessor never see
        // null.
        mDataProcessor = createDataProcessor();
        initContactList();
        initSelectedContactList();

        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (presenter != null) {
                    presenter.doConfirm();
                }
            }
        });

        // Created after every view is set up, so loadData can at once call back into updateData or
        // the confirm setters that use mAdapter and tvConfirm.
        presenter = doCreatePresenter();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    protected abstract SelectMemberPresenter doCreatePresenter();

    @Override
    public void onLoadData() {
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_select_contact);
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    protected int getTopBgResId() {
        return SdkUIConfig.getImCommonTopBtRes();
    }

    @Override
    protected boolean isShowSearchView() {
        return true;
    }

    @Override
    protected void onSearchContentChange(String searchContent) {
        // Cached before forwarding, so getSearchContent reflects the latest text even when there
        // is no presenter.
        cacheSearchContext = searchContent;
        if (presenter != null) {
            presenter.doSearch(searchContent);
        }
    }

    private void fixTitleBg() {
        ViewGroup.LayoutParams layoutParams = getTopBgView().getLayoutParams();
        // Stretches the top background view to 300 dp tall.
        layoutParams.height = Dimens.dpToPx(300f);
        getTopBgView().setLayoutParams(layoutParams);
    }

    private void initContactList() {
        rvContacts = (RecyclerView) findViewById(R.id.rv_contacts);
        rvContacts.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new SelectableAdapter<T>(rvContacts, null) {
            @Override
            protected void displayItemView(SmartViewHolder holder, Object data, int position) {
                super.displayItemView(holder, data, position);
                // Whether this row shows a divider depends on the item that follows it, which the
                // processor judges.
                Object nextData = nextData(position);
                setShowDivider(holder, mDataProcessor.itemNeedDivider(nextData));
                setNameText(holder, mDataProcessor.getShowName((T) data));
                // The secondary content line is hidden for every row.
                setShowContentText(holder, false);
                loadAvatar(holder, mDataProcessor.getHead((T) data));

            }
        };
        mAdapter.setSelectableListener(new SelectableAdapter.OnSelectableListener<T>() {
            @Override
            public void selectFailed(int errorMode) {
                if (presenter != null) {
                    presenter.doSelectError(errorMode);
                }
            }

            @Override
            public void onItemClick(T data, int realPosition, boolean isSelect) {
                if (presenter != null) {
                    // The presenter hears about the click first, then the strip is updated to
                    // mirror the new selection state.
                    presenter.doItemClick(data, realPosition, isSelect);
                }
                setHeadSelector(data, isSelect);
            }
        });
        // The adapter's comparison of two items is delegated to the processor's isEquals.
        mAdapter.setDataEquals((o, o1) -> mDataProcessor.isEquals(o, o1));
        rvContacts.setAdapter(mAdapter);
    }

    private void initSelectedContactList() {
        rvHeaderSelect = (RecyclerView) findViewById(R.id.rv_header_select);
        // Without the strip, mHeaderSelectedContactAdapter stays null, so every later use of it
        // has to be guarded by needHeaderSelector.
        if (needHeaderSelector) {
            mHeaderSelectedContactAdapter = new SelectedContactAdapter<>();
            rvHeaderSelect.setAdapter(mHeaderSelectedContactAdapter);
            RecyclerView.ItemAnimator itemAnimator = rvHeaderSelect.getItemAnimator();
            // Turning off change animations stops the default item animator from cross-fading a
            // chip when it is updated.
            if (itemAnimator instanceof DefaultItemAnimator) {
                ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            rvHeaderSelect.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
            // Every chip gets 15 dp on top; the first gets 15 dp left and 8 dp right, the others 0
            // left and 8 right, except the last which gets 15 right. With three chips the
            // left/right pairs are (15,8), (0,8), (0,15); a single chip takes the first branch,
            // (15,8).
            rvHeaderSelect.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    outRect.top = Dimens.dpToPx(parent.getContext(), 15f);
                    // This can be -1 for a view being animated out; it then takes the else branch,
                    // with 0 left and 8 dp right unless the count is 0.
                    int childAdapterPosition = parent.getChildAdapterPosition(view);
                    int count = adapter.getItemCount();
                    if (childAdapterPosition == 0) {
                        outRect.left = Dimens.dpToPx(parent.getContext(), 15f);
                        outRect.right = Dimens.dpToPx(parent.getContext(), 8f);
                    } else {
                        outRect.left = Dimens.dpToPx(parent.getContext(), 0f);
                        if (childAdapterPosition == count - 1) {
                            outRect.right = Dimens.dpToPx(parent.getContext(), 15f);
                        } else {
                            outRect.right = Dimens.dpToPx(parent.getContext(), 8f);
                        }
                    }
                }
            });
            // Tapping a chip clears that item's selection in the main list at its found position
            // and tells the presenter as a deselect.
            mHeaderSelectedContactAdapter.setOnItemClickListener(data -> {
                int realPosition = mAdapter.findDataRealPosition(data);
                mAdapter.setSelect(data, false, realPosition);
                if (presenter != null) {
                    presenter.doItemClick(data, realPosition, false);
                }
            });
        } else {
            rvHeaderSelect.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitleText(String title) {
        getTitleBar().setTitleText(title);
    }

    public void setFixSelect(List<T> fixSelectList) {
        mAdapter.updateFixSelect(fixSelectList);
    }

    public void setOpenSelectMode(boolean value) {
        mAdapter.setOpenSelectMode(value);

        if (needHeaderSelector) {
            // The strip is shown only while select mode is open.
            rvHeaderSelect.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowConfirmButton(boolean value) {
        tvConfirm.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void setConfirmButtonText(CharSequence text) {
        tvConfirm.setText(text);
    }

    public void setConfirmEnable(boolean value) {
        tvConfirm.setEnabled(value);
    }

    public void setConfirmBackground(int drawableId) {
        tvConfirm.setBackgroundResource(drawableId);
    }

    public List<T> getTotalSelectList() {
        return mAdapter.getTotalSelectList();
    }

    public List<T> getSelectList() {
        return mAdapter.getSelectList();
    }

    public int getSelectCount() {
        return mAdapter.getSelectCount();
    }

    public int getTotalSelectCount() {
        return mAdapter.getTotalSelectCount();
    }

    public String getSearchContent() {
        return cacheSearchContext;
    }

    public void setHeadSelector(T data, boolean isSel) {
        // No strip exists in this mode, so adding or removing would hit a null adapter.
        if (!needHeaderSelector) {
            return;
        }
        if (isSel) {
            mHeaderSelectedContactAdapter.addContact(data);
        } else {
            mHeaderSelectedContactAdapter.removeContact(data);
        }
    }

    /**
     * Closes the whole host activity, not only this fragment.
     */
    public void exit() {
        requireActivity().finish();
    }

    public void updateData(List<T> data, String searchContext) {
        // While searching, an empty result only hides the progress view; the empty view is shown
        // just for an empty list with no search text. For example empty data with "" shows empty,
        // empty data with "ab" hides progress. data must be non-null when the search text is
        // empty.
        if (Strings.isNotEmpty(searchContext)) {
            hideProgress();
        } else {
            if (data.isEmpty()) {
                showEmpty();
            } else {
                hideProgress();
            }
        }
        mAdapter.refresh(data);
    }

    public void updateData(Map<String, List<T>> data, String searchContext) {
        // Same rule as the list overload, for data grouped under string keys; an empty map means
        // no groups.
        if (Strings.isNotEmpty(searchContext)) {
            hideProgress();
        } else {
            if (data.isEmpty()) {
                showEmpty();
            } else {
                hideProgress();
            }
        }
        mAdapter.refresh(data);
    }

    public void setListLimit(int limit) {
        mAdapter.setLimit(limit);
    }

    /**
     * Subclass strategy that tells the list how to compare items, whether a divider precedes the
     * given next item, and what name and avatar to show.
     */
    public interface SelectorDataProcessor<T> {
        boolean isEquals(T o, T t1);

        boolean itemNeedDivider(Object nextData);

        String getShowName(T data);

        String getHead(T data);
    }
}
