/*
 * Fills a list with exam question rows, each showing the item's HTML in a WebView along with a
 * script and a stylesheet read from assets once, in the constructor. A per-row boolean array
 * records whether each question's answer is shown. refresh replaces the data, recreates that array
 * with every flag false and redraws, so it has to run before the first getView. The reveal button
 * calls the page's answer_open or answer_close script and flips the flag, and getView rewrites the
 * stylesheet's display rule from that flag so a redrawn or recycled row keeps the same state.
 * Releasing a touch on the preview opens ResultDetailsActivity with the question id and the range
 * given to setSearchRange.
 */
package com.torlanex.android.qiujieda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.torlanex.android.qiujieda.view.paper.PaperListItem;

import java.util.List;

public class PaperDetailsListAdapter extends BaseAdapter {

    private Context context;
    private List<PaperListItem> paperDetails;
    private LayoutInflater inflater;
    /**
     * Passed unchanged as the searchrange extra of the details intent; it stays null until
     * setSearchRange is called.
     */
    private Bundle searchRange;
    /**
     * Script text appended after each question's HTML; the reveal button calls its answer_open and
     * answer_close functions.
     */
    private String jsString;
    /**
     * Stylesheet text that getView rewrites in place, so its display values follow the last row
     * drawn, not the asset file.
     */
    private String cssString;
    /**
     * One flag per list position, true while that question's answer is shown; it is created only
     * in refresh, so its length matches the list passed there.
     */
    private boolean watch_answer[];
    /**
     * Base URL for loadDataWithBaseURL, so relative references in the question HTML resolve
     * against the asset css folder.
     */
    private String url_css = "file:///android_asset/handwritingold/css/comp.css";

    public PaperDetailsListAdapter(Context context, List<PaperListItem> paperDetails) {
        this.context = context;
        this.paperDetails = paperDetails;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.jsString = Utils.getFromAssets(context, "handwritingold/js/picadj5.js");
        this.cssString = Utils.getFromAssets(context, "handwritingold/css/comp.css");


    }

    public void setSearchRange(Bundle searchRange) {
        this.searchRange = searchRange;
    }

    public void refresh(List<PaperListItem> paperDetails) {
        this.paperDetails = paperDetails;
        // The new array starts all false, so every answer is hidden again after a refresh.
        watch_answer = new boolean[paperDetails.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paperDetails.size();
    }

    @Override
    public PaperListItem getItem(int position) {
        return paperDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_paper_item_layout,
                    parent, false);
        }

        final TextView section_title = ((TextView) ViewHolder.get(
                convertView, R.id.listitem_paper_item_title));

        final WebView item_preview = ((WebView) ViewHolder.get(
                convertView, R.id.listitem_paper_item_preview));

        WebSettings ws = item_preview.getSettings();

        ws.setJavaScriptEnabled(true);

        final RatingBar item_ratingBar = (RatingBar) ViewHolder.get(
                convertView, R.id.listitem_paper_item_ratingBar);

        // The item's hard value sets the star rating.
        item_ratingBar.setRating(paperDetails.get(position).hard);
        final ImageView btn_watch_answer = ((ImageView) ViewHolder
                .get(convertView, R.id.listitem_paper_item_watch_answer));


        final PaperListItem item = paperDetails.get(position);
        // Only choice and blank questions, matched ignoring case, get a reveal button; a null type
        // hides it.
        if (item.type != null && (item.type.equalsIgnoreCase("choice") || item.type.equalsIgnoreCase("blank"))) {
            btn_watch_answer.setVisibility(View.VISIBLE);
        } else {
            btn_watch_answer.setVisibility(View.GONE);
        }

        // A null, empty or whitespace-only description hides the title row instead of showing
        // blank text.
        if (item.description == null || item.description.trim().equalsIgnoreCase("")) {
            section_title.setVisibility(View.GONE);
        } else {
            section_title.setText(item.description);
            section_title.setVisibility(View.VISIBLE);
        }

        // 如果不这样的话，长按上面区间的文本是可以选择的
        section_title.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the title, so none of them reaches the
                // TextView's own handling.
                return true;
            }
        });

        // Swaps each "{display:none;" for "{display:inline;", or back, to match this row's flag;
        // cssString is shared, so the result carries over to the next row, which applies its own
        // swap again.
        if (watch_answer[position]) {
            cssString = cssString.replace("{display:none;", "{display:inline;");
        } else {
            cssString = cssString.replace("{display:inline;", "{display:none;");
        }

        // The page is the question wrapped in an exer_content div, then the script and the
        // adjusted stylesheet, all in one string.
        String resultUrl = "<div class=\"exer_content\">" + item.displaystr + "</div>" + jsString + cssString;

        item_preview.loadDataWithBaseURL(url_css, resultUrl, "text/html", "utf-8", null);
        // The button image follows the flag: ycda while the answer is shown, xsda while it is
        // hidden, the same images the click handler sets.
        if (watch_answer[position]) {
            btn_watch_answer.setBackgroundResource(R.drawable.btn_daily_ycda_selector);
        } else {
            btn_watch_answer.setBackgroundResource(R.drawable.btn_daily_xsda_selector);
        }

        item_preview.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the details screen and is consumed; other actions return
                // false and go on to the WebView.
                boolean isUp = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(context, ResultDetailsActivity.class);
                    intent.putExtra("questionid", item.id);
                    intent.putExtra("searchrange", searchRange);
                    context.startActivity(intent);
                    isUp = true;
                }
                return isUp;
            }
        });

        item_preview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming every long click stops the WebView's default long-press handling.
                return true;
            }
        });

        btn_watch_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The script call changes the page at once, and the flag makes later getView calls
                // rebuild the stylesheet the same way.
                if (watch_answer[position]) {
                    item_preview.loadUrl("javascript:answer_close()");
                    btn_watch_answer.setBackgroundResource(R.drawable.btn_daily_xsda_selector);
                    watch_answer[position] = false;
                } else {
                    item_preview.loadUrl("javascript:answer_open()");
                    btn_watch_answer.setBackgroundResource(R.drawable.btn_daily_ycda_selector);
                    watch_answer[position] = true;
                }
            }
        });

        // 使 ListView 中的 view 不能获取 focus 是为了让整个 ListItem 都能响应单击事件
        ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return convertView;
    }
}
