/*
 * Shows the exercises saved in one favorite book as a paged pull-to-refresh list, and opens a
 * detail screen for a tapped item. Each load posts the book id, a maxtime cursor and a page size.
 * Pulling down, or a move or delete event, restarts from a cursor one day ahead with 20 items,
 * while pulling up continues from the last item's lastupdatetime with 10. response() replaces or
 * extends exerciseList according to refresh_mode, and sets load_all and the pull mode from the
 * page size. A successful delete posts the bus event that triggers the next reload.
 */
package com.torlanex.android.qiujieda.view.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.FavoriteListAdapter;
import com.torlanex.android.qiujieda.component.FavoritDialogFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventAddToFavoriteBook;
import com.torlanex.android.qiujieda.event.EventDeleteFavoriteFromBook;
import com.torlanex.android.qiujieda.event.EventMoveFavoriteBetweenBook;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.ExerciseItemInfo;
import com.torlanex.android.qiujieda.model.JsonExerciseBookForAddExercise;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.model.ProblemItem;
import com.torlanex.android.qiujieda.utils.ListUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.torlanex.android.qiujieda.view.myquestion.MyQuestionDetailsActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener through onRefresh and as the adapter's dialog listener
 * through showDialog.
 */
public class FavoritesViewActivity extends VolleyBaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, FavoriteListAdapter.FavoriteDialogListener {

	private ImageButton btn_back;
	private TextView title;
	private PullToRefreshListView mPullRefreshListView;
	private FavoriteListAdapter adapter;
	private LinearLayout no_result_layout;
	private LoadingDialogFragment loadingDialog;
	private FragmentManager fragmentManager;
	private FavoritDialogFragment moveDialog;
	/**
	 * Book id from the "id" intent extra, sent in every list request and handed to the adapter.
	 */
	private String id;

	private static final int REFRESH_MODE_DOWN = 1000;
	private static final int REFRESH_MODE_UP = 1001;
	/**
	 * Tag passed to responseListener(int) and matched again in response and repeatRequest.
	 */
	private static final int REQUEST_DATA = 7741;
	/**
	 * Decides whether the next response replaces the list (REFRESH_MODE_DOWN) or appends to it
	 * (REFRESH_MODE_UP).
	 */
	private int refresh_mode;
	/**
	 * Set once a page returns fewer than 10 items; a later pull-up then only ends the refresh and
	 * disables the footer.
	 */
	private boolean load_all = false;
	private Bundle searchRange;

