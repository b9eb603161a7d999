/*
 * Shows the questions of one paper. On creation it reads the paper id and a search-range bundle
 * from the launching intent, posts the id as a JSON body to one of two endpoints chosen by grade,
 * and keeps a loading dialog up until a reply arrives. The reply's paper name goes into a list
 * header, and its sections are flattened into one item list for the adapter. Tapping a question
 * opens ResultDetailsActivity with its id and the same search range. EventBus, registered in
 * onCreate and unregistered in onDestroy, delivers response events of type 8989: a result of -1
 * shows an error toast and closes the screen.
 */
package com.torlanex.android.qiujieda.view.paper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.PaperDetailsListAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PaperDetailsActivity extends VolleyBaseFragmentActivity {
	private PaperDetailsListAdapter adapter;
	private String paperId;
	/**
	 * Backing list passed to the adapter; response appends to it and then passes it to
	 * adapter.refresh.
	 */
	private List<PaperListItem> paperDetails;
	private TextView tv_name;
	/**
	 * Tags this activity's request so that response handles only replies carrying this code.
	 */
	private int PAPER_DETAILS_REQUESTCODE = 9091;
	/**
	 * Picks the server by its "grade" entry and is forwarded both to the adapter and to each
	 * opened question.
	 */
	private Bundle searchRange;
	private ListView listview;
	private ImageButton btn_back;
	private String url;
	private LoadingDialogFragment loadingDialog;

	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
		case 8989:
			// The isAdded check skips dismissing a dialog that is not attached.
			if (loadingDialog != null && loadingDialog.isAdded()) {
				loadingDialog.dismiss();
			}

			if (event.getResult() == -1) {
				Utils.showToast(activity, R.string.paper_error_tishi);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_paper_details);

		// Created before requestPaperDetails, which shows it.
		loadingDialog = new LoadingDialogFragment();

		paperDetails = new ArrayList<PaperListItem>();

		adapter = new PaperDetailsListAdapter(activity, paperDetails);

		Intent intent = getIntent();
		paperId = intent.getStringExtra("id");
		// Must be present, because the grade check below reads from it and would throw on null.
		searchRange = intent.getBundleExtra("searchrange");
		adapter.setSearchRange(searchRange);

		// grade 3 uses the high school server
		url = searchRange.getInt("grade") == 3 ? "http://gz.papers.example/apiv4/paper.json"
				: "http://www.papers.example/apiv4/paper.json";
		requestPaperDetails(url);

		initViews();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	private void initViews() {
		btn_back = (ImageButton) findViewById(R.id.paper_details_btn_back);
		listview = (ListView) findViewById(R.id.paper_details_listview);

		// The header is built in code to hold the paper name set in response, and it is added
		// before setAdapter.
		tv_name = new TextView(activity);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		tv_name.setTextAppearance(activity,
				android.R.style.TextAppearance_Medium);
		tv_name.setGravity(Gravity.CENTER);
		tv_name.setPadding(35, 15, 35, 15);
		tv_name.setLayoutParams(params);
		listview.addHeaderView(tv_name);

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header view
				if (position > 0) {
					Intent intent = new Intent(activity,
							ResultDetailsActivity.class);
					intent.putExtra("questionid",
							adapter.getItem(position - 1).id);
					intent.putExtra("searchrange", searchRange);
					startActivity(intent);
				}
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void requestPaperDetails(String url) {
		// Dismissed again by response, by the 8989 event handler, or by beforeLogin.
		loadingDialog.show(getSupportFragmentManager(), "request paper details");

		// The JSON argument is null, so the POST body comes from the getBody override instead.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
				null, responseListener(PAPER_DETAILS_REQUESTCODE, false),
				errorListener()) {
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();

				RequestInfo info = new RequestInfo();
				info.id = paperId;
				String str = gson.toJson(info);

				byte[] request = null;
				try {
					request = str.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					// On failure the body stays null.
					e.printStackTrace();
				}

				return request;
			}
		};

		executeRequest(request);
	}

	@Override
	public void response(String response, int requestcode) {
		if (requestcode == PAPER_DETAILS_REQUESTCODE) {
			loadingDialog.dismiss();
			Gson gson = new Gson();
			// The code after this assumes that payload and sectionlist are present in the reply.
			ResultInfo info = gson.fromJson(response,
					new TypeToken<ResultInfo>() {
					}.getType());

			tv_name.setText(info.payload.name);

			// only the first question of each section carries its description
			int tmp = 0;
			for (SectionListItem sec : info.payload.sectionlist) {
				for (ExerListItem question : sec.exerlist) {
					PaperListItem item = new PaperListItem(
							question.displaystr, question.id, question.webid,
							question.hard, question.type);
					// For a section with three questions, tmp runs 0, 1, 2, so only the first item
					// gets the description. tmp is then reset to 0 for the next section.
					if (tmp == 0)
						item.description = sec.description;
					paperDetails.add(item);
					tmp++;
				}
				tmp = 0;
			}
			adapter.refresh(paperDetails);
		}
	}

	@Override
	public void repeatRequest(int requestCode) {
		// Ignores requestCode, re-posts to the stored grade-based url and shows the dialog again.
		requestPaperDetails(url);
	}

	@Override
	public void beforeLogin() {
		loadingDialog.dismiss();
	}

	/**
	 * Gson fills these by field name, so the names must match the reply's JSON keys.
	 */
	class ResultInfo {
		int result;
		String message;
		PaperDetailsResult payload;
	}

	class PaperDetailsResult {
		String id;
		String name;
		String webid;
		List<SectionListItem> sectionlist;
	}

	/**
	 * Request body shape, sent with the single key "id".
	 */
	class RequestInfo {
		String id;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so events stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
