// Styled-dialogs library (the project's own): a dialog with an indeterminate progress bar and a message.
package com.lm.android.librarys.styled_dialogs_library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows only a custom panel holding an indeterminate spinner and an optional text. The message
 * travels in the fragment's arguments, so build() can lay it out again whenever the view is
 * recreated.
 */
public class ProgressDialogFragment extends BaseDialogFragment {
    /**
     * Every show() uses this tag, so a tag lookup in the FragmentManager finds the most recently
     * added progress dialog.
     */
    private static final String TAG = "progress_dialog";
    private static final String ARG_MESSAGE = "sdl_message";

    public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ProgressDialogBuilder(context, fragmentManager);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        Context context = getActivity();
        // Same rounding as Builder.dp: at density 3.0, 16 dp gives 48 px.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setPadding(pad, pad, pad, pad);

        ProgressBar progress = new ProgressBar(context);
        progress.setId(R.id.sdl__progress);
        progress.setIndeterminate(true);
        panel.addView(progress, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Missing arguments or a null message leave the spinner alone, with no text.
        CharSequence message = getArguments() == null ? null : getArguments().getCharSequence(ARG_MESSAGE);
        if (message != null) {
            TextView text = new TextView(context);
            text.setId(R.id.sdl__message);
            text.setText(message);
            text.setTextColor(0xFF424242);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Left padding only, to separate the text from the spinner.
            text.setPadding(pad, 0, 0, 0);
            panel.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        builder.setView(panel);
        return builder;
    }

    public static class ProgressDialogBuilder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private CharSequence mMessage;

        ProgressDialogBuilder(Context context, FragmentManager fragmentManager) {
            // Keeps the application context, used only to resolve message text, so the builder
            // holds no activity reference.
            mContext = context.getApplicationContext();
            mFragmentManager = fragmentManager;
        }

        public ProgressDialogBuilder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public ProgressDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        // A fresh fragment on every call: callers show the same builder once per attempt.
        public DialogFragment show() {
            Bundle args = new Bundle();
            // A null message is stored as null, which build() turns into a spinner without text.
            args.putCharSequence(ARG_MESSAGE, mMessage);
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(args);
            // show() commits a fragment transaction, so calling it after the host has saved its
            // state throws IllegalStateException.
            fragment.show(mFragmentManager, TAG);
            return fragment;
        }
    }
}
