/*
 * Builds a two-button message dialog from the "message" argument: the negative button only closes
 * it, while the positive button posts an EventChouJiang on the default EventBus and then closes
 * it.
 */
package com.torlanex.android.qiujieda.fragment;

import android.view.View;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventChouJiang;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

public class ChouJiangDialog extends SimpleDialogFragment {
    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // Arguments must be set before the dialog is shown; without them getArguments() returns
        // null and this line throws.
        builder.setMessage(getArguments().getString("message"));
        builder.setNegativeButton(R.string.iknow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.watch_qjd_coin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventChouJiang());
                dismiss();
            }
        });
        return builder;
    }
}
