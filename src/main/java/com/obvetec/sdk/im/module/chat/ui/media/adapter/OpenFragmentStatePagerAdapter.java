package com.obvetec.sdk.im.module.chat.ui.media.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment state pager adapter that remembers the data item each page was built for. When the
 * data list changes, pages whose item is still in the list move with it (keeping their fragment or
 * saved state), and pages whose item is gone are dropped. The fragment of the current page is
 * exposed through getCurrentPrimaryItem().
 *
 * @param <T> the data type of one page
 */
public abstract class OpenFragmentStatePagerAdapter<T> extends PagerAdapter {

    private static final String KEY_STATES = "states";
    private static final String KEY_FRAGMENT_PREFIX = "f";

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<>();
    private ArrayList<T> mItemData = new ArrayList<>();
    private Fragment mCurrentPrimaryItem;

    public OpenFragmentStatePagerAdapter(@NonNull FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * The data item shown at position, or null when there is none.
     */
    public abstract T getItemData(int position);

    public abstract boolean dataEquals(T data1, T data2);

    /**
     * The position of the data item in the current list, or -1 when it is not there.
     */
    public abstract int getDataPosition(T data);

    @Nullable
    public Fragment getCurrentPrimaryItem() {
        return mCurrentPrimaryItem;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        T data = getItemData(position);
        Fragment stale = null;
        if (mFragments.size() > position) {
            Fragment f = mFragments.get(position);
            if (f != null && sameData(mItemData.get(position), data)) {
                mItemData.set(position, data);
                return f;
            }
            stale = f;
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // A page left over from data that changed without notifyDataSetChanged is dropped.
        if (stale != null) {
            if (stale == mCurrentPrimaryItem) {
                mCurrentPrimaryItem = null;
            }
            mCurTransaction.remove(stale);
        }

        Fragment fragment = getItem(position);
        if (mSavedState.size() > position && sameData(mItemData.get(position), data)) {
            Fragment.SavedState fss = mSavedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        while (mFragments.size() <= position) {
            mFragments.add(null);
            mSavedState.add(null);
            mItemData.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        mSavedState.set(position, null);
        mItemData.set(position, data);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // After a data change the page may sit at another index than the pager reports, so it is
        // looked up by identity.
        int index = mFragments.indexOf(fragment);
        if (index >= 0) {
            mSavedState.set(index, fragment.isAdded()
                    ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
            mFragments.set(index, null);
        }
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
        mCurTransaction.remove(fragment);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Pages keep their index when it still holds their item, move to the item's new index, or
     * are dropped (POSITION_NONE) when the item is gone.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = mFragments.indexOf(object);
        if (index < 0) {
            return POSITION_NONE;
        }
        return index;
    }

    /**
     * Re-sorts the remembered pages to the new positions of their items before the pager asks for
     * them.
     */
    @Override
    public void notifyDataSetChanged() {
        int count = getCount();
        ArrayList<Fragment> fragments = new ArrayList<>(count);
        ArrayList<Fragment.SavedState> savedStates = new ArrayList<>(count);
        ArrayList<T> itemData = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            fragments.add(null);
            savedStates.add(null);
            itemData.add(null);
        }
        for (int i = 0; i < mItemData.size(); i++) {
            T data = mItemData.get(i);
            Fragment f = mFragments.get(i);
            Fragment.SavedState state = mSavedState.get(i);
            if (data == null || (f == null && state == null)) {
                continue;
            }
            int newPosition = getDataPosition(data);
            if (newPosition < 0 || newPosition >= count || itemData.get(newPosition) != null) {
                continue;
            }
            fragments.set(newPosition, f);
            savedStates.set(newPosition, state);
            itemData.set(newPosition, data);
        }
        mFragments = fragments;
        mSavedState = savedStates;
        mItemData = itemData;
        super.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (!mSavedState.isEmpty()) {
            state = new Bundle();
            Fragment.SavedState[] states = new Fragment.SavedState[mSavedState.size()];
            mSavedState.toArray(states);
            state.putParcelableArray(KEY_STATES, states);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                mFragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + i, f);
            }
        }
        return state;
    }

    /**
     * Restored pages carry no item, so the first instantiateItem at their index reuses them.
     */
    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mSavedState.clear();
        mFragments.clear();
        mItemData.clear();
        Parcelable[] states = bundle.getParcelableArray(KEY_STATES);
        if (states != null) {
            for (Parcelable p : states) {
                mSavedState.add((Fragment.SavedState) p);
                mFragments.add(null);
                mItemData.add(null);
            }
        }
        for (String key : bundle.keySet()) {
            if (!key.startsWith(KEY_FRAGMENT_PREFIX) || KEY_STATES.equals(key)) {
                continue;
            }
            int index;
            try {
                index = Integer.parseInt(key.substring(KEY_FRAGMENT_PREFIX.length()));
            } catch (NumberFormatException e) {
                continue;
            }
            Fragment f = mFragmentManager.getFragment(bundle, key);
            if (f != null) {
                while (mFragments.size() <= index) {
                    mFragments.add(null);
                    mSavedState.add(null);
                    mItemData.add(null);
                }
                f.setMenuVisibility(false);
                mFragments.set(index, f);
            }
        }
    }

    /**
     * A page restored without its item (null) is taken as matching.
     */
    private boolean sameData(T stored, T current) {
        return stored == null || dataEquals(stored, current);
    }
}
