/*
 * Backs a list of exercise books. Each row shows a cover, a title, an update time and a question
 * count, and the list may end with a tile whose id is "add". setEditStatus switches edit mode,
 * adds or removes that tile in the caller's list, and then adopts that list. onBindViewHolder
 * draws either the tile or a book, and shows the edit marker while editing. A click on a book goes
 * to the listener from setOnItemClickLitener, while a click on the tile opens
 * FavoritesEditActivity to create a book. Click and long-click handlers are attached only if their
 * listener was set before binding.
 */
package com.torlanex.android.qiujieda.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.model.ExerciseBookItemInfo;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.favorites.FavoritesEditActivity;

import java.util.List;

public class ExerciseBookRecyclerViewAdapter extends RecyclerView.Adapter<ExerciseBookRecyclerViewAdapter.ViewHolder> {

    /**
     * Backing list; setEditStatus replaces it with the list it is given, after changing that list
     * in place.
     */
    private List<ExerciseBookItemInfo> exercises;
    private Context context;
    private OnRecyclerViewItemClickLitener mOnItemClickLitener;
    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener;
    /**
     * When true, every bound row shows the cover_edit marker; it is changed only through
     * setEditStatus.
     */
    private boolean edit = false;
    /**
     * Holds the Utils.grades entry picked in the constructor rather than the int passed in, and is
     * sent to FavoritesEditActivity as the "grade" extra.
     */
    private String grade;
    private String subject;
    /**
     * Both are read once from string resources: update is put in front of each formatted date, and
     * question is the format string for the count.
     */
    private String update, question;

    public ExerciseBookRecyclerViewAdapter(Context context, int grade, String subject, List<ExerciseBookItemInfo> exercises) {

        this.context = context;
        this.exercises = exercises;
        this.subject = subject;

        // Only 2 and 3 map to their own index; any other value, for example 0, 1 or 7, falls back
        // to Utils.grades[1].
        switch (grade) {
            case 2:
                this.grade = Utils.grades[2];
                break;
            case 3:
                this.grade = Utils.grades[3];
                break;
            default:
                this.grade = Utils.grades[1];
                break;
        }

        update = context.getString(R.string.exercisebook_update);
        question = context.getString(R.string.exercisebook_id);
    }


    //define interface
    public interface OnRecyclerViewItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnRecyclerViewItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public interface OnRecyclerViewItemLongClickListener {
        void OnItemLongClick(View view, int position);
    }

    public void setOnItemLongClickLitener(OnRecyclerViewItemLongClickListener mOnItemLongClickLitener) {
        this.mOnItemLongClickListener = mOnItemLongClickLitener;
    }


    public ExerciseBookItemInfo getItem(int position) {
        return exercises.get(position);
    }

    /**
     * The add tile is limited to lists of fewer than ten entries: edit mode takes it away, and
     * leaving edit mode appends it only while fewer than ten entries exist.
     */
    public void setEditStatus(boolean status, List<ExerciseBookItemInfo> exercises) {

        this.edit = status;

        if (status) {
            // Below ten entries, the last entry is taken to be the add tile and is removed without
            // checking its id.
            if (exercises.size() < 10) {
                //编辑时，移除添加按钮
                exercises.remove(exercises.size() - 1);
            } else {
                // With ten or more entries the tile can only sit at index 9, so that entry is
                // removed only if its id is "add"; for example, ten entries ending in the tile
                // become nine books.
                if (exercises.get(9).id.equalsIgnoreCase("add")) {
                    //编辑时，移除添加按钮
                    exercises.remove(exercises.size() - 1);
                }
            }
        } else {

            // A list holding only the add tile already shows it, so nothing is appended;
            // otherwise, for example with nine books, a tile is appended to make ten.
            if (!(exercises.size() == 1 && exercises.get(0).id.equalsIgnoreCase("add"))) {
                if (exercises.size() < 10) {
                    //非编辑时，加入添加按钮
                    ExerciseBookItemInfo homeworkItemInfo = new ExerciseBookItemInfo();
                    homeworkItemInfo.name = "";
                    // Holds a drawable name rather than a cover key; onBindViewHolder never reads
                    // cover for the tile and sets that drawable directly.
                    homeworkItemInfo.cover = "btn_favorite_add_selector";
                    homeworkItemInfo.id = "add";
                    homeworkItemInfo.exercisenumber = 0;
                    homeworkItemInfo.updatetime = 0;
                    exercises.add(homeworkItemInfo);
                }
            }
        }

        // The same list object the caller passed is kept, so later changes the caller makes to it
        // show after the next notify.
        this.exercises = exercises;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.listitem_exercise_book_item_new, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // The tile is recognised by the id "add", compared case-insensitively; its texts are
        // cleared because a recycled holder may still carry a book's values.
        if (exercises.get(position).id.equalsIgnoreCase("add")) {
            viewHolder.cover.setBackgroundResource(R.drawable.btn_favorite_add_selector);
            viewHolder.title.setText("");
            viewHolder.time.setText("");
            viewHolder.nums.setText("");
            viewHolder.nums.setVisibility(View.GONE);
        } else {
            viewHolder.cover.setBackgroundResource(Utils.favoriteCoverToColor(exercises.get(position).cover));
            viewHolder.title.setText(exercises.get(position).name);
            viewHolder.time.setText(update + Utils.millisToDate5(context, exercises.get(position).updatetime));
            // exercisenumber and the constant 1 are both passed as format arguments to the
            // question string.
            viewHolder.nums.setText(String.format(question, exercises.get(position).exercisenumber, 1));
            viewHolder.nums.setVisibility(View.VISIBLE);
        }

        // The marker is set on every bind in both states, because holders are recycled between
        // rows.
        if (edit) {
            viewHolder.cover_edit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cover_edit.setVisibility(View.GONE);
        }

        //如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At click time this looks up the entry at the position captured when the row
                    // was bound, in the current list.
                    if (exercises.get(position).id.equalsIgnoreCase("add")) {
                        Intent intent = new Intent(context, FavoritesEditActivity.class);
                        // These extras tell FavoritesEditActivity to create a new book for this
                        // adapter's grade string and subject.
                        intent.putExtra("create_favorite_book", true);
                        intent.putExtra("grade", grade);
                        intent.putExtra("subject", subject);
                        context.startActivity(intent);
                    } else {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });
        }

        //如果设置了回调，则设置长按事件
        if (mOnItemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves a long press on the tile unconsumed; for a book the
                    // listener runs and the event is consumed.
                    if (exercises.get(position).id.equalsIgnoreCase("add")) {
                        return false;
                    } else {
                        mOnItemLongClickListener.OnItemLongClick(v, position);
                        return true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    /**
     * Caches the row's child views, which are looked up once in the constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout cover;
        public ImageView cover_edit;
        public TextView title;
        public TextView time;
        public TextView nums;


        public ViewHolder(View item) {
            super(item);

            cover = (RelativeLayout) item.findViewById(R.id.exercies_book_item_cover);
            cover_edit = (ImageView) item.findViewById(R.id.exercies_book_item_cover_edit);
            title = (TextView) item.findViewById(R.id.exercies_book_item_title);
            time = (TextView) item.findViewById(R.id.exercies_book_item_time);
            nums = (TextView) item.findViewById(R.id.exercies_book_item_nums);
        }
    }
}
