/*
 * Reads phone numbers from the contacts provider once, at creation, into an in-memory list. The
 * adapter displays that list and row taps toggle its checked flags. The label count and the send
 * list are both derived from those flags, so each toggle is followed by notifyDataSetChanged and
 * showCount to keep the screen in step. Sending joins the checked numbers into a single smsto
 * address.
 */
package com.torlanex.android.qiujieda.component.contactpicker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Invite by SMS: lists the phone's contacts that have a number, lets the user tick some and hands
 * the platform's SMS screen those numbers with a text carrying the invite code (extra "invite_code").
 */
public class ContactSelectActivity extends VolleyBaseActivity implements View.OnClickListener {

	/**
	 * Indexed by list position: the click listener and the adapter both rely on row positions
	 * matching this list's order.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	private ContactAdapter adapter;
	private TextView selectedCount;
	private String inviteCode;

	/**
	 * One entry per phone number, not per person: a contact with two numbers appears twice and can
	 * be ticked for each.
	 */
	static class Contact {
		String name;
		String number;
		boolean checked;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_select);
		inviteCode = getIntent().getStringExtra("invite_code");

		ImageButton btnBack = (ImageButton) findViewById(R.id.contact_select_btn_back);
		Button btnSend = (Button) findViewById(R.id.contact_select_btn_send);
		selectedCount = (TextView) findViewById(R.id.contact_select_count);
		ListView listview = (ListView) findViewById(R.id.contact_select_list);
		// The empty view shows when no contact has a number or when the query returned no cursor.
		listview.setEmptyView(findViewById(R.id.contact_select_empty));
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		// Contacts load before the adapter is created, so the adapter sees the full list from its
		// first layout.
		loadContacts();
		adapter = new ContactAdapter(activity);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = contacts.get(position);
				contact.checked = !contact.checked;
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		showCount();
	}

	private void loadContacts() {
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String number = cursor.getString(1);
			if (TextUtils.isEmpty(number)) {
				continue;
			}
			Contact contact = new Contact();
			contact.name = cursor.getString(0);
			// Only spaces and hyphens are stripped; for example, "123 45-67" becomes "1234567",
			// while characters such as parentheses or a leading plus stay.
			contact.number = number.replace(" ", "").replace("-", "");
			contacts.add(contact);
		}
		cursor.close();
	}

	/**
	 * Recomputed from the flags on every call, so the count and the send list cannot fall out of
	 * step.
	 */
	private List<String> checkedNumbers() {
		List<String> numbers = new ArrayList<String>();
		for (Contact contact : contacts) {
			if (contact.checked) {
				numbers.add(contact.number);
			}
		}
		return numbers;
	}

	private void showCount() {
		selectedCount.setText(getString(R.string.l4a_contact_selected, checkedNumbers().size()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_select_btn_back:
			finish();
			break;
		case R.id.contact_select_btn_send:
			List<String> numbers = checkedNumbers();
			// With nothing ticked, the user sees a toast and stays on the screen.
			if (numbers.isEmpty()) {
				Utils.showToast(activity, R.string.l4a_contact_none_selected);
				break;
			}
			// The numbers are joined with semicolons; for example, two picks give smsto:111;222.
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)));
			// A missing invite code is replaced by an empty string, so the message is still built.
			sms.putExtra("sms_body", getString(R.string.l4a_invite_sms, inviteCode == null ? "" : inviteCode));
			try {
				startActivity(sms);
				// The screen closes only after an SMS app accepted the intent; otherwise the
				// selection is kept.
				finish();
			} catch (ActivityNotFoundException e) {
				Utils.showToast(activity, R.string.l4a_no_sms_app);
			}
			break;
		}
	}

	class ContactAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		ContactAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Contact getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_contact, parent, false);
			}
			TextView name = ViewHolder.get(convertView, R.id.item_contact_name);
			TextView number = ViewHolder.get(convertView, R.id.item_contact_number);
			CheckBox check = ViewHolder.get(convertView, R.id.item_contact_check);
			Contact contact = getItem(position);
			name.setText(contact.name);
			number.setText(contact.number);
			// The checkbox is set from the model on every bind, because a recycled row still shows
			// the previous contact's state.
			check.setChecked(contact.checked);
			return convertView;
		}
	}

	/**
	 * These overrides are left empty; nothing on this screen issues a request.
	 */
	@Override
	public void response(String payload, int requestCode) {
	}

	@Override
	public void repeatRequest(int requestCode) {
	}

	@Override
	public void beforeLogin() {
	}
}
