/*
 * Lists the most-visited exercises, fetched ten per page by a JSON POST and filterable by
 * province, grade and subject spinners. While firstIn is true the request carries only token,
 * phone number and paging. The first response reports the province, grade and subject it used, and
 * response() copies them into the fields and spinners. Once firstIn is cleared, by a response
 * while the dialog is showing or by the 8989 event, spinner changes refetch page 1 with all three
 * filters. Pulling down reloads page 1 and replaces the list. Pulling up appends the next page, up
 * to page 10. searchRange carries grade and subject name to the list adapter and the detail
 * screen.
 */
package com.torlanex.android.qiujieda.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SearchResultsListAdapter;
import com.torlanex.android.qiujieda.adapter.SpinnerAdapter;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.db.DBService;
import com.torlanex.android.qiujieda.db.model.ProvinceItem;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.net.model.RankingModel;
import com.torlanex.android.qiujieda.net.model.SearchQuestionResultModel;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HotExerciseActivity extends VolleyBaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView>{

	/**
	 * Request code that routes the Volley reply back through response().
	 */
	private final int GET_HOE_EXERCISES = 6905;
	private static final int REFRESH_MODE_DOWN = 1000;
	private static final int REFRESH_MODE_UP = 1001;
	private LoadingDialogFragment loadingdialog;
	
	private ImageButton btn_back;
	private Spinner spinner_province, spinner_grade, spinner_subject;
	private LinearLayout hot_exercise_no_data;
	private List<ProvinceItem> provinceList;
	private String[] provinces,grades, subjects;
	private SpinnerAdapter adapter_province, adapter_grade, adapter_subject;
	
	private PullToRefreshListView mPullRefreshListView;
	private SearchResultsListAdapter adapter;
	private int refresh_mode;
	
	private ArrayList<SearchQuestionResultModel> rankingList;
	private Bundle searchRange;
	
	/**
	 * -1 until the spinner's first selection or the server's payload supplies a real id.
	 */
	private long provinceId = -1;
	/**
	 * 1-based grade spinner position, where spinner index = gradeId - 1.
	 */
	private int gradeId = 2;
	/**
	 * 1-based subject spinner position, also used as the index into Utils.subjects.
	 */
	private int subjectId = 1;
	private int pageNum = 1;
	/**
	 * While true, spinner listeners do not fetch, and getHotExercises neither sends filters nor
	 * updates searchRange.
	 */
	private boolean firstIn = true;
	
	/**
	 * Set when a filter change triggers a fetch, so the next successful response scrolls the list
	 * back to its first row.
	 */
	private boolean scrollToTop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_hot_exercise_layout);
		
		grades = getResources().getStringArray(R.array.select_school_type);
		
		subjects = getResources().getStringArray(R.array.subject_array);
		
		initView();
		
		initSpinner();
		
		loadingdialog = LoadingDialogFragment.newInstance(0, true);
		refresh_mode = REFRESH_MODE_DOWN;
		
		searchRange = new Bundle();
		searchRange.putInt("grade", 2);
		searchRange.putString("subject", Utils.subjects[1]);
		
		//set content
		rankingList = new ArrayList<SearchQuestionResultModel>();
		adapter = new SearchResultsListAdapter(activity, rankingList);
		adapter.setIsRanking(true);
		mPullRefreshListView.setAdapter(adapter);
		// BOTH allows pull-down reload and pull-up paging; paging disables pull-up again at page
		// 10.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ResultDetailsActivity.class);
				// The clicked position is one ahead of the adapter's item index, so one is
				// subtracted before looking up the question.
				intent.putExtra("questionid", adapter.getItem(position - 1).id);
				intent.putExtra("searchrange", searchRange);
				startActivity(intent);
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		getHotExercises();
	}
	
	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.hot_exercise_btn_back);
		spinner_province = (Spinner) findViewById(R.id.hot_exercise_spinner_province);
		spinner_grade = (Spinner) findViewById(R.id.hot_exercise_spinner_grade);
		spinner_subject = (Spinner) findViewById(R.id.hot_exercise_spinner_subject);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.hot_exercise_listview);
		hot_exercise_no_data = (LinearLayout) findViewById(R.id.hot_exercise_no_data);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HotExerciseActivity.this.finish();
			}
		});
	}

	private void initSpinner() {
		// 读取省
		DBService db = new DBService(activity, Utils.DBType.SchoolDB);
		provinceList = db.findProvinces();
		if (provinceList != null && provinceList.size() > 0) {
			// Drops the first province row, so spinner position i matches provinceList index i in
			// both listeners and in response().
			provinceList.remove(0);
			provinces = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				provinces[i] = provinceList.get(i).name;
			}
		}
		// 省专配
		adapter_province = new SpinnerAdapter(activity, provinces);
		spinner_province.setAdapter(adapter_province);
		// 年纪专配
		adapter_grade = new SpinnerAdapter(activity, grades);
		spinner_grade.setAdapter(adapter_grade);
		// 科目专配
		adapter_subject = new SpinnerAdapter(activity, subjects);
		spinner_subject.setAdapter(adapter_subject);
		spinner_subject.setSelection(0);
		//Spinner省选择监听
		spinner_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Comparing ids ignores re-selection of the current province. The spinner's
				// initial callback moves provinceId off -1 but does not fetch, because firstIn is
				// still true.
				if (provinceId != provinceList.get(position).id) {
					// 比较是否一致改变了
					provinceId = provinceList.get(position).id;
					// 刷新变量
					refresh_mode = REFRESH_MODE_DOWN;
					pageNum = 1;
					// 搜索
					if(!firstIn) {
						getHotExercises();
						// The request is asynchronous, so setting the flag after the call is still
						// before the response is handled.
						scrollToTop = true;
					}
					// 设置pullrefreshlv的刷新模式
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		//Spinner年级选择监听
		spinner_grade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// This listener fetches nothing itself. It only swaps the subject list and resets
				// paging; only the province and subject listeners call getHotExercises.
				spinner_subject.setSelection(0);
				// Example: position 0 gives gradeId 1 and the primary-school subject array,
				// position 2 gives gradeId 3 and the high-school array, and anything else gives
				// the default array.
				gradeId = position + 1;
				if (gradeId == 3) {
					subjects = getResources().getStringArray(R.array.subject_hs_array);
				} else if (gradeId == 1) {
					subjects = getResources().getStringArray(R.array.subject_ps_array);
				} else {
					subjects = getResources().getStringArray(R.array.subject_array);
				}
				adapter_subject = new SpinnerAdapter(activity, subjects);
				spinner_subject.setAdapter(adapter_subject);
				// 刷新变量
				refresh_mode = REFRESH_MODE_DOWN;
				pageNum = 1;
				// 设置pullrefreshlv的刷新模式
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		//Spinner科目选择监听
		spinner_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: the first subject (position 0) gives subjectId 1, and the request then
				// sends subject 1 with Utils.subjects[1] as its name.
				subjectId = position + 1;
				// 刷新变量
				refresh_mode = REFRESH_MODE_DOWN;
				pageNum = 1;
				// 搜索
				if(!firstIn) {
					getHotExercises();
					scrollToTop = true;
				}
				// 设置pullrefreshlv的刷新模式
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	private void getHotExercises() {
		// Skips show() if the dialog is already added, for example when a pull and a filter change
		// overlap.
		if (loadingdialog != null && !loadingdialog.isAdded()) {
			loadingdialog.show(getSupportFragmentManager(),
					"get hot exercises");
		}
		if(!firstIn) {
			searchRange.putInt("grade", gradeId);
			searchRange.putString("subject", Utils.subjects[subjectId]);
			adapter.setSearchRange(searchRange);
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				"http://appapi.exercises.example:8080/qjduserservicev1/api/problemv1/hotexercises.json", null,
				responseListener(GET_HOE_EXERCISES), errorListener()) {
			@Override
			public byte[] getBody() {
				byte[] request = null;
				Gson gson = new Gson();
				String payload;
				// The first request sends no filters, which leaves the server to choose them;
				// response() then adopts its choice.
				if (!firstIn) {
					RequestInfo info = new RequestInfo();
					info.token = application.getUserToken();
					info.phoneNumber = application.getUserNameAndPasswd().get(
							"username");
					info.province = provinceId;
					info.subject = subjectId;
					info.grade = gradeId;
					// A fixed page size of 10 with at most 10 pages caps the list at 100 items.
					info.pageSize = 10;
					info.pageNum = pageNum;
					payload = gson.toJson(info);
				} else {
					Request2Info info = new Request2Info();
					info.token = application.getUserToken();
					info.phoneNumber = application.getUserNameAndPasswd().get(
							"username");
					info.pageSize = 10;
					info.pageNum = pageNum;
					payload = gson.toJson(info);
				}
				try {
					// If UTF-8 encoding throws, the method returns null.
					request = payload.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return request;
			}
		};
		executeRequest(request);
	}

	/**
	 * Gson serialises these field names as the JSON keys of the filtered request.
	 */
	class RequestInfo {
		String token;
		String phoneNumber;
		long province;
		int subject;
		int grade;
		int pageSize;
		int pageNum;
	}
	
	class Request2Info {
		String token;
		String phoneNumber;
		int pageSize;
		int pageNum;
	}

	@Override
	public void response(String response, int requestCode) {
		// firstIn is cleared only here, when a dialog was showing, or by the 8989 event.
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismissAllowingStateLoss();
			firstIn = false;
		}
		switch (requestCode) {
		case GET_HOE_EXERCISES:
			Gson gson = new Gson();
			ResponseInfo resultInfo = gson.fromJson(response,
					new TypeToken<ResponseInfo>() {
					}.getType());
			// Only result 0 is handled; any other value leaves the list, the refresh indicator and
			// the spinners untouched.
			if (resultInfo.result == 0) {
				if (resultInfo.payload != null) {
				// 更新省
				if (provinceId != resultInfo.payload.province) {
					provinceId = resultInfo.payload.province;
					for (int i = 0; i < provinceList.size(); i++) {
						if (provinceList.get(i).id == provinceId)
							spinner_province.setSelection(i);
					}
				}
				// 更新年级
				if (gradeId != resultInfo.payload.grade) {
					gradeId = resultInfo.payload.grade;
					// Example: grade 3 from the server selects spinner index 2.
					spinner_grade.setSelection(gradeId - 1);
				}
				// 更新科目
				if (subjectId != resultInfo.payload.subject) {
					subjectId = resultInfo.payload.subject;
					// A subject of 0 or less clamps to the first spinner row.
					spinner_subject.setSelection(subjectId - 1 >= 0 ? subjectId - 1 : 0);
				}
				}
				
				// Rebuilt from the possibly updated fields on every successful response, so the
				// adapter and detail screen see the current filters.
				searchRange.putInt("grade", gradeId);
				searchRange.putString("subject", Utils.subjects[subjectId]);
				adapter.setSearchRange(searchRange);
				
				if (pageNum <= 10) {
					if (resultInfo.payload != null) {
						if (resultInfo.payload.exercises != null) {
							// A pull-down or filter change replaces the list; a pull-up
							// (REFRESH_MODE_UP) keeps existing rows and appends.
							if (refresh_mode == REFRESH_MODE_DOWN) {
								rankingList.clear();
							} else if (refresh_mode == REFRESH_MODE_UP) {
							}
							// Copies each RankingModel into the adapter's model and skips null
							// entries.
							for (RankingModel info : resultInfo.payload.exercises) {
								if (info != null) {
									SearchQuestionResultModel item = new SearchQuestionResultModel();
									item.displayStr = info.displayStr;
									item.hard = info.hard;
									item.id = info.id;
									item.totalvisits = info.totalVisits;
									item.webid = info.webid;
									rankingList.add(item);
								}
							}
							adapter.refresh(rankingList);
							if(scrollToTop) {
								mPullRefreshListView.getRefreshableView().smoothScrollToPosition(0);
								scrollToTop = false;
							}
							mPullRefreshListView.onRefreshComplete();
						} else {
							mPullRefreshListView.onRefreshComplete();
							Utils.showToast(activity,
									R.string.no_search_result);
						}
					} else {
						mPullRefreshListView.onRefreshComplete();
						Utils.showToast(activity, R.string.no_search_result);
					}
					// PullToRefreshListView视图控制
					if (rankingList.size() > 0) {
						hot_exercise_no_data.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					} else {
						hot_exercise_no_data.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					}
					// After loading page 10, only pull-down stays enabled.
					if (pageNum == 10) {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					mPullRefreshListView.onRefreshComplete();
				}
			}
			break;
		}
	}
	
	/**
	 * Gson maps the reply's JSON keys onto these fields by name.
	 */
	class ResponseInfo {
		String message;
		int result;
		Payload payload;
	}

	class Payload {
		int subject;
		int grade;
		int pageNum;
		int pageSize;
		int province;
		List<RankingModel> exercises;
	}
	
	@Override
	public void repeatRequest(int requestCode) {
		// Resends using the current filters, pageNum and refresh_mode.
		getHotExercises();
	}

	@Override
	public void beforeLogin() {
		if (loadingdialog != null && loadingdialog.isAdded()) {
			loadingdialog.dismiss();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A visible header means pull-down (reload page 1); a visible footer means pull-up (next
		// page).
		if (mPullRefreshListView.isHeaderShown()) {
			refresh_mode = REFRESH_MODE_DOWN;
			pageNum = 1;
			getHotExercises();
		} else if (mPullRefreshListView.isFooterShown()) {
			// Example: with pageNum at 10, a pull-up only ends the refresh, disables pull-up and
			// shows a toast.
			if (pageNum >= 10) {
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				Utils.showToast(activity, R.string.no_more_result);
			} else {
				refresh_mode = REFRESH_MODE_UP;
				pageNum++;
				getHotExercises();
			}
		}
	}
	
	/**
	 * Reacts only to response type 8989: it stops the refresh indicator, clears firstIn and closes
	 * the dialog.
	 */
	public void onEventMainThread(EventVolleyResponse e) {
		switch (e.getResponseType()) {
		case 8989:
			mPullRefreshListView.onRefreshComplete();
			firstIn = false;
			if (loadingdialog != null && loadingdialog.isAdded()) {
				loadingdialog.dismissAllowingStateLoss();
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
