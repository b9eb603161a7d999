/*
 * Confirmation dialog for deleting a question. Its message string is rendered as HTML. Cancel only
 * closes the dialog, while OK posts EventDeleteMyQuestion for whichever subscriber performs the
 * delete and then closes the dialog.
 */
package com.torlanex.android.qiujieda.fragment;

import android.text.Html;
import android.view.View;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventDeleteMyQuestion;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

public class MyQuestionDeleteDialog extends SimpleDialogFragment{

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.title_setlect_location);
        builder.setMessage(Html.fromHtml(getString(R.string.delete_question_confirm)));
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before dismiss, so subscribers receive it while the dialog
                // is still attached.
                EventBus.getDefault().post(new EventDeleteMyQuestion());
                dismiss();
            }
        });
        return builder;
    }
}
