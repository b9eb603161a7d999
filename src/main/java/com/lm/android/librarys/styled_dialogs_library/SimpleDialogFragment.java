// Styled-dialogs library (the project's own): a dialog with title, message and two buttons whose
// clicks go to ISimpleDialogListener (target fragment, else activity) with the request code.
package com.lm.android.librarys.styled_dialogs_library;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Everything shown comes from the arguments Bundle written by SimpleDialogBuilder.show(), and
 * build() reads it back each time the view is made. Button and cancel events carry the stored
 * request code, so one host can tell several dialogs apart.
 */
public class SimpleDialogFragment extends BaseDialogFragment {
    private static final String TAG = "simple_dialog";
    private static final String ARG_TITLE = "sdl_title";
    private static final String ARG_MESSAGE = "sdl_message";
    private static final String ARG_POSITIVE = "sdl_positive_button";
    private static final String ARG_NEGATIVE = "sdl_negative_button";
    /**
     * Read by getRequestCode(); if it is absent or was never set, it is 0.
     */
    private static final String ARG_REQUEST_CODE = "sdl_request_code";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        Bundle args = getArguments();
        if (args == null) {
            return builder;
        }
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }
        CharSequence positive = args.getCharSequence(ARG_POSITIVE);
        if (positive != null) {
            builder.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time rather than in build(), so it
                    // reflects the current target fragment and activity; with no listener, the tap
                    // only dismisses the dialog.
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(getRequestCode());
                    }
                    // Runs after the callback whether or not a listener exists. dismiss() does not
                    // go through onCancel, so a button tap never also reports onCancelled.
                    dismiss();
                }
            });
        }
        CharSequence negative = args.getCharSequence(ARG_NEGATIVE);
        if (negative != null) {
            builder.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getRequestCode());
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Fragment target = getTargetFragment();
        ISimpleDialogCancelListener listener = null;
        if (target instanceof ISimpleDialogCancelListener) {
            listener = (ISimpleDialogCancelListener) target;
        } else if (getActivity() instanceof ISimpleDialogCancelListener) {
            listener = (ISimpleDialogCancelListener) getActivity();
        }
        if (listener != null) {
            listener.onCancelled(getRequestCode());
        }
    }

    protected int getRequestCode() {
        Bundle args = getArguments();
        // Missing arguments and a missing key both give 0, the same as the builder's default, so
        // "not set" and 0 cannot be told apart.
        return args == null ? 0 : args.getInt(ARG_REQUEST_CODE, 0);
    }

    protected ISimpleDialogListener getDialogListener() {
        // The target fragment wins when both it and the activity implement the interface. A target
        // that does not implement it falls through to the activity, and a null result means nobody
        // is told.
        Fragment target = getTargetFragment();
        if (target instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) target;
        }
        if (getActivity() instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) getActivity();
        }
        return null;
    }

    /**
     * Holds plain values until show() copies them into a new Bundle. Nothing is checked, and any
     * text left null becomes a part the dialog leaves out.
     */
    public static class SimpleDialogBuilder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private int mRequestCode;

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            // Application context, used only to resolve text resources.
            mContext = context.getApplicationContext();
            mFragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public SimpleDialogBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            return setPositiveButtonText(mContext.getText(textId));
        }

        public SimpleDialogBuilder setPositiveButtonText(CharSequence text) {
            mPositiveButtonText = text;
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textId) {
            return setNegativeButtonText(mContext.getText(textId));
        }

        public SimpleDialogBuilder setNegativeButtonText(CharSequence text) {
            mNegativeButtonText = text;
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        /**
         * Builds a new fragment and Bundle on each call, so changing the builder afterwards does
         * not affect dialogs already shown. Like ProgressDialogFragment, it commits a transaction
         * and throws if the host's state is already saved.
         */
        public DialogFragment show() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, mTitle);
            args.putCharSequence(ARG_MESSAGE, mMessage);
            args.putCharSequence(ARG_POSITIVE, mPositiveButtonText);
            args.putCharSequence(ARG_NEGATIVE, mNegativeButtonText);
            args.putInt(ARG_REQUEST_CODE, mRequestCode);
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            fragment.show(mFragmentManager, TAG);
            return fragment;
        }
    }
}
