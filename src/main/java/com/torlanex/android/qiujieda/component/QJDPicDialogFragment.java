/*
 * Shows a grid of fourteen bundled avatar images inside a styled dialog and reports the tapped one
 * through EventBus before closing. build fills a list of one-key maps with drawable resource ids
 * and hands it to a SimpleAdapter for the grid. The click listener then reads the id back from
 * that same list by position.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.event.EventQJDAvatarSelect;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QJDPicDialogFragment extends SimpleDialogFragment {
    private List<HashMap<String, Object>> data;

    @Override
    @SuppressLint("InflateParams")
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.select_avatar);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_qjd_pic, null);
        GridView gridview = (GridView) view.findViewById(R.id.qjd_img_gridview);

        // 构造数据结构,绑定GridView
        data = new ArrayList<HashMap<String, Object>>();
        int id;
        for (int i = 1; i <= 14; i++) {
            // Looks the drawable up by name in the app package, so i = 3 resolves tx_3_80x80;
            // getIdentifier returns 0 when no such resource exists, and that 0 is stored as is.
            id = getResources().getIdentifier("tx_" + i + "_80x80", "drawable", "com.torlanex.android.qiujieda");
            HashMap<String, Object> object = new HashMap<String, Object>();
            object.put("image", id);
            data.add(object);
        }
        // Binds the single "image" key of each row to the item_qjd_pic view of the cell layout;
        // SimpleAdapter treats an Integer value bound to an image view as a resource id.
        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(),
                data,
                R.layout.griditem_select_qjd_pic,
                new String[]{"image"},
                new int[]{R.id.item_qjd_pic});
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subscribers receive the drawable resource id itself, not the grid position.
                EventBus.getDefault().post(new EventQJDAvatarSelect((Integer) data.get(position).get("image")));
                dismiss();
            }
        });

        builder.setView(view);
        return builder;
    }
}
