/*
 * Lists related items that are passed in as a JSON string argument. Types 1 and 3 are
 * section-header rows; types 2 and 4 are entries that open a paper or article screen when tapped.
 * If no items arrive, the list is hidden and an empty-state text is shown. onResume and onPause
 * report page start and end to two analytics SDKs under the class's simple name.
 */
package com.torlanex.android.qiujieda.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.RelatedModel;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.daily.ArticleDetailsActivity;
import com.torlanex.android.qiujieda.view.paper.PaperDetailsActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RelateFragment extends Fragment {
    private RelateUrlAdapter adapter;
    /**
     * Starts as an empty list so the size check works when there are no arguments. It may be
     * replaced by the parsed list or by null.
     */
    private List<RelatedModel> relatedlist = new ArrayList<RelatedModel>();
    private TextView no_relate_tishi;
    /**
     * Kept from onCreateView so the adapter can inflate rows later.
     */
    private LayoutInflater inflater;
    private ListView listview;
    /**
     * Search-range bundle taken from the arguments and forwarded unchanged to
     * PaperDetailsActivity.
     */
    private Bundle searchBundle;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.fragment_relate, container, false);
        listview = (ListView) v.findViewById(R.id.fragmetn_relate_listview);
        no_relate_tishi = (TextView)v.findViewById(R.id.fragment_relate_none);

        if(getArguments() != null) {
            searchBundle = getArguments().getBundle("searchRange");
            // If "relateList" is absent, Gson returns null for a null string. The check below
            // treats that the same as an empty list.
            relatedlist = new Gson().fromJson(getArguments().getString("relateList"), new TypeToken<ArrayList<RelatedModel>>(){}.getType());
        }
        if (relatedlist != null && relatedlist.size() > 0 ) {
            listview.setDivider(null);
            adapter = new RelateUrlAdapter(relatedlist);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The list has no header views, so the position i indexes relatedlist
                    // directly. Taps on header rows (type 1 or 3) do nothing.
                    if (relatedlist.get(i).type == 2 || relatedlist.get(i).type == 4) {
                        Intent intent = new Intent();
                        if (relatedlist.get(i).type == 2) {
                            // Type 2 puts its msg in as "id" for a paper, while type 4 below puts
                            // msg in as "url" for an article and marks it with from_relate.
                            intent.putExtra("id", relatedlist.get(i).msg);
                            intent.putExtra("searchrange", searchBundle);
                            intent.setClass(getActivity(), PaperDetailsActivity.class);
                        } else if (relatedlist.get(i).type == 4) {
                            intent.setClass(getActivity(), ArticleDetailsActivity.class);
                            intent.putExtra("url", relatedlist.get(i).msg);
                            intent.putExtra("from_relate", true);
                        }
                        startActivity(intent);
                    }

                }
            });
        }else {
            listview.setVisibility(View.GONE);
            no_relate_tishi.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the class's simple name, and it must match the one passed to the
        // onPageEnd calls in onPause so the two SDKs pair the start and end.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        StatService.onPageStart(getActivity(), this.getClass().getSimpleName());
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        StatService.onPageEnd(getActivity(), this.getClass().getSimpleName());
    }
    /**
     * Adapter over the same list object the fragment holds, so its positions match those used by
     * the click handler.
     */
    class RelateUrlAdapter extends BaseAdapter {
        private List<RelatedModel> relatedlist;
        public RelateUrlAdapter(List<RelatedModel> relatedlist) {
            this.relatedlist = relatedlist;

        }
        @Override
        public int getCount() {
            return relatedlist.size();
        }

        @Override
        public Object getItem(int i) {
            return relatedlist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the row id.
            return i;
        }

        /**
         * Rows are recycled through convertView and looked up with ViewHolder.get, so every type
         * branch sets the spacer visibility, the icon, the text and the text style, rather than
         * leaving a previous row's settings in place.
         */
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_relateurl_layout, viewGroup, false);
            }
            ImageView item_icon = (ImageView) ViewHolder.get(convertView, R.id.related_item_icon);
            TextView item_text = (TextView) ViewHolder.get(convertView, R.id.related_item_text);
            View blank = ViewHolder.get(convertView, R.id.related_blank);

            // Type 1 is a header: it has no spacer, a fixed icon, a fixed title string and large
            // text.
            if (relatedlist.get(i).type == 1) {
                blank.setVisibility(View.GONE);
                item_icon.setImageResource(R.drawable.detailed_xgtj1_19x19);
                item_text.setText(R.string.relate_fragment_simpaper_title);
                item_text.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
            }
            // Types 2 and 4 are entries: they show the spacer and the item's own title in medium
            // text.
            if (relatedlist.get(i).type == 2 || relatedlist.get(i).type == 4) {
                blank.setVisibility(View.VISIBLE);
                item_icon.setImageResource(R.drawable.detailed_zsd4_5x1);
                item_text.setText(relatedlist.get(i).title);
                item_text.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            }
            // Type 3 is the second header: it has no spacer, a different fixed icon and title, and
            // large text.
            if (relatedlist.get(i).type == 3) {
                blank.setVisibility(View.GONE);
                item_icon.setImageResource(R.drawable.detailed_xgtj2_19x19);
                item_text.setText(R.string.relate_fragment_relate_title);
                item_text.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
            }

            return convertView;
        }
    }
}
