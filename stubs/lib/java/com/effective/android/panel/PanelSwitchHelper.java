// Stand-in for the PanelSwitchHelper library's PanelSwitchHelper (not served by any registry):
// switches the area below a chat's content between nothing, the soft keyboard and one of the
// panel views (IPanelView) found under the root view. A panel opens when its trigger view is
// clicked; clicking the input field, or the trigger again, goes back to the keyboard. The window is
// put into adjustResize, so the content shrinks by the keyboard or panel that opens, and the
// content scroll measurers then scroll their view by the distance they return.
package com.effective.android.panel;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.effective.android.panel.interfaces.ContentScrollMeasurer;
import com.effective.android.panel.interfaces.PanelHeightMeasurer;
import com.effective.android.panel.interfaces.listener.OnEditFocusChangeListener;
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;
import com.effective.android.panel.interfaces.listener.OnViewClickListener;
import com.effective.android.panel.view.panel.IPanelView;

import java.util.ArrayList;
import java.util.List;

public final class PanelSwitchHelper {

    private static final int STATE_NONE = -1;
    private static final int STATE_KEYBOARD = 0;
    private static final int STATE_PANEL = 1;

    private final Window window;
    private final View rootView;
    private final EditText editText;
    private final List<IPanelView> panels = new ArrayList<>();
    private final List<OnKeyboardStateListener> keyboardStateListeners;
    private final List<OnEditFocusChangeListener> editFocusChangeListeners;
    private final List<OnPanelChangeListener> panelChangeListeners;
    private final List<ContentScrollMeasurer> contentScrollMeasurers;
    private final List<PanelHeightMeasurer> panelHeightMeasurers;
    private final List<OnViewClickListener> viewClickListeners;

    private int state = STATE_NONE;
    private IPanelView currentPanel;
    private boolean keyboardVisible;
    private int reportedKeyboardHeight;
    /**
     * The last height the keyboard opened with, 0 until it has opened once.
     */
    private int keyboardHeight;

