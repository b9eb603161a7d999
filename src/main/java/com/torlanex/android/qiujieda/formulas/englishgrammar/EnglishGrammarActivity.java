/*
 * Shows English grammar as a three-level expandable tree of chapters, categories and points, and
 * filters it by keyword as the user types. A placeholder tree from init is shown first. The tree
 * request's answer then rebuilds the grandpa, father and child lists and the flat elementsData in
 * place, and refreshes the adapter. Each edit cancels any running SearchTask and starts a new one,
 * which collects matching points with their ancestors on a background thread. The rebuild and the
 * search both lock the activity, so neither sees the lists half built, and onPostExecute shows the
 * filtered tree, the full tree, or a no-result hint.
 */
package com.torlanex.android.qiujieda.formulas.englishgrammar;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.StringUtils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EnglishGrammarActivity extends VolleyBaseFragmentActivity {
	private final int GET_ENGLISH_GRAMMAR_TREE = 4301;
	private final int GET_ENGLISH_GRAMMAR_BY_TAG = 4302;

	/**
	 * elementsData holds every node in tree order: each chapter, then each of its categories
	 * followed by that category's points.
	 */
	private ArrayList<Element> elementsData;
	/**
	 * Reused result list: it is cleared and refilled on every non-empty search.
	 */
	private ArrayList<Element> elementsSearchResult;
	/**
	 * Per-level lists whose ids are contiguous in list order, so a node's index is its id minus
	 * the first id of its level; the search relies on this.
	 */
	private ArrayList<Element> grandpa;
	private ArrayList<Element> father;
	private ArrayList<Element> child;

	private EditText input;
	private ListView treeView;
	private ImageView delete_input;
	private TextView no_result_tishi;
	private TreeViewAdapter treeViewAdapter;
	private ProgressBar progress;

	/**
	 * Running id counters: after a build they point past the last id of each level, which is why
	 * initSearchResultList rewinds them before the search indexes by them.
	 */
	private int grandpaIdStart, fatherIdStart, childIdStart;
	/**
	 * fatherNum counts categories per chapter in init, but the total across all chapters after a
	 * server rebuild.
	 */
	private int grandpaNum, fatherNum;
	private TreeViewItemClickListener treeViewItemClickListener;
	private SearchTask searchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_englist_grammar_layout);

		input = (EditText) findViewById(R.id.input_keyword);
		treeView = (ListView) findViewById(R.id.treeview);
		progress = (ProgressBar) findViewById(R.id.progress);
		delete_input = (ImageView) findViewById(R.id.delete_input);
		no_result_tishi = (TextView) findViewById(R.id.no_result_tishi);

		// 输入框清除按钮
		delete_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged, which searches with an empty keyword and so
				// brings back the full, collapsed tree.
				if (!StringUtils.isEmpty(input.getText().toString())) {
					input.setText("");
				}
			}
		});

		// 返回按钮
		ImageButton btn_back = (ImageButton) findViewById(R.id.englist_grammar_btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 为输入框添加文本变化监听器
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (searchTask != null) {
					// A cancelled AsyncTask skips onPostExecute, so only the latest keyword's
					// result reaches the list.
					searchTask.cancel(true);
				}
				searchTask = new SearchTask();
				searchTask.execute(s.toString().trim());
			}
		});

		// EditText回车搜索按钮监听器
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if (searchTask != null) {
						searchTask.cancel(true);
					}
					searchTask = new SearchTask();
					searchTask.execute(input.getText().toString().trim());
					// Besides the local search, the keyword is posted to the tag endpoint;
					// response takes no action on that answer.
					getEnglistGrammarByTag(input.getText().toString().trim());
					return true;
				}
				return false;
			}
		});

		// 创建树型目录
		init();
		// init must run first so that grandpa and elementsData exist; the adapter starts showing
		// only the chapters, indented by a dimension resource.
		treeViewAdapter = new TreeViewAdapter(this, grandpa, elementsData, (int) getResources().getDimension(R.dimen.parent_expandable_list_height));
		// 设置树型目录图标点击事件
		treeViewItemClickListener = new TreeViewItemClickListener(this, treeViewAdapter);
		treeView.setAdapter(treeViewAdapter);
		// 设置treeView点击事件
		treeView.setOnItemClickListener(treeViewItemClickListener);
		// Sent after the adapter is set, because the answer's handler calls
		// treeViewAdapter.refresh.
		getEnglistGrammarTree();
	}

	/**
	 * Builds a default tree, shown until getGrammars.json answers. With 15 chapters, 5 categories
	 * each and 5 points per category, the ids are 1–15, 16–90 and 91–465, 465 nodes in all.
	 */
	private void init() {
		grandpaNum = 15;
		fatherNum = 5;
		grandpaIdStart = 1;
		fatherIdStart = grandpaIdStart + grandpaNum;
		childIdStart = fatherIdStart + grandpaNum * fatherNum;
		grandpa = new ArrayList<Element>();
		father = new ArrayList<Element>();
		child = new ArrayList<Element>();
		elementsData = new ArrayList<Element>();
		for (int i = 1; i <= grandpaNum; i++) {
			Element e = new Element("章节 " + i, 0, grandpaIdStart, -1, true, false);
			grandpa.add(e);
			elementsData.add(e);
			for (int j = 1; j <= fatherNum; j++) {
				Element f = new Element("分类 " + j, 1, fatherIdStart, grandpaIdStart, true, false);
				father.add(f);
				elementsData.add(f);
				// k runs from 1 to 5, giving five points per category.
				for (int k = 1; k < 6; k++) {
					Element h = new Element("知识点" + k, 2, childIdStart, fatherIdStart, false, false);
					child.add(h);
					elementsData.add(h);
					childIdStart++;
				}
				fatherIdStart++;
			}
			grandpaIdStart++;
		}
	}

	/**
	 * Rewinds grandpaIdStart and fatherIdStart to the first id of their levels and empties the
	 * reused result list; with 15 chapters, fatherIdStart becomes 16.
	 */
	private void initSearchResultList() {
		grandpaIdStart = 1;
		fatherIdStart = grandpaIdStart + grandpaNum;
		childIdStart = fatherIdStart + fatherNum;
		if (elementsSearchResult == null) {
			elementsSearchResult = new ArrayList<Element>();
		}
		elementsSearchResult.clear();
	}

	private void getEnglistGrammarTree() {
		JsonObjectRequest request = new JsonObjectRequest(1, "http://api.backend.example:8080/qjduserservicev1/api/engrammar/getGrammars.json", null, responseListener(GET_ENGLISH_GRAMMAR_TREE), errorListener());

		executeRequest(request);
	}

	private void getEnglistGrammarByTag(final String tag) {
		JsonObjectRequest request = new JsonObjectRequest(1, "http://api.backend.example:8080/qjduserservicev1/api/engrammar/getGrammarByTags.json", null, responseListener(GET_ENGLISH_GRAMMAR_BY_TAG), errorListener()) {
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				GetEnglistGrammarByTagRequest info = new GetEnglistGrammarByTagRequest();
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
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_ENGLISH_GRAMMAR_TREE:
			// Holding the activity lock keeps a running SearchTask from reading the lists while
			// they are cleared and rebuilt.
			synchronized (this) {
			// Both counts are reset because fatherNum is summed across chapters below.
			grandpaNum = 0;
			fatherNum = 0;
			grandpaIdStart = 1;
			grandpa.clear();
			father.clear();
			child.clear();
			elementsData.clear();
			GetEnglistGrammarTreeResponse treeResult = gson.fromJson(payload, GetEnglistGrammarTreeResponse.class);
			List<GrammarItem> firstLevel = treeResult.payload;
			grandpaNum = firstLevel.size();
			for (GrammarItem item : firstLevel) {
				// Every chapter and category needs a subItems list; a null one throws here.
				fatherNum += item.subItems.size();
			}
			fatherIdStart = grandpaIdStart + grandpaNum;
			// Example: two chapters with 3 and 2 categories give grandpaNum 2 and fatherNum 5, so
			// category ids start at 3 and point ids at 8.
			childIdStart = fatherIdStart + fatherNum;
			for (GrammarItem item : firstLevel) {
				Element e = new Element(item.name, 0, grandpaIdStart, -1, true, false);
				grandpa.add(e);
				elementsData.add(e);
				List<GrammarItem> secondLevel = item.subItems;
				for (GrammarItem item2 : secondLevel) {
					Element f = new Element(item2.name, 1, fatherIdStart, grandpaIdStart, true, false);
					father.add(f);
					elementsData.add(f);
					List<GrammarItem> thirdLevel = item2.subItems;
					for (GrammarItem item3 : thirdLevel) {
						Element h = new Element(item3.name, 2, childIdStart, fatherIdStart, false, false);
						child.add(h);
						elementsData.add(h);
						childIdStart++;
					}
					fatherIdStart++;
				}
				grandpaIdStart++;
			}
			}
			// Called outside the lock; the null keyword turns off highlighting, and the new
			// chapters start collapsed.
			treeViewAdapter.refresh(grandpa, elementsData, null);
			break;
		case GET_ENGLISH_GRAMMAR_BY_TAG:
			break;
		}
	}

	@Override
	public void repeatRequest(int requestCode) {

	}

	@Override
	public void beforeLogin() {

	}

	class GetEnglistGrammarTreeResponse {
		int result;
		String message;
		List<GrammarItem> payload;
	}

	class GetEnglistGrammarByTagRequest {
		String criteria;
	}

	/**
	 * Filters points by keyword off the main thread, returning the matching subtree in tree order,
	 * or null when the keyword is empty.
	 */
	class SearchTask extends AsyncTask<String, Integer, ArrayList<Element>> {

		private String keyword;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<Element> doInBackground(String... params) {
			// Stored for onPostExecute, which uses it for highlighting and the no-result hint.
			keyword = params[0];
			if (!StringUtils.isEmpty(keyword)) {
				synchronized (EnglishGrammarActivity.this) {
				initSearchResultList();
				// Points are visited in id order and each ancestor is added before the first point
				// under it, so the result keeps tree order.
				for (Element item : child) {
					// Matching is a case-insensitive substring test on point text only; chapter
					// and category names are never matched.
					if (item.getContent().toLowerCase().contains(keyword.toLowerCase())) {
						// Parent id to index: a point whose parent is 17, with fatherIdStart 16,
						// maps to father index 1, and that category's parent 1 maps to grandpa
						// index 0.
						Element father = EnglishGrammarActivity.this.father.get(item.getParendId() - fatherIdStart);
						// Expansion is set on the shared nodes, so it remains after the search
						// finishes.
						father.setExpanded(true);
						Element grandpa = EnglishGrammarActivity.this.grandpa.get(father.getParendId() - grandpaIdStart);
						grandpa.setExpanded(true);
						// The indexOf checks stop a chapter or category being added again when
						// several of its points match.
						if (elementsSearchResult.indexOf(grandpa) == -1) {
							elementsSearchResult.add(grandpa);
						}
						if (elementsSearchResult.indexOf(father) == -1) {
							elementsSearchResult.add(father);
						}
						if (elementsSearchResult.indexOf(item) == -1) {
							elementsSearchResult.add(item);
						}
					}
				}
				return elementsSearchResult;
				}
			}
			// An empty keyword yields null, which onPostExecute treats as "show the full tree".
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Element> result) {
			super.onPostExecute(result);

			progress.setVisibility(View.GONE);

			if (result != null) {
				// The adapter gets the result as its visible rows and a shallow clone as its full
				// data, so the two lists can change independently.
				treeViewAdapter.refresh(result, (ArrayList<Element>) result.clone(), keyword);
			} else {
				// Returning to the full tree collapses every chapter, so only chapters are visible
				// again.
				for (Element item : grandpa) {
					item.setExpanded(false);
				}
				treeViewAdapter.refresh(grandpa, elementsData, keyword);
			}
			if (treeViewAdapter.getCount() == 0) {
				String str = String.format(getString(R.string.english_grammar_no_result_tishi), keyword);
				SpannableStringBuilder builder = new SpannableStringBuilder(str);
				ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.app_color_default));
				// The span colours the first place the keyword occurs in the formatted hint.
				builder.setSpan(span, str.indexOf(keyword), str.indexOf(keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				no_result_tishi.setText(builder);
				no_result_tishi.setVisibility(View.VISIBLE);
				treeView.setVisibility(View.GONE);
			} else {
				no_result_tishi.setVisibility(View.GONE);
				treeView.setVisibility(View.VISIBLE);
			}
		}

	}
}
