/*
 * Shows a bare dialog whose only content is an animated image, sized to wrap its content and
 * styled by the AnmiDialog theme; the frame animation starts as soon as the dialog is built.
 */
package com.torlanex.android.qiujieda.component;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlanex.android.qiujieda.R;

public class AnmiDialogFragment extends DialogFragment{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.AnmiDialog);
		ImageView imageView = new ImageView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setImageResource(R.drawable.my_question_jsqjd_anim);
		// The cast throws ClassCastException unless that drawable resource is a frame animation.
		AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
		anim.start();
		dialog.setContentView(imageView, params);
		return dialog;
	}
}
