/*
 * Builds the avatar-source dialog from an inflated layout. Its list shows the string array's rows,
 * and tapping a row posts that row's position on the default EventBus, then closes the dialog. No
 * buttons are set on the builder, so picking a row is the only in-dialog action.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventSelectAvatarOption;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

/**
 * Avatar source picker: the rows of R.array.take_pic_dialog, in option order (0 camera, 1 gallery,
 * 2 built-in pictures). A tap posts EventSelectAvatarOption with the row's position.
 */
public class TakePicDialogFragment extends SimpleDialogFragment {

	/**
	 * The layout is inflated with no parent because it is handed to the builder as the dialog's
	 * content. The annotation silences the lint warning this raises.
	 */
	@SuppressLint("InflateParams")
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		String[] options = getResources().getStringArray(R.array.take_pic_dialog);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_askquestion_take_pic, null);

		builder.setTitle(R.string.select_avatar);
		ListView listview = (ListView) view.findViewById(R.id.askquestion_insert_pic_listview);
		listview.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, options));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is posted unchanged, so the order of the string array must match
				// the options that subscribers handle.
				EventBus.getDefault().post(new EventSelectAvatarOption(position));
				dismiss();
			}
		});
		builder.setView(view);
		return builder;
	}
}
