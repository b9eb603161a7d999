/*
 * Builds the gender dialog: a titled list of the two localized choices plus a button, and both
 * close the dialog. The choice leaves the dialog only as an event on the default EventBus. Whoever
 * needs the answer must therefore be registered on that bus before the tap.
 */
package com.torlanex.android.qiujieda.component;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventSelectGender;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

/**
 * Gender picker: male or female. A tap posts EventSelectGender(0) for male, (1) for female.
 */
public class SelectGenderDialogFragment extends SimpleDialogFragment {

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setTitle(R.string.l4a_select_gender);

		// Each row's position becomes the posted value, so reordering these two strings changes
		// what subscribers receive.
		String[] genders = { getString(R.string.man), getString(R.string.woman) };
		ListView listview = new ListView(getActivity());
		listview.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, genders));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new EventSelectGender(position));
				dismiss();
			}
		});
		builder.setView(listview);
		// The positive button acts as cancel: it only dismisses and posts no event.
		builder.setPositiveButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return builder;
	}
}
