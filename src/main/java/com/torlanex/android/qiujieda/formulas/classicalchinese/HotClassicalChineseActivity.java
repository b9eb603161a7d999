/*
 * Shows a list of popular classical Chinese entries fetched from the backend and lets the user
 * look up a typed term. onCreate wires the back button and search key, installs an adapter over an
 * empty list, then requests the hot list. Each request goes through executeRequest tagged with a
 * request code, and response switches on that code. A hot-list answer is parsed with Gson into a
 * new adapter, while a lookup answer is shown in a dialog.
 */
package com.torlanex.android.qiujieda.formulas.classicalchinese;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HotClassicalChineseActivity extends VolleyBaseFragmentActivity {

	/**
	 * Request codes passed to responseListener so that response can tell the two answers apart.
	 */
	private final int GET_HOT_CLASSICAL_CHINESE = 5801;
	private final int GET_CLASSICAL_CHINESE = 5802;
	private EditText input;
	private ListView listview;
	private List<CCItem> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classical_chinese_layout);
		ImageButton classical_chinese_btn_back = (ImageButton) findViewById(R.id.classical_chinese_btn_back);
		classical_chinese_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview = (ListView) findViewById(R.id.listview);

		input = (EditText) findViewById(R.id.input_keyword);

		// EditText回车搜索按钮监听器
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key is consumed: it hides the keyboard, looks the text up and returns
				// true. Other actions return false for default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The keyboard is closed using the window token of the currently focused view
					// before the lookup is sent.
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The text is trimmed first; an empty field still sends a lookup with an empty
					// criteria.
					getClassicalChinese(input.getText().toString().trim());
					return true;
				}
				return false;
			}
		});

		// An empty list gives the ListView an adapter before the hot-list answer arrives; that
		// answer installs a fresh adapter rather than filling this list.
		list = new ArrayList<CCItem>();
		HotCCAdapter adapter = new HotCCAdapter(activity, list);
		listview.setAdapter(adapter);
		getHotClassicalChinese();
	}

	private void getHotClassicalChinese() {
		// Volley method 1 is POST; the null JSON argument means no body is sent for the hot list.
		JsonObjectRequest request = new JsonObjectRequest(1, "http://api.backend.example:8080/qjduserservicev1/api/classicalChinese/hotClassicalChinese.json", null, responseListener(GET_HOT_CLASSICAL_CHINESE), errorListener());
		
		executeRequest(request);
	}

	/**
	 * tag must be final because the anonymous request subclass reads it later, when Volley asks
	 * for the body.
	 */
	private void getClassicalChinese(final String tag) {
		JsonObjectRequest request = new JsonObjectRequest(1, "http://api.backend.example:8080/qjduserservicev1/api/classicalChinese/getClassicalChinese.json", null, responseListener(GET_CLASSICAL_CHINESE), errorListener()) {
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				ClassicalChineseRequest info = new ClassicalChineseRequest();
				info.criteria = tag;
				String payload = gson.toJson(info);
				byte[] request = null;
				try {
					request = payload.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return request;
			}

		};

		executeRequest(request);
	}

	@Override
	public void response(String payload, int requestCode) {
		// Codes not matched by either case fall through and are ignored.
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_HOT_CLASSICAL_CHINESE:
			// A hot-list response replaces the adapter outright.
			GetHotClassicalChineseResponse hotResult = gson.fromJson(payload, GetHotClassicalChineseResponse.class);
			// The parsed payload list becomes the adapter's data directly, replacing the empty
			// list set up in onCreate.
			HotCCAdapter adapter =  new HotCCAdapter(activity, hotResult.payload);
			listview.setAdapter(adapter);
			break;
		case GET_CLASSICAL_CHINESE:
			// The lookup answer is read as the shared NetResultInfo, and its payload's toString
			// text becomes the dialog message with a single OK button.
			NetResultInfo result = gson.fromJson(payload, NetResultInfo.class);
			String response = result.getPayload().toString();
			new AlertDialog.Builder(activity).setMessage(response).setPositiveButton(R.string.ok, null).show();
			break;
		}
	}

	/**
	 * Empty: this screen adds no behaviour for repeat requests or the pre-login hook.
	 */
	@Override
	public void repeatRequest(int requestCode) {

	}

	@Override
	public void beforeLogin() {

	}
	
	/**
	 * Gson turns this into the lookup body, with the field name criteria as the JSON key.
	 */
	class ClassicalChineseRequest {
		String criteria;
	}
	
	/**
	 * Shape Gson fills from the hot-list answer; response reads only payload, the list handed to
	 * the new adapter.
	 */
	class GetHotClassicalChineseResponse {
		int result;
		String message;
		List<CCItem> payload;
	}

}
