/*
 * Asks whether to submit a blurry photo or retake it and broadcasts the answer on EventBus as an
 * EventBlurOrNot code: 2 to continue, 1 to retake. Closing the dialog also posts code 0, from both
 * dismiss and onDismiss. Subscribers therefore see 0 after the 1 or 2 from a button, and see 0
 * alone when the dialog is closed some other way.
 */
package com.torlanex.android.qiujieda.component.camera;

import android.content.DialogInterface;
import android.view.View;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventBlurOrNot;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

/**
 * 拍照后提交手动选择模糊状态
 */
public class BlurDialog extends SimpleDialogFragment {

	@Override
	protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setTitle(R.string.title_setlect_location);
		builder.setMessage(R.string.commit_not_clear);
		builder.setPositiveButton(R.string.commit_picture_go_on, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择继续提交
				EventBus.getDefault().post(new EventBlurOrNot(2));
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.commit_picture_retake, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择重拍
				EventBus.getDefault().post(new EventBlurOrNot(1));
				dismiss();
			}
		});
		return builder;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		EventBus.getDefault().post(new EventBlurOrNot(0));
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		EventBus.getDefault().post(new EventBlurOrNot(0));
	}
}