    private PanelSwitchHelper(Builder builder) {
        this.window = builder.window;
        this.rootView = builder.rootView;
        this.keyboardStateListeners = builder.keyboardStateListeners;
        this.editFocusChangeListeners = builder.editFocusChangeListeners;
        this.panelChangeListeners = builder.panelChangeListeners;
        this.contentScrollMeasurers = builder.contentScrollMeasurers;
        this.panelHeightMeasurers = builder.panelHeightMeasurers;
        this.viewClickListeners = builder.viewClickListeners;
        // The library requires a PanelSwitchLayout under the root view and throws without one;
        // this stub needs none, takes the first EditText found depth-first as the input field, and
        // treats every IPanelView in the tree as a panel.
        this.editText = findEditText(rootView);
        collectPanels(rootView);

        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setSoftInputMode((attributes.softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        for (final IPanelView panel : panels) {
            panel.assertView();
            final View panelView = (View) panel;
            panelView.setVisibility(View.GONE);
            View trigger = rootView.findViewById(panel.getBindingTriggerViewId());
            if (trigger != null) {
                trigger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyClickBefore(v);
                        onTriggerClick(panel);
                    }
                });
            }
            panelView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int width = right - left;
                    int height = bottom - top;
                    int oldWidth = oldRight - oldLeft;
                    int oldHeight = oldBottom - oldTop;
                    if (v.getVisibility() == View.VISIBLE && (width != oldWidth || height != oldHeight)) {
                        boolean portrait = v.getResources().getConfiguration().orientation
                                != Configuration.ORIENTATION_LANDSCAPE;
                        for (OnPanelChangeListener listener : panelChangeListeners) {
                            listener.onPanelSizeChange(panel, portrait, oldWidth, oldHeight, width, height);
                        }
                    }
                }
            });
        }

        if (editText != null) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClickBefore(v);
                    if (state != STATE_KEYBOARD) {
                        toKeyboardState(false);
                    }
                }
            });
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    for (OnEditFocusChangeListener listener : editFocusChangeListeners) {
                        listener.onFocusChange(v, hasFocus);
                    }
                }
            });
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    /**
     * Hides the keyboard and every panel.
     */
    public void resetState() {
        hideKeyboard();
        hidePanels(null);
        boolean changed = state != STATE_NONE;
        state = STATE_NONE;
        currentPanel = null;
        if (changed) {
            for (OnPanelChangeListener listener : panelChangeListeners) {
                listener.onNone();
            }
        }
    }

    /**
     * Closes any panel and opens the keyboard for the input field; async runs it on the next
     * frame of the root view.
     */
    public void toKeyboardState(boolean async) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                hidePanels(null);
                boolean changed = state != STATE_KEYBOARD;
                state = STATE_KEYBOARD;
                currentPanel = null;
                showKeyboard();
                if (changed) {
                    for (OnPanelChangeListener listener : panelChangeListeners) {
                        listener.onKeyboard();
                    }
                }
            }
        };
        if (async) {
            rootView.post(action);
        } else {
            action.run();
        }
    }

    private void onTriggerClick(IPanelView panel) {
        if (state == STATE_PANEL && currentPanel == panel) {
            if (panel.isTriggerViewCanToggle()) {
                toKeyboardState(false);
            }
            return;
        }
        showPanel(panel);
    }

    private void showPanel(final IPanelView panel) {
        final View panelView = (View) panel;
        hideKeyboard();
        hidePanels(panel);
        applyPanelHeight(panel, panelView);
        panelView.setVisibility(View.VISIBLE);
        // The input keeps its focus (and cursor) while a panel is open.
        if (editText != null && !editText.hasFocus()) {
            editText.requestFocus();
        }
        state = STATE_PANEL;
        currentPanel = panel;
        for (OnPanelChangeListener listener : panelChangeListeners) {
            listener.onPanel(panel);
        }
        panelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (currentPanel == panel && panelView.getHeight() > 0) {
                    scrollContent(panelView.getHeight());
                }
            }
        });
    }

    /**
     * The panel of the height measurer's trigger takes the default height, or the keyboard height
     * when it asks to be synchronized; other panels take the keyboard height once it is known.
     */
    private void applyPanelHeight(IPanelView panel, View panelView) {
        ViewGroup.LayoutParams params = panelView.getLayoutParams();
        if (params == null) {
            return;
        }
        int target = 0;
        boolean measured = false;
        for (PanelHeightMeasurer measurer : panelHeightMeasurers) {
            if (measurer.getPanelTriggerId() == panel.getBindingTriggerViewId()) {
                measured = true;
                target = measurer.synchronizeKeyboardHeight() && keyboardHeight > 0
                        ? keyboardHeight : measurer.getTargetPanelDefaultHeight();
                break;
            }
        }
        if (!measured) {
            target = keyboardHeight;
        }
        if (target > 0 && params.height != target) {
            params.height = target;
            panelView.setLayoutParams(params);
        }
    }

    private void hidePanels(IPanelView except) {
        for (IPanelView panel : panels) {
            if (panel != except) {
                ((View) panel).setVisibility(View.GONE);
            }
        }
    }

    private void checkKeyboard() {
        int height = computeKeyboardHeight();
        boolean visible = height > 0;
        if (visible == keyboardVisible && (!visible || height == reportedKeyboardHeight)) {
            return;
        }
        keyboardVisible = visible;
        reportedKeyboardHeight = height;
        if (visible) {
            keyboardHeight = height;
        }
        for (OnKeyboardStateListener listener : keyboardStateListeners) {
            listener.onKeyboardChange(visible, height);
        }
        if (visible) {
            if (state != STATE_KEYBOARD) {
                hidePanels(null);
                state = STATE_KEYBOARD;
                currentPanel = null;
                for (OnPanelChangeListener listener : panelChangeListeners) {
                    listener.onKeyboard();
                }
            }
            scrollContent(height);
        } else if (state == STATE_KEYBOARD) {
            state = STATE_NONE;
            for (OnPanelChangeListener listener : panelChangeListeners) {
                listener.onNone();
            }
        }
    }

    /**
     * The keyboard height from the window insets, less the navigation bar; without insets, the
     * part of the window hidden under the visible frame when that is over a fifth of it.
     */
    private int computeKeyboardHeight() {
        View decorView = window.getDecorView();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
        if (insets != null) {
            if (!insets.isVisible(WindowInsetsCompat.Type.ime())) {
                return 0;
            }
            int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int navigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            return Math.max(0, ime - navigation);
        }
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int hidden = decorView.getHeight() - frame.bottom;
        return hidden > decorView.getHeight() / 5 ? hidden : 0;
    }

    private void scrollContent(int distance) {
        for (ContentScrollMeasurer measurer : contentScrollMeasurers) {
            View view = rootView.findViewById(measurer.getScrollViewId());
            int scroll = measurer.getScrollDistance(distance);
            if (view != null && scroll > 0) {
                view.scrollBy(0, scroll);
            }
        }
    }

    private void showKeyboard() {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        WindowCompat.getInsetsController(window, editText).show(WindowInsetsCompat.Type.ime());
    }

    private void hideKeyboard() {
        View target = editText != null ? editText : rootView;
        WindowCompat.getInsetsController(window, target).hide(WindowInsetsCompat.Type.ime());
    }

    private void notifyClickBefore(View view) {
        for (OnViewClickListener listener : viewClickListeners) {
            listener.onClickBefore(view);
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void collectPanels(View view) {
        if (view instanceof IPanelView) {
            panels.add((IPanelView) view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectPanels(group.getChildAt(i));
            }
        }
    }

    public static final class Builder {
        private final Window window;
        private final View rootView;
        private final List<OnKeyboardStateListener> keyboardStateListeners = new ArrayList<>();
        private final List<OnEditFocusChangeListener> editFocusChangeListeners = new ArrayList<>();
        private final List<OnPanelChangeListener> panelChangeListeners = new ArrayList<>();
        private final List<ContentScrollMeasurer> contentScrollMeasurers = new ArrayList<>();
        private final List<PanelHeightMeasurer> panelHeightMeasurers = new ArrayList<>();
        private final List<OnViewClickListener> viewClickListeners = new ArrayList<>();

        /**
         * @param rootView the view that holds the input field, the trigger views and the panels
         */
        public Builder(Window window, View rootView) {
            this.window = window;
            this.rootView = rootView;
        }

        public Builder addKeyboardStateListener(OnKeyboardStateListener listener) {
            keyboardStateListeners.add(listener);
            return this;
        }

        public Builder addEditTextFocusChangeListener(OnEditFocusChangeListener listener) {
            editFocusChangeListeners.add(listener);
            return this;
        }

        public Builder addPanelChangeListener(OnPanelChangeListener listener) {
            panelChangeListeners.add(listener);
            return this;
        }

        public Builder addContentScrollMeasurer(ContentScrollMeasurer measurer) {
            contentScrollMeasurers.add(measurer);
            return this;
        }

        public Builder addPanelHeightMeasurer(PanelHeightMeasurer measurer) {
            panelHeightMeasurers.add(measurer);
            return this;
        }

        public Builder addViewClickListener(OnViewClickListener listener) {
            viewClickListeners.add(listener);
            return this;
        }

        public PanelSwitchHelper build() {
            return new PanelSwitchHelper(this);
        }
    }
}
