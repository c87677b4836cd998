/*
 * Shows the voice-recording status as a small centred dialog. It displays either a recording icon
 * with a volume meter and slide-to-cancel hint, or a cancel icon with a release-to-cancel hint,
 * plus an mm:ss countdown. onViewCreated binds the views, sets isCreated and shows the recording
 * state. showRecordingView and showReleaseView do nothing while isCreated is false, so calls
 * before the view exists or after dismissal are ignored. The host activity's screen stays on from
 * onActivityCreated until onDestroyView.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.sound;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.VibratorUtils;
import com.obvetec.sdk.doodle.DialogFragmentUtils;
import com.obvetec.sdk.im.module.chat.ui.chat.view.SoundVolumeView;

import java.util.Locale;

public final class SoundRecordStateFragment extends DialogFragment {

    ImageView voiceRecordCancelIconView;
    ImageView voiceRecordIconView;
    SoundVolumeView voiceVolumeView;
    TextView recordTipTextView;
    TextView countDownTextView;

    /**
     * True only between onViewCreated and onDestroyView or a dismiss call. It guards the two
     * state-switching methods against touching views that are not bound.
     */
    private boolean isCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_sdk_dialog_voice_record_state, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        voiceRecordCancelIconView = view.findViewById(R.id.voiceRecordCancelIconView);
        voiceRecordIconView = view.findViewById(R.id.voiceRecordIconView);
        voiceVolumeView = view.findViewById(R.id.voiceVolumeView);
        recordTipTextView = view.findViewById(R.id.recordTipTextView);
        countDownTextView = view.findViewById(R.id.countDownTextView);
        isCreated = true;
        showRecordingView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Vibrates each time the dialog becomes visible, including when it becomes visible again.
        VibratorUtils.vibrate(getContext());
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside cannot close the dialog, so only the owning code ends it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        if (activity != null) {
            // Undoes the keep-screen-on flag added in onActivityCreated, so the activity's normal
            // screen timeout returns.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        isCreated = false;
    }

    @Override
    public void dismiss() {
        // Cleared before super.dismiss so state updates arriving during dismissal are already
        // ignored.
        isCreated = false;
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        isCreated = false;
        super.dismissAllowingStateLoss();
    }

    public void showRecordingView() {
        if (isCreated) {
            recordTipTextView.setText(getString(R.string.im_sdk_button_slide_to_cancel));
            voiceRecordIconView.setVisibility(View.VISIBLE);
            voiceVolumeView.setVisibility(View.VISIBLE);
            recordTipTextView.setSelected(false);
            voiceRecordCancelIconView.setVisibility(View.GONE);
        }
    }

    public void showReleaseView() {
        if (isCreated) {
            recordTipTextView.setText(getString(R.string.im_sdk_button_release_to_cancel));
            voiceRecordIconView.setVisibility(View.GONE);
            voiceVolumeView.setVisibility(View.GONE);
            recordTipTextView.setSelected(true);
            voiceRecordCancelIconView.setVisibility(View.VISIBLE);
        }
    }

    public void setCurrentLevel(int currentLevel) {
        // This method checks the bound view rather than isCreated, and the view fields keep their
        // values after onDestroyView.
        if (voiceVolumeView != null) {
            LogUtils.d(SoundRecordHandler.TAG, "setCurrentLevel：" + currentLevel);
            voiceVolumeView.setCurrentLevel(currentLevel);
        }
    }

    public void setCountDown(int second) {
        if (countDownTextView != null) {
            // A negative value hides the countdown, but the text is still formatted and set.
            countDownTextView.setVisibility(second < 0 ? View.GONE : View.VISIBLE);
            countDownTextView.setText(formatTime(second));
        }
    }

    /**
     * Splits seconds into minutes and remainder, each zero-padded to two digits: 75 becomes 1
     * minute and 15, shown as "01:15", and 5 becomes "00:05".
     */
    private String formatTime(int second) {
        int minute = second / 60;
        return String.format(Locale.getDefault(), "%02d", minute) + ":" +
                String.format(Locale.getDefault(), "%02d", second - minute * 60);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = DialogFragmentUtils.getWindow(this);
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Fixed 162×180 dp size, centred, with a transparent window background so only the
            // layout's own background shows.
            layoutParams.width = Dimens.dpToPx(requireContext(), 162f);
            layoutParams.height = Dimens.dpToPx(requireContext(), 180f);
            layoutParams.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(layoutParams);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
