/*
 * Builds two child text views in a vertical layout and decides in onMeasure whether the toggle
 * shows. setText and toggle only record state, set mRelayout and request a layout, and the next
 * measure pass does the work once and clears the flag. The per-position open state lives in a
 * static map shared by every instance. It is keyed by list position and holds the text that was
 * opened there.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.Dimens;

/**
 * Text folded to four lines with a "全文" / "收起" switch below it when it is longer. In lists,
 * setText(text, position) keeps the open or folded state of each position and its text.
 */
public class ExpandableTextView extends LinearLayout {

    private static final int COLLAPSED_MAX_LINES = 4;
    private static final String EXPAND_TEXT = "全文";
    private static final String COLLAPSE_TEXT = "收起";

    private final TextView mContentView;
    private final TextView mToggleView;
    /**
     * Static, so the state outlives recycled views in a list. A position counts as open only while
     * it maps to the same text, so a reused position with new text starts folded.
     */
    private static final SparseArray<String> mExpandedTexts = new SparseArray<>();
    private int mPosition = -1;
    private boolean mExpanded;
    private boolean mRelayout;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        mContentView = new TextView(context);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mContentView.setTextColor(Color.parseColor("#333333"));
        mContentView.setLineSpacing(Dimens.dpToPx(context, 3f), 1f);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mToggleView = new TextView(context);
        mToggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mToggleView.setTextColor(Color.parseColor("#5199F5"));
        mToggleView.setPadding(0, Dimens.dpToPx(context, 4f), 0, 0);
        mToggleView.setVisibility(GONE);
        mToggleView.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                toggle();
            }
        });
        addView(mToggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the text folded; the state is not remembered.
     */
    public void setText(CharSequence text) {
        setText(text, -1);
    }

    /**
     * Shows the text in the state last chosen for this list position and text (folded at first).
     */
    public void setText(CharSequence text, int position) {
        mPosition = position;
        // A negative position or null text is always folded. Otherwise the stored text must equal
        // this one exactly.
        mExpanded = position >= 0 && text != null && text.toString().equals(mExpandedTexts.get(position));
        mContentView.setText(text);
        mRelayout = true;
        requestLayout();
    }

    private void toggle() {
        mExpanded = !mExpanded;
        if (mPosition >= 0) {
            // Folding stores null, so a later setText for this position finds no match and starts
            // folded.
            mExpandedTexts.put(mPosition, mExpanded ? mContentView.getText().toString() : null);
        }
        mRelayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no pending change, the children keep their last max lines and toggle visibility, so
        // an ordinary relayout measures normally.
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measure the full text first to learn whether it needs folding.
        mToggleView.setVisibility(GONE);
        mContentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Four lines or fewer need no toggle, so the first measure stands with the toggle gone.
        if (mContentView.getLineCount() <= COLLAPSED_MAX_LINES) {
            return;
        }
        if (!mExpanded) {
            mContentView.setMaxLines(COLLAPSED_MAX_LINES);
        }
        mToggleView.setText(mExpanded ? COLLAPSE_TEXT : EXPAND_TEXT);
        mToggleView.setVisibility(VISIBLE);
        // Measured again because the max lines and the toggle's visibility changed after the first
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
