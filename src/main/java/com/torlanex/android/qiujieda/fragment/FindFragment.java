/*
 * Builds two fixed grids and turns each tap into an Activity launch. The position picks the target
 * screen and is always passed along as the extra "getposition", so targets shared by several cells
 * can tell them apart. On every resume, the application's red-point answer is handed to the host
 * activity.
 */
package com.torlanex.android.qiujieda.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.FindFragmentGridViewAdapter;
import com.torlanex.android.qiujieda.adapter.FindFragmentGridViewPaperAdapter;
import com.torlanex.android.qiujieda.component.ExpandableHeightGridView;
import com.torlanex.android.qiujieda.view.daily.DailyArticlesActivity;
import com.torlanex.android.qiujieda.view.daily.DailyTopAndFavoriteActivity;
import com.torlanex.android.qiujieda.view.paper.PaperGeneralAndSchoolActivity;
import com.torlanex.android.qiujieda.view.paper.PaperSearchActivity;
import com.torlanex.android.qiujieda.view.paper.PaperTopAndLatestActivity;

/**
 * The Find tab: the daily articles grid (0 top, 1-4 categories, 5 favourites, 6 recommended) and
 * the papers grid (0 latest, 1 top, 2 general, 3 school, 4 contest, 5 search).
 */
public class FindFragment extends VolleyBaseFragment {

    /**
     * The fragment only calls this listener and never keeps the answer itself.
     */
    public interface FindIconChangeListener {
        void findIconShowRedPoint(boolean showRedPoint);
    }

    private FindIconChangeListener iconChangeListener;

    public FindFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is optional: an activity that does not implement the interface leaves the
        // listener null and gets no red-point updates.
        if (activity instanceof FindIconChangeListener) {
            iconChangeListener = (FindIconChangeListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_find, container, false);

        ExpandableHeightGridView dailyGrid = (ExpandableHeightGridView) v.findViewById(R.id.find_daily_gridview);
        // Expanded so the grid takes the full height of its rows inside a scrolling layout.
        dailyGrid.setExpanded(true);
        dailyGrid.setAdapter(new FindFragmentGridViewAdapter(activity));
        dailyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Positions 0 and 5 share one screen and are told apart by the position; 1 to 4
                // and 6 go to the article list, and 6 also sets "recommend".
                if (position == 0 || position == 5) {
                    intent = new Intent(activity, DailyTopAndFavoriteActivity.class);
                } else {
                    intent = new Intent(activity, DailyArticlesActivity.class);
                    if (position == 6) {
                        intent.putExtra("recommend", true);
                    }
                }
                intent.putExtra("getposition", position);
                startActivity(intent);
            }
        });

        ExpandableHeightGridView paperGrid = (ExpandableHeightGridView) v.findViewById(R.id.find_paper_gridview);
        paperGrid.setExpanded(true);
        paperGrid.setAdapter(new FindFragmentGridViewPaperAdapter(activity));
        paperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Positions 0 and 1 share one screen and 5 has its own. Any other position,
                // including one added to the grid later, goes to the general-and-school screen.
                if (position == 0 || position == 1) {
                    intent = new Intent(activity, PaperTopAndLatestActivity.class);
                } else if (position == 5) {
                    intent = new Intent(activity, PaperSearchActivity.class);
                } else {
                    intent = new Intent(activity, PaperGeneralAndSchoolActivity.class);
                }
                intent.putExtra("getposition", position);
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (iconChangeListener != null) {
            // Read again on each resume so the dot reflects changes made while other screens were
            // open.
            iconChangeListener.findIconShowRedPoint(application.findShouldShowRedPoint());
        }
    }

    /**
     * These overrides are left empty; nothing in this fragment issues a request.
     */
    @Override
    public void beforeLogin() {
    }

    @Override
    public void response(String str, int requestCode) {
    }

    @Override
    public void repeatRequest(int requestCode2) {
    }
}
