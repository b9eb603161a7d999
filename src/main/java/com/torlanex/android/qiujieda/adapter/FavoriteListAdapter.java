/*
 * Fills a list of favourited exercises in one book and wires up each row's delete and move
 * buttons. Each entry's exer JSON is parsed with Gson according to exertype. "problem" entries
 * show an image loaded by ImageLoader, and all others are rendered as HTML in a WebView with asset
 * script and style appended; tapping that WebView opens ResultDetailsActivity. Delete opens a
 * DeleteFavoriteDialogFragment with the token, book id, exercise id and type. Move posts a Volley
 * request that lists books for the exercise and, when the result is 0, passes them to
 * FavoriteDialogListener.showDialog. The Bundle from setSearchRange supplies subject and grade to
 * both paths, so it must be set before a row is tapped or moved.
 */
package com.torlanex.android.qiujieda.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.DeleteFavoriteDialogFragment;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.ExerciseItemInfo;
import com.torlanex.android.qiujieda.model.JsonExerciseBookForAddExercise;
import com.torlanex.android.qiujieda.model.ProblemItem;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.torlanex.android.qiujieda.view.home.ResultDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public class FavoriteListAdapter extends BaseAdapter {

    private Context context;
    private FragmentManager manager;
    private LayoutInflater inflater;
    /**
     * jsString and cssString are read from assets once in the constructor and appended to every
     * rendered exercise.
     */
    private String usertoken, bookid,jsString,cssString;
    private DeleteFavoriteDialogFragment deleteDialog;
    private List<ExerciseItemInfo> resultList;
    private Gson gson = new Gson();
    /**
     * Receives the books returned for a move; this is the only way a move result leaves the
     * adapter.
     */
    private FavoriteDialogListener favoriteDialogListener;

    /**
     * Base URL for loadDataWithBaseURL, so relative references inside the HTML resolve against
     * this asset path.
     */
    private String url_css = "file:///android_asset/handwritingold/css/comp.css";
    /**
     * Search range from setSearchRange. It is read for "subject" (a String) and "grade" (an int
     * index into Utils.grades), and is forwarded whole as the "searchrange" extra.
     */
    private Bundle bundle;

    public FavoriteListAdapter(Context context,
                               FragmentManager manager,
                               String usertoken, String bookid,
                               List<ExerciseItemInfo> resultList,
                               FavoriteDialogListener favoriteDialogListener) {
        this.context = context;
        this.manager = manager;
        this.usertoken = usertoken;
        this.bookid = bookid;
        this.resultList = resultList;
        this.favoriteDialogListener = favoriteDialogListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        jsString = Utils.getFromAssets(context, "handwritingold/js/picadj5.js");
        cssString = Utils.getFromAssets(context, "handwritingold/css/comp.css");
    }

    public void setSearchRange(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Swaps in the new list wholesale and redraws; nothing is merged with the old list.
     */
    public void refresh(List<ExerciseItemInfo> resultList) {
        this.resultList = resultList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public ExerciseItemInfo getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list is refreshed.
        return position;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is given; child views are then fetched
        // through ViewHolder.get on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_favorite_item_layout,
                    parent, false);
        }

        LinearLayout mainLayout = ViewHolder.get(convertView, R.id.listitem_favorite_item_question_layout);
        mainLayout.setVisibility(View.VISIBLE);
        WebView webView = ViewHolder.get(convertView, R.id.listitem_favorite_item_web_preview);
        // JavaScript is enabled because each exercise's HTML carries the picadj5.js asset script.
        webView.getSettings().setJavaScriptEnabled(true);
        ImageView imgView = ViewHolder.get(convertView, R.id.listitem_favorite_item_my_preview);
        RatingBar difficulte = ViewHolder.get(convertView, R.id.listitem_favorite_item_ratingBar);
        ImageView btn_delete = ViewHolder.get(convertView, R.id.listitem_favorite_item_delete);
        ImageView btn_move = ViewHolder.get(convertView, R.id.listitem_favorite_item_move);

        final String id = resultList.get(position).exerid;
        final String exertype = resultList.get(position).exertype;
        // The type check is case-insensitive, and any value other than "problem" is treated as an
        // HTML exercise.
        if (exertype.equalsIgnoreCase("problem")) {
            // exer is turned into a string and parsed again as a ProblemItem; only contentimageurl
            // and hard are used.
            ProblemItem resultInfo = gson.fromJson(resultList.get(position).exer.toString(),
                    new TypeToken<ProblemItem>() {
                    }.getType());
            ImageLoader.getInstance().displayImage(resultInfo.contentimageurl, imgView);
            difficulte.setRating(resultInfo.hard);
            // Both visibilities are set in each branch, because a recycled row may have shown the
            // other kind.
            webView.setVisibility(View.GONE);
            imgView.setVisibility(View.VISIBLE);
        } else {
            ExerciseModel resultInfo = gson.fromJson(resultList.get(position).exer.toString(),
                    new TypeToken<ExerciseModel>() {
                    }.getType());
            // The exercise's displaystr is wrapped in an exer_content div, and the script text and
            // stylesheet text follow it in the same document.
            String resultUrl = "<div class=\"exer_content\">" + resultInfo.displaystr + "</div>" + jsString + cssString;
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.loadDataWithBaseURL(url_css, resultUrl, "text/html", "utf-8", null);
            difficulte.setRating(resultInfo.hard);
            webView.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.GONE);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On ACTION_UP over this WebView, the details screen opens with the exercise
                    // id and the search range, and the event is consumed; other actions return
                    // false, so the WebView still receives them.
                    if (v.getId() == R.id.listitem_favorite_item_web_preview) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Intent intent = new Intent(context, ResultDetailsActivity.class);
                            intent.putExtra("questionid", id);
                            intent.putExtra("searchrange", bundle);
                            context.startActivity(intent);
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Consuming every long press keeps the WebView's own long-press handling from running.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webView.setFocusable(false);
        }

        //删除
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click, and its arguments identify which favourite
                // to remove from this book.
                deleteDialog = new DeleteFavoriteDialogFragment();
                Bundle deleteBundle = new Bundle();
                deleteBundle.putString("usertoken", usertoken);
                deleteBundle.putString("bookid", bookid);
                deleteBundle.putString("exerid", id);
                deleteBundle.putString("type", exertype);
                deleteDialog.setArguments(deleteBundle);
                deleteDialog.show(manager, "delete favorite from book");
            }
        });

        //移动
        btn_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and type captured for this row are sent so the server can list books for
                // this exercise.
                requestFavoriteBooks(id, exertype);
            }
        });

        return convertView;
    }

    //请求收藏的书籍
    private void requestFavoriteBooks(final String questionId, final String type) {
        // The JSON body argument is null and getBody is overridden instead, so the posted body is
        // the Gson form of RequestFavoriteBooksInfo encoded as UTF-8.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                "http://appapi.example:8080/userservice/api/exercisebook/listexercisebooksbyexercise.json",
                null, responseListener(questionId, type), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                RequestFavoriteBooksInfo requestInfo = new RequestFavoriteBooksInfo();
                requestInfo.usertoken = usertoken;
                requestInfo.id = questionId;
                requestInfo.type = type;
                // The bundle is read here, when Volley asks for the body, not when the request is
                // built.
                requestInfo.subject = bundle.getString("subject");
                // The stored int grade is used as an index; for example, grade 2 sends
                // Utils.grades[2].
                requestInfo.grade = Utils.grades[bundle.getInt("grade")];
                String jsonString = gson.toJson(requestInfo);
                // UTF-8 is always supported on Java platforms, so the catch leaves the body null
                // only in theory.
                byte[] requestBody = null;
                try {
                    requestBody = jsonString.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return requestBody;
            }
        };
        executeRequest(jsonRequest);
    }

    private Response.Listener<JSONObject> responseListener(final String questionId, final String type) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                ResponseFavoriteBooksInfo resultInfo = gson.fromJson(response.toString(),
                        new TypeToken<ResponseFavoriteBooksInfo>() {
                        }.getType());
                // A result of 0 is the only success value. The dialog then opens with this
                // adapter's book id and token, the returned books, the exercise id and type, and
                // the grade and subject taken from the bundle again.
                if (resultInfo.result == 0) {
                    favoriteDialogListener.showDialog(true, bookid, usertoken, resultInfo.payload, questionId, type,
                            Utils.grades[bundle.getInt("grade")], bundle.getString("subject"));
                } else {
                    // Any other result shows the server's message text as a toast.
                    Utils.showToast(context, resultInfo.message);
                }
            }
        };
    }

    protected void executeRequest(Request<?> request) {
        // All network calls from this adapter are queued through this one method.
        RequestManager.addToRequestQueue(request, FavoriteListAdapter.this);
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(context, VolleyErrorHelper.getMessage(error, context));
                // Besides the toast, an EventVolleyResponse with code 8989 is posted on the
                // default EventBus so subscribers can react to the failure.
                EventBus.getDefault().post(new EventVolleyResponse(8989));
            }
        };
    }

    /**
     * Gson fills these by field name from the exer JSON of non-problem entries; hard becomes the
     * RatingBar value and displaystr becomes the HTML body.
     */
    class ExerciseModel {
        String id;
        String webid;
        byte hard;
        String displaystr;
    }

    /**
     * Field names become the JSON keys of the move request body; grade holds the Utils.grades
     * string, not the int.
     */
    class RequestFavoriteBooksInfo {
        String usertoken;
        String id;
        String type;
        String subject;
        String grade;
    }

    /**
     * Shape of the move response: result 0 means success, message is shown otherwise, and payload
     * lists the books.
     */
    class ResponseFavoriteBooksInfo {
        int result;
        String message;
        List<JsonExerciseBookForAddExercise> payload;
    }

    /**
     * Receives the move result; from this adapter, open is always true.
     */
    public interface FavoriteDialogListener {
        void showDialog(boolean open, String bookid, String usertoken, List<JsonExerciseBookForAddExercise> models,
                        String questionId, String type, String grade, String subject);
    }
}