	/**
	 * Only response type 8989 is handled; it stops the refresh indicator and closes the loading
	 * dialog.
	 */
	public void onEventMainThread(EventVolleyResponse event) {
		switch (event.getResponseType()) {
		case 8989:
			mPullRefreshListView.onRefreshComplete();
			// Dismisses only a dialog that is currently added.
			if (loadingDialog != null && loadingDialog.isAdded())
				loadingDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Restarts from the first page so the list reflects the move.
	 */
	public void onEventMainThread(EventMoveFavoriteBetweenBook event) {
		refresh_mode = REFRESH_MODE_DOWN;
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, so the first-page cursor lies one day after the
		// current time.
		maxtime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
		querynumber = 20;
		requestDatas();
	}

	public void onEventMainThread(EventDeleteFavoriteFromBook event) {
		refresh_mode = REFRESH_MODE_DOWN;
		maxtime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
		querynumber = 20;
		requestDatas();
	}

	/**
	 * Despite the event's name, this sends a delete request for that book, exercise and type.
	 */
	public void onEventMainThread(EventAddToFavoriteBook event) {
		deleteFromFavoriteBook(event.getBookid(), event.getExerid(),
				event.getType());
	}

	/**
	 * Paging parameters are read inside getBody, so they take their values at the moment the
	 * request body is built.
	 */
	private long maxtime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
	private int querynumber = 20;
	/**
	 * Passed to the adapter; a pull-down response replaces this reference with the returned list.
	 */
	List<ExerciseItemInfo> exerciseList = new ArrayList<ExerciseItemInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with the unregister in onDestroy, so the bus holds this activity only while it
		// exists.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_favorites_view);

		fragmentManager = getSupportFragmentManager();
		loadingDialog = LoadingDialogFragment.newInstance(0,
				false);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		String bookname = intent.getStringExtra("name");
		// Defaults to 0 and indexes Utils.grades for the title.
		int grade = intent.getIntExtra("grade", 0);
		String sSubject = intent
				.getStringExtra("subject");
		// Handed to the adapter and forwarded to ResultDetailsActivity.
		searchRange = new Bundle();
		searchRange.putString("subject", sSubject);
		searchRange.putInt("grade", grade);

		btn_back = (ImageButton) findViewById(R.id.favorites_view_btn_back);
		title = (TextView) findViewById(R.id.favorites_view_title);
		no_result_layout = (LinearLayout) findViewById(R.id.favorites_no_result_tishi);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.favorites_result_list);
		title.setText(Utils.subjectToZh(activity, Utils.grades[grade], sSubject)
				+ ":" + bookname);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new FavoriteListAdapter(activity, fragmentManager,
				application.getUserToken(), id, exerciseList, this);

		// Both pull directions start enabled; response() narrows this to PULL_FROM_START when no
		// more pages are expected.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_down_load));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_up_load));
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.loading));
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
				getString(R.string.release_to_load));
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setAdapter(adapter);

		adapter.setSearchRange(searchRange);

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is offset by one to index the adapter, treating the first row as a
				// header.
				if (adapter.getItem(position - 1).exertype
						.equalsIgnoreCase("exercise")) {
					Intent intent = new Intent(activity,
							ResultDetailsActivity.class);
					intent.putExtra("questionid", adapter.getItem(position - 1)
							.exerid);
					intent.putExtra("searchrange", searchRange);
					startActivity(intent);
				} else if (adapter.getItem(position - 1).exertype
						.equalsIgnoreCase("problem")) {
					// For problems, the stored exer JSON is parsed into a ProblemItem and its
					// fields are copied into a bundle; other types are ignored.
					Gson gson = new Gson();
					ProblemItem resultInfo = gson.fromJson(adapter
							.getItem(position - 1).exer.toString(),
							ProblemItem.class);

					Intent intent = new Intent(activity,
							MyQuestionDetailsActivity.class);
					Bundle questionInfo = new Bundle();
					questionInfo.putString("problemid",
							resultInfo.id);
					questionInfo.putString("grade", resultInfo.grade);
					questionInfo.putString("subject",
							resultInfo.subject);
					questionInfo.putLong("time",
							resultInfo.createtime);
					questionInfo.putString("imgUrl",
							resultInfo.contentimageurl);
					questionInfo.putInt("hard",
							resultInfo.hard);
					// Any status other than "unsolved", in any case, counts as answered.
					questionInfo.putBoolean(
							"answered",
							!resultInfo.status
									.equalsIgnoreCase("unsolved"));
					intent.putExtra("questioninfo", questionInfo);
					startActivity(intent);
				}
			}
		});

		// The first load uses the field defaults, a one-day-ahead cursor and 20 items.
		refresh_mode = REFRESH_MODE_DOWN;
		requestDatas();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
		// Closes any move dialog still showing when the activity resumes.
		if (moveDialog != null && moveDialog.isAdded())
			moveDialog.dismissAllowingStateLoss();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down: resets the cursor and page size and reloads from the first page.
		if (mPullRefreshListView.isHeaderShown()) {
			refresh_mode = REFRESH_MODE_DOWN;
			maxtime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
			querynumber = 20;
			requestDatas();
		}

		if (mPullRefreshListView.isFooterShown()) {
			refresh_mode = REFRESH_MODE_UP;
			// With everything loaded, no request is sent; the footer is completed and turned off.
			if (load_all) {
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				if (!ListUtils.isEmpty(exerciseList)) {
					// For example, if the last item's lastupdatetime is 1500, the next request
					// carries maxtime 1500 and querynumber 10.
					maxtime = exerciseList.get(exerciseList.size() - 1).lastupdatetime;
					querynumber = 10;
					requestDatas();
				}
			}
		}
	}

	private void requestDatas() {
		// The loading dialog is shown for each request and closed in response, beforeLogin or on
		// event 8989.
		loadingDialog.show(fragmentManager, "favorites view");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				"http://appapi.service.example:8080/qjduserservicev1/api/exercisebook/listexercisesbybookid.json", null,
				this.responseListener(REQUEST_DATA), errorListener()) {
			@Override
			public byte[] getBody() {
				Gson gsonObject = new Gson();

				RequestInfo requestInfo = new RequestInfo();
				requestInfo.usertoken = application.getUserToken();
				requestInfo.id = FavoritesViewActivity.this.id;
				requestInfo.maxtime = FavoritesViewActivity.this.maxtime;
				requestInfo.querynumber = FavoritesViewActivity.this.querynumber;

				String order = gsonObject.toJson(requestInfo);
				byte[] ret = null;
				// If encoding fails, the body stays null.
				try {
					ret = order.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return ret;
			}
		};
		executeRequest(jsonObjectRequest);
	}

	@Override
	public void response(String response, int requestCode) {
		// Closes the loading dialog before any handling.
		loadingDialog.dismiss();

		switch (requestCode) {
		case REQUEST_DATA:
			Gson gson = new Gson();

			ResponseInfo resultInfo = gson.fromJson(response,
					new TypeToken<ResponseInfo>() {
					}.getType());
			mPullRefreshListView.onRefreshComplete();
			List<ExerciseItemInfo> retList = new ArrayList<ExerciseItemInfo>();
			retList = resultInfo.payload;
			// An empty page disables pull-up and shows the empty view only if nothing was loaded
			// yet. Under 10 items marks all loaded; otherwise both directions stay on. For
			// example, 15 items keep BOTH, and a following page of 7 sets load_all.
			if (retList.size() <= 0) {
				if (exerciseList.size() <= 0) {
					no_result_layout.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else if (retList.size() < 10) {
				load_all = true;
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				load_all = false;
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// A pull-down result replaces the list, and the empty view appears when it has no
			// items; a pull-up result is appended.
			if (refresh_mode == REFRESH_MODE_DOWN) {
				exerciseList.clear();
				// From here exerciseList is the response's own list, and that list is the one
				// given to the adapter.
				exerciseList = retList;
				adapter.refresh(exerciseList);
				if (exerciseList.size() <= 0) {
					no_result_layout.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
			} else {
				exerciseList.addAll(retList);
				adapter.refresh(exerciseList);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void repeatRequest(int requestCode) {
		switch (requestCode) {
		case REQUEST_DATA:
			refresh_mode = REFRESH_MODE_DOWN;
			maxtime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
			querynumber = 20;
			requestDatas();
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeLogin() {
		loadingDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops bus events reaching this destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Gson writes these field names as the JSON keys of the list request.
	 */
	class RequestInfo {
		String usertoken;
		String id;
		long maxtime;
		int querynumber;
	}

	/**
	 * Only payload is read; result and message are parsed but unused here.
	 */
	class ResponseInfo {
		int result;
		String message;
		List<ExerciseItemInfo> payload;
	}

	/**
	 * Keeps the created dialog in moveDialog so onResume can dismiss it.
	 */
	@Override
	public void showDialog(boolean move, String currentBookid, String usertoken,
			List<JsonExerciseBookForAddExercise> favorites, String exerid,
			String type, String grade, String subject) {
		moveDialog = new FavoritDialogFragment(move, currentBookid, usertoken, favorites,
				exerid, type, grade, subject);
		moveDialog.show(getSupportFragmentManager(), "move between favorite");
	}

	/**
	 * Posts a delete request whose outcome goes to the no-argument responseListener.
	 */
	private void deleteFromFavoriteBook(final String bookId,
			final String exerId, final String type) {
		JsonObjectRequest voRequest = new JsonObjectRequest(Request.Method.POST,
				"http://appapi.service.example:8080/qjduserservicev1/api/exercisebook/deleteexercisefrombook.json", null, this
						.responseListener(), errorListener()) {
			@Override
			public byte[] getBody() {

				Gson gson = new Gson();
				DeleteRequestInfo requestInfo = new DeleteRequestInfo();

				requestInfo.usertoken = application.getUserToken();
				requestInfo.bookid = bookId;
				requestInfo.exerid = exerId;
				requestInfo.type = type;

				String order = gson.toJson(requestInfo);
				byte[] ret = null;
				try {
					ret = order.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return ret;
			}
		};

		executeRequest(voRequest);
	}

	/**
	 * Handles the delete reply: on result 0 it posts EventDeleteFavoriteFromBook, which this
	 * activity receives to reload the first page; otherwise it shows the server message as a
	 * toast.
	 */
	private Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				loadingDialog.dismiss();

				Gson gson = new Gson();
				NetResultInfo resultInfo = gson.fromJson(response.toString(),
						new TypeToken<NetResultInfo>() {
						}.getType());
				if (resultInfo.getResult() == 0) {
					EventBus.getDefault().post(new EventDeleteFavoriteFromBook());
				} else {
					Utils.showToast(activity, resultInfo.getMessage());
				}
			}
		};
	}
	
	/**
	 * Gson writes these field names as the JSON keys of the delete request.
	 */
	class DeleteRequestInfo {
		String usertoken;
		String bookid;
		String exerid;
		String type;
	}
}
