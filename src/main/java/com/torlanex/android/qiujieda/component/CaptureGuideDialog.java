/*
 * Shows a guide image with two buttons and reports the user's choice through EventBus. The report
 * is an EventCaptureGuide carrying the action string given to newInstance and a boolean. The
 * positive button and the back key send false, and the negative button sends true. Nothing in this
 * code dismisses the dialog after any of these.
 */
package com.torlanex.android.qiujieda.component;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventCaptureGuide;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class CaptureGuideDialog extends SimpleDialogFragment {

    /**
     * Arguments go in a Bundle so they survive the fragment being recreated; resId must be a
     * drawable resource id.
     */
    public static CaptureGuideDialog newInstance(int resId, String captureAction) {
        CaptureGuideDialog captureGuideDialog = new CaptureGuideDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("resId", resId);
        bundle.putString("action", captureAction);
        captureGuideDialog.setArguments(bundle);

        return captureGuideDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is already set here because DialogFragment builds its dialog before creating
        // the view.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    EventBus.getDefault().post(new EventCaptureGuide(getArguments().getString("action"), false));
                    // Returning true consumes the back key, so the default cancel-on-back does not
                    // happen.
                    return true;
                }
                return false;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setPositiveButton(getString(R.string.iknow), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventCaptureGuide(getArguments().getString("action"), false));
            }
        });

        builder.setNegativeButton(getString(R.string.never_tishi), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventCaptureGuide(getArguments().getString("action"), true));
            }
        });

        ImageView image = new ImageView(getActivity());
        ImageLoader.getInstance().displayImage("drawable://" + getArguments().getInt("resId"), image);
        builder.setView(image, 10, 10, 10, 10);


        return builder;
    }
}
