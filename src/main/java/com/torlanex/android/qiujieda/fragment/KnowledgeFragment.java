/*
 * Shows a knowledge-point tree as an expandable list. It parses a JSON array from the "kplist"
 * argument and flattens the first entry and all its descendants, fully expanded and in pre-order,
 * into mPdfOutlinesCount. That list is handed to TreeViewAdapter. Taps then edit the flat list in
 * place, removing or inserting rows after the tapped one and notifying the adapter, so the list
 * order must always follow the tree's depth-first order.
 */
package com.torlanex.android.qiujieda.fragment;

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
import com.torlanex.android.qiujieda.component.treeview.TreeElement;
import com.torlanex.android.qiujieda.component.treeview.TreeViewAdapter;
import com.torlanex.android.qiujieda.model.KnowledgePointInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeFragment extends Fragment {

    private ListView listview;
    private TextView no_knowledge_tishi;
    /**
     * Replaced by the parsed arguments when there are any; otherwise it stays empty, which leads
     * to the empty-state view.
     */
    private List<KnowledgePointInfo> knowledgeList = new ArrayList<KnowledgePointInfo>();
    /**
     * Flat rows the adapter displays; the row order and each row's level together encode the tree.
     */
    private ArrayList<TreeElement> mPdfOutlinesCount = new ArrayList<TreeElement>();
    private TreeViewAdapter treeViewAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_knowledgepoint, container, false);

        listview = (ListView) view.findViewById(R.id.fragmetn_knowledge_point_listview);
        no_knowledge_tishi = (TextView) view.findViewById(R.id.fragment_knowledge_none);

        if(getArguments() != null) {
            knowledgeList = new Gson().fromJson(getArguments().getString("kplist"), new TypeToken<ArrayList<KnowledgePointInfo>>() {}.getType());
        }

        // Null data, as Gson returns for a missing string, or an empty list shows the hint text
        // and hides the list.
        if (knowledgeList != null && knowledgeList.size() > 0) {
            initialData();
            treeViewAdapter = new TreeViewAdapter(getActivity(), R.layout.listitem_treeview_layout, mPdfOutlinesCount);
            listview.setAdapter(treeViewAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mPdfOutlinesCount.get(position).isMhasChild()) {
                        if (mPdfOutlinesCount.get(position).isExpanded()) {
                            mPdfOutlinesCount.get(position).setExpanded(false);
                            TreeElement element = mPdfOutlinesCount.get(position);

                            // 收起：移除其后所有层级更深的节点
                            ArrayList<TreeElement> temp = new ArrayList<TreeElement>();
                            // A node's visible descendants are exactly the contiguous following
                            // rows with a deeper level. For rows A(0), B(1), C(2), D(1),
                            // collapsing B removes only C and stops at D.
                            int i = position + 1;
                            while (i < mPdfOutlinesCount.size() && element.getLevel() < mPdfOutlinesCount.get(i).getLevel()) {
                                temp.add(mPdfOutlinesCount.get(i));
                                i++;
                            }
                            mPdfOutlinesCount.removeAll(temp);
                            treeViewAdapter.notifyDataSetChanged();
                        } else {
                            TreeElement obj = mPdfOutlinesCount.get(position);

                            // Only direct children are inserted, each reset to collapsed at level
                            // + 1, so grandchildren stay hidden until their own parent is tapped.
                            obj.setExpanded(true);

                            int level = obj.getLevel();

                            int nextLevel = level + 1;

                            int insertAt = position + 1;
                            for (TreeElement e : obj.getChildList()) {
                                e.setLevel(nextLevel);
                                e.setExpanded(false);
                                mPdfOutlinesCount.add(insertAt++, e);
                            }
                            treeViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            no_knowledge_tishi.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        StatService.onPageStart(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        StatService.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    /**
     * Only the first top-level entry becomes the root row; its whole subtree is added expanded
     * beneath it.
     */
    private void initialData() {
        mPdfOutlinesCount.clear();
        TreeElement e1 = new TreeElement("" + knowledgeList.get(0).id, knowledgeList.get(0).title);
        e1.setLevel(0);
        e1.setExpanded(true);
        mPdfOutlinesCount.add(e1);
        addElements(e1, knowledgeList.get(0).subkplist);
    }

    /**
     * The recursion appends each node right after its parent's earlier rows, which gives
     * pre-order. It also links the node into the parent's child list, which expansion reads later.
     */
    private void addElements(TreeElement parent, List<KnowledgePointInfo> knowledgeList){
        for (int i = 0; i < knowledgeList.size(); i++) {
            TreeElement node = new TreeElement("" + knowledgeList.get(i).id, knowledgeList.get(i).title);
            node.setLevel(parent.getLevel() + 1);
            node.setExpanded(true);
            parent.addChild(node);
            mPdfOutlinesCount.add(node);

            if(knowledgeList.get(i).subkplist.size() > 0){
                addElements(node, knowledgeList.get(i).subkplist);
            }
        }
    }
}
