/*
 * Supplies grid cells from the paper title, description and drawable resource arrays, each cell
 * showing an icon, a title and a description. The arrays are copied once in the constructor into
 * parallel arrays indexed by position, and getView binds cell i to the i-th element of each. Cells
 * are reused through a ViewHolder kept in the view's tag, and the first two cells also hide their
 * divider line.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;

public class FindFragmentGridViewPaperAdapter extends BaseAdapter {

    private Context context;
    private String[] titlearray;
    private String[] directionarray;
    private Drawable[] drawablearray;

    public FindFragmentGridViewPaperAdapter(Context context) {
        this.context = context;

        TypedArray titles = context.getResources().obtainTypedArray(R.array.findfragment_paper_title);
        titlearray = new String[titles.length()];
        for (int i = 0; i < titlearray.length; i++) {
            titlearray[i] = titles.getString(i);
        }

        // Descriptions and drawables are indexed by the same position as titles, and getCount uses
        // the title count, so these arrays must be at least as long.
        TypedArray directions = context.getResources().obtainTypedArray(R.array.findfragment_paper_direction);
        directionarray = new String[directions.length()];
        for (int i = 0; i < directionarray.length; i++) {
            directionarray[i] = directions.getString(i);
        }

        TypedArray drawables = context.getResources().obtainTypedArray(R.array.find_paper);
        drawablearray = new Drawable[drawables.length()];
        for (int i = 0; i < drawablearray.length; i++) {
            drawablearray[i] = drawables.getDrawable(i);
        }
    }

    @Override
    public int getCount() {
        return titlearray.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the title string for the position rather than a model object.
        return titlearray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new cell looks up its four child views once, including the divider line, and stores
        // them in its tag; a recycled cell reads them back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_find_gridview_item, parent, false);

            viewHolder.imageView_find_icon=(ImageView)convertView.findViewById(R.id.imageView_find_icon);
            viewHolder.textView_find_title=(TextView)convertView.findViewById(R.id.textView_find_title);
            viewHolder.textView_find_direction=(TextView)convertView.findViewById(R.id.textView_find_describe);
            viewHolder.textView_find_line=(TextView)convertView.findViewById(R.id.textView_find_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only positions 0 and 1 get the divider hidden; for every other position this call is
        // skipped.
        if(position == 0 || position ==1){
            viewHolder.textView_find_line.setVisibility(View.GONE);
        }
        // Title, description and icon are set on every call, because a recycled cell still shows
        // another position's content.
        viewHolder.textView_find_title.setText(titlearray[position]);
        viewHolder.textView_find_direction.setText(directionarray[position]);
        viewHolder.imageView_find_icon.setImageDrawable(drawablearray[position]);

        return convertView;
    }

    /**
     * Cache of one cell's child views, stored in the cell's tag.
     */
    class ViewHolder {
        private ImageView imageView_find_icon;
        private TextView textView_find_title;
        private TextView textView_find_direction;
        private TextView textView_find_line;
    }
}
