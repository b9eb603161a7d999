// Styled-dialogs library (the project's own): base of its dialog fragments. Lays out a title, a
// message, a custom view and a row of buttons in code, with the library's ids (res/values/sdl_ids.xml).
package com.lm.android.librarys.styled_dialogs_library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Subclasses supply only build(). onCreateDialog makes a bare Dialog with no title, and
 * onCreateView fills it with views built in code by the Builder, so the title, message, custom
 * view and buttons all come from one layout instead of the platform dialog frame.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before any content is set on the window, and
        // DialogFragment sets content only after this method returns; requesting it later throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background uses the same BACKGROUND value as the root layout in create(), so
        // no second colour shows around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Builder.BACKGROUND));
        return dialog;
    }

    // Built here rather than in onCreateDialog so that subclasses can use getDialog() in build();
    // DialogFragment puts the returned view into the dialog.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh Builder is made every time the view is created, including after recreation, so
        // build() must take everything from the fragment's own state, such as its arguments. A
        // null return from build() would throw here.
        return build(new Builder(getActivity())).create();
    }

    /**
     * Receives an empty Builder and returns the one to render, normally the same instance after
     * calling its setters.
     */
    protected abstract Builder build(Builder initialBuilder);

    /**
     * Only collects the parts, and nothing is created until create(). A later setter call replaces
     * an earlier one, and a part left null is left out.
     */
    public static class Builder {
        /**
         * Package-private so that onCreateDialog paints the window with the same value the root
         * uses.
         */
        static final int BACKGROUND = 0xFFFAFAFA;
        private static final int TITLE_COLOR = 0xFF212121;
        private static final int MESSAGE_COLOR = 0xFF424242;

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        /**
         * When false, the custom view's FrameLayout keeps zero padding and the four spacing values
         * below are ignored.
         */
        private boolean mViewSpacingSpecified;
        private int mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom;
        private CharSequence mPositiveButtonText;
        private View.OnClickListener mPositiveButtonListener;
        private CharSequence mNegativeButtonText;
        private View.OnClickListener mNegativeButtonListener;

        Builder(Context context) {
            mContext = context;
        }

        /**
         * The resource is resolved at once with getText, which keeps styled spans; an unknown id
         * throws Resources.NotFoundException.
         */
        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * Clears the spacing flag so that spacing left by an earlier five-argument call is not
         * applied to this view.
         */
        public Builder setView(View view) {
            mView = view;
            mViewSpacingSpecified = false;
            return this;
        }

        /**
         * The spacing values are raw pixels, applied as padding without going through dp().
         */
        public Builder setView(View view, int left, int top, int right, int bottom) {
            mView = view;
            mViewSpacingSpecified = true;
            mViewSpacingLeft = left;
            mViewSpacingTop = top;
            mViewSpacingRight = right;
            mViewSpacingBottom = bottom;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        /**
         * A null text leaves the button out entirely; a null listener still shows the button, but
         * a tap on it does nothing.
         */
        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Appends the title, message, custom view and button panel to a vertical root in that
         * fixed order, each only if set. mView is added to a new frame, so create() may run only
         * once per Builder: a second call would add a view that already has a parent, which
         * throws.
         */
        View create() {
            int pad = dp(16);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(BACKGROUND);
            root.setMinimumWidth(dp(280));

            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setId(R.id.sdl__title);
                title.setText(mTitle);
                title.setTextColor(TITLE_COLOR);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(pad, pad, pad, dp(8));
                root.addView(title, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setId(R.id.sdl__message);
                message.setText(mMessage);
                message.setTextColor(MESSAGE_COLOR);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // Under a title, the gap is the title's 8 dp bottom padding plus 4 dp here, 12 dp
                // in all; without a title, the message gets the full 16 dp on top.
                message.setPadding(pad, mTitle == null ? pad : dp(4), pad, pad);
                root.addView(message, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (mView != null) {
                FrameLayout custom = new FrameLayout(mContext);
                custom.setId(R.id.sdl__custom);
                if (mViewSpacingSpecified) {
                    custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
                }
                custom.addView(mView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // weight: a tall custom view shrinks so the buttons stay on screen
                root.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            // With neither button text set, no panel is added, so the dialog has no button row at
            // all.
            if (mPositiveButtonText != null || mNegativeButtonText != null) {
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setId(R.id.sdl__button_panel);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                buttons.setPadding(dp(8), dp(4), dp(8), dp(8));
                // The negative button is added first, so in the horizontal panel it sits to the
                // left of the positive one.
                addButton(buttons, R.id.sdl__negative_button, mNegativeButtonText, mNegativeButtonListener);
                addButton(buttons, R.id.sdl__positive_button, mPositiveButtonText, mPositiveButtonListener);
                root.addView(buttons, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return root;
        }

        /**
         * A width of 0 with weight 1 splits the panel equally: two buttons get half each, and a
         * single button takes the whole width.
         */
        private void addButton(LinearLayout panel, int id, CharSequence text, View.OnClickListener listener) {
            if (text == null) {
                return;
            }
            Button button = new Button(mContext);
            button.setId(id);
            button.setText(text);
            button.setTextColor(TITLE_COLOR);
            button.setOnClickListener(listener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // Together with the panel's 8 dp side padding, each outer button edge is 12 dp from
            // the panel edge, and the two buttons are 8 dp apart.
            lp.setMargins(dp(4), 0, dp(4), 0);
            panel.addView(button, lp);
        }

        /**
         * Converts dp to pixels, rounding to the nearest: at density 1.5, dp(16) is 24 and dp(4)
         * is 6.
         */
        private int dp(int value) {
            return Math.round(value * mContext.getResources().getDisplayMetrics().density);
        }
    }
}
