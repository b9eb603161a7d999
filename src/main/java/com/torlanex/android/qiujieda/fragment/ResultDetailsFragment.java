/*
 * Shows one search result's question and its answers in a single scrolling list. onCreateView
 * reads everything from the fragment arguments: a JSON answer list for the adapter, an HTML
 * question rendered in a WebView, a difficulty rating and a visit count, all placed in a header
 * row above the answers. onResume and onPause report page start and end to two analytics services,
 * so each visit is timed.
 */
package com.torlanex.android.qiujieda.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.AnswerAdapter;
import com.torlanex.android.qiujieda.net.model.AnswerModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果回答详情
 *
 */
public class ResultDetailsFragment extends Fragment
{
    private ListView answer_listview;
    private List<AnswerModel> answerlist = new ArrayList<AnswerModel>();
    private AnswerAdapter adapter;
    private View question_view;
    private WebView result_details_question;
    private TextView result_details_score;
    private RatingBar result_details_ratingBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_result_details, container, false);

        // Without arguments the inflated layout is returned as it is, with no adapter or header
        // attached.
        if (getArguments() != null)
        {
            // The TypeToken subclass keeps the ArrayList<AnswerModel> element type, so Gson builds
            // AnswerModel objects rather than generic maps.
            answerlist = new Gson().fromJson(getArguments().getString("answerlist"), new TypeToken<ArrayList<AnswerModel>>() {
            }.getType());
            adapter = new AnswerAdapter(getActivity(), answerlist);
            answer_listview = (ListView) view.findViewById(R.id.result_details_answer_list);
            question_view = inflater.inflate(R.layout.fragment_result_details_header, null);
            result_details_question = (WebView) question_view.findViewById(R.id.result_details_question);
            result_details_ratingBar = (RatingBar) question_view.findViewById(R.id.result_details_ratingBar);
            result_details_score = (TextView) question_view.findViewById(R.id.result_details_score);
            // The header is added before setAdapter, because older ListView versions reject
            // headers added afterwards; the question scrolls with the answers.
            answer_listview.addHeaderView(question_view);
            answer_listview.setAdapter(adapter);
            // A missing "hard" key yields 0, which shows no stars; the same default applies to
            // "totalvisits" below.
            result_details_ratingBar.setRating(getArguments().getInt("hard"));
            result_details_question.getSettings().setJavaScriptEnabled(true); //设置WebView属性,能够执行Javascript脚本
            result_details_score.setText(getString(R.string.searchresult_number) + getArguments().getInt("totalvisits"));
            // With a null base URL, the "resultUrl" argument is rendered as HTML markup and is not
            // fetched as an address.
            result_details_question.loadDataWithBaseURL(null, getArguments().getString("resultUrl"), "text/html", "utf-8", null); //加载需要显示的网页
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The simple class name is the page key, and onPause closes the same key, so start and end
        // calls stay paired.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        StatService.onPageStart(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        StatService.onPageEnd(this.getActivity(), this.getClass().getSimpleName());
    }
}
