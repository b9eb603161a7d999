/*
 * Shows questions similar to a search result and opens one in ResultDetailsActivity when it is
 * tapped. The adapter is made in onCreate and the list view is bound in onCreateView. onStart then
 * fills the adapter from the "similarList" JSON argument and switches between the list and a
 * no-similar message. onResume and onPause report page start and end to two analytics services
 * under the class name.
 */
package com.torlanex.android.qiujieda.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SearchResultsListAdapter;
import com.torlanex.android.qiujieda.net.model.SearchQuestionResultModel;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *搜索结果的相似题目
 *
 */
public class SimilarFragment extends Fragment
{
    private ListView similar_listview;
    private List<SearchQuestionResultModel> similarlist = new ArrayList<SearchQuestionResultModel>();
    private TextView no_similar_tishi;
    private SearchResultsListAdapter adapter;
    private Bundle searchBundle;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Made in onCreate so it survives view recreation; it starts with the empty list and
        // receives data in onStart.
        adapter = new SearchResultsListAdapter(getActivity(), similarlist);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_similar, container, false);
        similar_listview = (ListView) view.findViewById(R.id.fragment_similar_list);
        no_similar_tishi = (TextView) view.findViewById(R.id.fragment_similiar_none);
        similar_listview.setAdapter(adapter);
        similar_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), ResultDetailsActivity.class);
                // There is no header row here, so position indexes the adapter directly, unlike
                // the pull-to-refresh lists.
                intent.putExtra("questionid", adapter.getItem(position).id);
                // searchBundle stays null until onStart has run with arguments.
                intent.putExtra("searchrange", searchBundle);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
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

    /**
     * Runs on every start, so returning to the fragment parses the arguments again and refreshes
     * the adapter. The parsed list reaches the adapter only through refresh, because the
     * similarlist field is reassigned while the adapter was built with the earlier empty list.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (getArguments() != null)
        {
            searchBundle = getArguments().getBundle("searchRange");
            similarlist = new Gson().fromJson(getArguments().getString("similarList"), new TypeToken<ArrayList<SearchQuestionResultModel>>() {
            }.getType());
            // A non-empty list hides the message; an empty list, or absent arguments in the else
            // branch below, show only the message.
            if (similarlist.size() > 0)
            {
                adapter.refresh(similarlist);
                // The same search range goes to the adapter and to each detail intent.
                adapter.setSearchRange(searchBundle);
                no_similar_tishi.setVisibility(View.GONE);
                similar_listview.setVisibility(View.VISIBLE);
            }
            else
            {
                no_similar_tishi.setVisibility(View.VISIBLE);
                similar_listview.setVisibility(View.GONE);
            }
        }
        else
        {
            no_similar_tishi.setVisibility(View.VISIBLE);
            similar_listview.setVisibility(View.GONE);
        }
    }

}
