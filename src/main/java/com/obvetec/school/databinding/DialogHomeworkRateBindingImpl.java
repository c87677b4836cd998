/*
 * Concrete binding for the rating dialog. It maps the inflated view tree to fields, creates eight
 * click callbacks numbered 1 to 8, and forwards every click to the HomeworkRateProxyClick stored
 * by setClick. Dirty-flag bits decide what executeBindings must redo: bit 0x4, set by
 * invalidateAll, attaches all eight listeners, and bit 0x2 is set by setClick. Each callback reads
 * mClick at click time, so a new click proxy needs no new listeners. The six tag views pass a
 * string resource to onQuickCommentsSel, and the two buttons call onCancel and onDoRate.
 */
package com.obvetec.school.databinding;

import android.view.View;

import com.obvetec.school.BR;
import com.obvetec.school.R;
import com.obvetec.school.generated.callback.OnClickListener;

public class DialogHomeworkRateBindingImpl extends DialogHomeworkRateBinding implements com.obvetec.school.generated.callback.OnClickListener.Listener {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no binding expressions get fixed slots 9 and 10 in the array
        // that mapBindings fills.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.lrv_level_rate, 9);
        sViewsWithIds.put(R.id.lie_rate_content, 10);
    }
    @androidx.annotation.NonNull
    private final android.widget.ScrollView mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public DialogHomeworkRateBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // mapBindings walks the root and fills an array of 11 entries, one for each view this
        // binding tracks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private DialogHomeworkRateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the constructor's parameter order rather than slot order. Slots 7 and 8
        // are the cancel and complete buttons, and slots 1 to 6 are the six rating tags.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (com.obvetec.school.module.work_study.widget.LimitInputEdit) bindings[10]
            , (com.obvetec.school.module.work_study.widget.LevelRateView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        // Clearing the tags removes the markers left by layout processing, so the views' tags are
        // free for other use.
        this.btnCancel.setTag(null);
        this.btnCompleteRate.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvRateTag1.setTag(null);
        this.tvRateTag2.setTag(null);
        this.tvRateTag3.setTag(null);
        this.tvRateTag4.setTag(null);
        this.tvRateTag5.setTag(null);
        this.tvRateTag6.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new OnClickListener(this, 7);
        mCallback8 = new OnClickListener(this, 8);
        mCallback5 = new OnClickListener(this, 5);
        mCallback6 = new OnClickListener(this, 6);
        mCallback3 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 4);
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // Requests the first binding pass, which attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the bit for work not tied to any variable, here attaching listeners. It
                // is assigned rather than or-ed in, so a pending 0x2 bit is dropped.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including 0x2 from setClick, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // BR ids select the setter. An unknown id leaves variableSet false, so the caller learns
        // that this layout has no such variable.
        if (BR.vm == variableId) {
            setVm((com.obvetec.school.module.work_study.viewmodel.HomeworkRateViewModel) variable);
        }
        else if (BR.click == variableId) {
            setClick((com.obvetec.school.module.work_study.widget.dialog.HomeworkRateDialog.HomeworkRateProxyClick) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@androidx.annotation.Nullable com.obvetec.school.module.work_study.viewmodel.HomeworkRateViewModel Vm) {
        // Only stores the view model; no dirty bit is set and no rebind is requested.
        this.mVm = Vm;
    }
    public void setClick(@androidx.annotation.Nullable com.obvetec.school.module.work_study.widget.dialog.HomeworkRateDialog.HomeworkRateProxyClick Click) {
        this.mClick = Click;
        synchronized(this) {
            // Bit 0x2 marks the click variable. executeBindings has no branch for it because the
            // callbacks read mClick when a click happens.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.click);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so bits set while binding runs are
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obvetec.school.module.work_study.widget.dialog.HomeworkRateDialog.HomeworkRateProxyClick click = mClick;

        // Only the 0x4 pass attaches listeners; a pass triggered only by setClick's 0x2 bit
        // changes no view.
        if ((dirtyFlags & 0x4L) != 0) {
            this.btnCancel.setOnClickListener(mCallback7);
            this.btnCompleteRate.setOnClickListener(mCallback8);
            this.tvRateTag1.setOnClickListener(mCallback1);
            this.tvRateTag2.setOnClickListener(mCallback2);
            this.tvRateTag3.setOnClickListener(mCallback3);
            this.tvRateTag4.setOnClickListener(mCallback4);
            this.tvRateTag5.setOnClickListener(mCallback5);
            this.tvRateTag6.setOnClickListener(mCallback6);
        }
    }

    // Callback Impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.obvetec.school.module.work_study.widget.dialog.HomeworkRateDialog.HomeworkRateProxyClick click = mClick;
        // mClick was copied to a local first, so another thread calling setClick cannot make it
        // null between the check and the call.
        switch (sourceId) {
        case 1: {
            if (click != null) {
                // The string resource is read through the tag view's resources at click time, so
                // the text follows the current configuration.
                click.onQuickCommentsSel(this.tvRateTag1.getResources().getString(R.string.very_good));
            }
            break;
        }
        case 2: {
            if (click != null) {
                click.onQuickCommentsSel(this.tvRateTag2.getResources().getString(R.string.make_persistent_efforts));
            }
            break;
        }
        case 3: {
            if (click != null) {
                click.onQuickCommentsSel(this.tvRateTag3.getResources().getString(R.string.continue_to_maintain));
            }
            break;
        }
        case 4: {
            if (click != null) {
                click.onQuickCommentsSel(this.tvRateTag4.getResources().getString(R.string.to_be_improved));
            }
            break;
        }
        case 5: {
            if (click != null) {
                click.onQuickCommentsSel(this.tvRateTag5.getResources().getString(R.string.great_progress));
            }
            break;
        }
        case 6: {
            if (click != null) {
                click.onQuickCommentsSel(this.tvRateTag6.getResources().getString(R.string.that_s_good));
            }
            break;
        }
        case 7: {
            if (click != null) {
                // The two buttons forward no argument, unlike the six tags.
                click.onCancel();
            }
            break;
        }
        case 8: {
            if (click != null) {
                click.onDoRate();
            }
            break;
        }
        // Source ids outside 1 to 8 are ignored.
        default: {
        }
        }
    }
}
