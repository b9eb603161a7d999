/*
 * Offers a list of help channels and acts on the tapped one. Every tap first posts an
 * EventCallHelpClick carrying the row position. It then opens the matching screen: the phone
 * dialer, the in-app conversation or an external chat app. Finally it closes the dialog. What each
 * row means depends on the order of the call_help_opt string array.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventCallHelpClick;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.me.ConversationActivity;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

public class CallHelpDialogFragment extends SimpleDialogFragment {

	@SuppressLint("InflateParams")
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		final String[] menuNames = getResources().getStringArray(R.array.call_help_opt);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_askquestion_take_pic, null);

		builder.setTitle(R.string.ask_for_help);
		final ListView listview = (ListView) view.findViewById(R.id.askquestion_insert_pic_listview);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, menuNames);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new EventCallHelpClick(position));
				switch (position) {
				case 0:
					Intent intentPhoneCall;
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					intentPhoneCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4001234567"));
					intentPhoneCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentPhoneCall);
					break;
				case 1:
					Intent toYJFK = new Intent(getActivity(),	ConversationActivity.class);
					startActivity(toYJFK);
					break;
				case 2:
					// Opening this scheme throws when no installed app handles it; the catch turns
					// that into a toast instead of a crash.
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=4001234567";
					try {
						Intent wpa = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(wpa);
					} catch (Exception e) {
						Utils.showToast(getActivity(), R.string.start_qq_error_call_help);
					}
					break;
				// Positions outside 0 to 2 still post the event and close the dialog.
				default:
					break;
				}
				dismiss();
			}
		});
		builder.setView(view);
		return builder;
	}
}
