/*
 * Full-screen-less loading indicator that plays a frame animation in a plain dialog. Outside
 * touches never close it. When canDismiss is false, the back key is consumed and reported as
 * EventDialogDismiss instead of closing it. Every dismissal posts EventLoadingDialogDismiss, so
 * listeners learn when loading UI goes away.
 */
package com.torlanex.android.qiujieda.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventDialogDismiss;
import com.torlanex.android.qiujieda.event.EventLoadingDialogDismiss;

import de.greenrobot.event.EventBus;

public class LoadingDialogFragment extends DialogFragment {
	public static LoadingDialogFragment newInstance(int resId) {
		LoadingDialogFragment f = new LoadingDialogFragment();

		Bundle args = new Bundle();
		args.putInt("resId", resId);
		f.setArguments(args);

		return f;
	}

	/**
	 * A resId of 0 is left out of the arguments, so onCreateDialog falls back to the default
	 * loading drawable.
	 */
	public static LoadingDialogFragment newInstance(int resId, boolean canDismiss) {
		LoadingDialogFragment f = new LoadingDialogFragment();

		Bundle args = new Bundle();

		if (resId != 0) {
			args.putInt("resId", resId);
		}

		args.putBoolean("canDismiss", canDismiss);

		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.AnmiDialog);

		ImageView image = new ImageView(getActivity());
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The resource must be an animation-list drawable, because it is cast to AnimationDrawable
		// and started at once.
		image.setImageResource(getArguments() != null ? getArguments().getInt("resId",
				R.drawable.qjd_loading_shuiping) : R.drawable.qjd_loading_shuiping);

		AnimationDrawable loadingAnim = (AnimationDrawable) image.getDrawable();
		loadingAnim.start();

		dialog.setContentView(image, param);
		dialog.setCanceledOnTouchOutside(false);

		// canDismiss defaults to true, so only an explicit false installs the back-key handler.
		if (getArguments() != null && !getArguments().getBoolean("canDismiss", true)) {
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						EventBus.getDefault().post(new EventDialogDismiss());

						// Returning true consumes the back press, so the dialog stays up until
						// someone reacts to the event.
						return true;
					} else {
						return false; // 默认返回 false
					}
				}
			});
		}

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Posted on every dismissal, including ones caused by dismiss() calls elsewhere.
		EventBus.getDefault().post(new EventLoadingDialogDismiss());
	}
}
