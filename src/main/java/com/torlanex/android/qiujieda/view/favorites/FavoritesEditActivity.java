/*
 * Creates a new favorites book or edits an existing one: its name, one of 15 covers, and deletion.
 * onCreate reads intent extras to pick the mode. Create mode keeps grade and subject and hides
 * delete. Edit mode prefills id, cover and name. It then builds the cover grid, whose shared
 * select array and the cover key always point at the same cover. Save checks the trimmed name and
 * posts a JSON request through Volley. A successful create can chain a request that adds an
 * exercise to the new book. Any request failure goes through errorListener, which posts an
 * EventVolleyResponse over EventBus to re-enable the buttons and close the dialogs.
 */
package com.torlanex.android.qiujieda.view.favorites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.qiujieda.QiuJieDaApp;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.DeleteOptDialogFragment;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventAddToFavoriteBook;
import com.torlanex.android.qiujieda.event.EventDeleteFavoriteBook;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.model.NetResultInfo;
import com.torlanex.android.qiujieda.net.RequestManager;
import com.torlanex.android.qiujieda.net.VolleyErrorHelper;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.utils.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改/保存/删除收藏夹
 */
public class FavoritesEditActivity extends FragmentActivity implements View.OnClickListener{

    private Button edit_save, edit_cancel, edit_delete;
    private EditText input_name;
    private ImageView delete_input;
    private GridView gridView;
    /**
     * Zero-based index of the cover marked when the screen opens. It stays 0, the first cover, in
     * create mode or when the passed cover key matches none of the 15.
     */
    private int cover_select_num = 0;
    /**
     * cover is the key sent to the server, shaped favorite_cover1_N_81x94 with N from 1 to 15, and
     * starts at the first cover. grade and subject are read only in create mode; id and name only
     * in edit mode.
     */
    private String name,
                   cover = "favorite_cover1_1_81x94",
                   id,
                   grade,
                   subject ,
                   exerid,
                   exertype;
    private Context activity;
    private QiuJieDaApp application;
    private LoadingDialogFragment loadingdialog;
    /**
     * createBook selects create or edit mode. move means the exercise leaves currentBookId.
     * createBook_and_favoriteexer chains addToFavoriteBook after a successful create.
     */
    private boolean createBook = true, move = false, createBook_and_favoriteexer = false;
    private List<Integer> data;
    private CoverAdapter adapter;
    /**
     * One flag per cover with exactly one set. The adapter holds the same array, so click changes
     * made here are what it draws.
     */
    private boolean[] select;
    /**
     * Kept in a field so both event handlers below can dismiss the delete dialog if it is showing.
     */
    private DeleteOptDialogFragment delete;
    private String currentBookId;

    /**
     * Handles the type 8989 event that errorListener posts. It undoes the double-submit guard by
     * making save and delete clickable again, and closes any loading or delete dialog still
     * attached. Other response types are ignored.
     */
    public void onEventMainThread(EventVolleyResponse event) {
        switch (event.getResponseType()) {
            case 8989:
                edit_save.setClickable(true);
                edit_delete.setClickable(true);

                if (loadingdialog != null && loadingdialog.isAdded()) {
                    loadingdialog.dismiss();
                }

                if(delete != null && delete.isAdded()){
                    delete.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * On a delete event, the delete dialog is dismissed if attached and the activity finishes.
     */
    public void onEventMainThread(EventDeleteFavoriteBook event){
        if(delete != null && delete.isAdded()){
            delete.dismiss();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so the onEventMainThread handlers receive events for the whole life of
        // the screen; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        //设置Theme
        //设置皮肤样式  目前只有浅色  暂时不需要判断
        setTheme(R.style.FavoritesEditLightTheme);
        setContentView(R.layout.activity_favorites_edit);
        activity = this;
        application = (QiuJieDaApp) getApplication();
        loadingdialog = new LoadingDialogFragment();

        //Find  Control's
        input_name = (EditText) findViewById(R.id.favorite_edit_input_name);
        delete_input = (ImageView) findViewById(R.id.favorite_edit_delete_input);
        edit_save = (Button) findViewById(R.id.favorite_edit_save);
        edit_cancel = (Button) findViewById(R.id.favorite_edit_cancel);
        edit_delete = (Button) findViewById(R.id.favorite_edit_delete);
        // The Done key only hides the soft keyboard and consumes the action by returning true;
        // other actions return false and get default handling.
        input_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handleFlag = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 先隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handleFlag = true;
                }

                return handleFlag;
            }
        });

        Intent intent = getIntent();
        // Create mode is the default when the extra is absent; the chaining flag defaults to off.
        createBook = intent.getBooleanExtra("create_favorite_book", true);
        createBook_and_favoriteexer = intent.getBooleanExtra("create_and_favorite", false);

        exerid = intent.getStringExtra("exerid");
        exertype = intent.getStringExtra("exer_type");
        move = intent.getBooleanExtra("move", false);
        // The source book id is read only when moving; after a successful add it travels in
        // EventAddToFavoriteBook.
        if(move){
            currentBookId = intent.getStringExtra("bookid");
        }

        //如果是修改收藏夹需要的数据
        if (!createBook) {
            id = intent.getStringExtra("id");
            // Edit mode replaces the default cover with the passed key and prefills the name with
            // the caret at its end. The name extra must be present because its length is read.
            cover = intent.getStringExtra("cover");
            name = intent.getStringExtra("name");
            input_name.setText(name);
            input_name.setSelection(name.length());

        } else {
            grade = intent.getStringExtra("grade");
            subject = intent.getStringExtra("subject");
        }



        //OnClick's
        delete_input.setOnClickListener(this);
        edit_save.setOnClickListener(this);
        edit_cancel.setOnClickListener(this);
        edit_delete.setOnClickListener(this);

        //Views visiable settings
        if (createBook) {
            edit_delete.setVisibility(View.GONE);
            edit_save.setText(R.string.save);
        } else {
            edit_delete.setVisibility(View.VISIBLE);
            edit_save.setText(R.string.favorite_save_edit);
        }

        //GridView
        gridView = (GridView) findViewById(R.id.favorite_cover_gridview);
        data = new ArrayList<Integer>();
        // Collects the 15 drawable ids from Utils.coverColors in order, so grid position p shows
        // cover N = p+1. In edit mode the same loop finds the matching key, ignoring case. For
        // example, favorite_cover1_4_81x94 gives cover_select_num 3.
        for(int i = 1; i<=15; i++){
            int resId = Utils.coverColors[i-1];
            data.add(resId);
            if(!createBook){
                if(cover.equalsIgnoreCase("favorite_cover1_"+i+"_81x94")){
                    cover_select_num = i-1;
                }
            }
        }


        // Java already zero-fills a new boolean array; the loop clears it again, then only the
        // starting cover is marked.
        select = new boolean[data.size()];
        for(int i = 0; i<data.size(); i++){
            select[i] = false;
        }
        select[cover_select_num] = true;

        adapter = new CoverAdapter(activity, data, select);
        gridView.setAdapter(adapter);
        // A tap clears every flag, marks the tapped cell and redraws the grid. It then rebuilds
        // the key from position+1, so position 0 gives favorite_cover1_1_81x94.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(int i = 0; i<data.size(); i++){
                    select[i] = false;
                }
                select[position] = true;
                adapter.refresh(select);

                cover = "favorite_cover1_"+(position+1)+"_81x94";
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        //MobclickAgent
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(activity);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //MobclickAgent
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(activity);
        StatService.onPause(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Matches the register call in onCreate so this activity stops receiving events once
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite_edit_delete_input:
                input_name.setText("");
                break;

            case R.id.favorite_edit_cancel:
                finish();
                break;

            case R.id.favorite_edit_save:
                // A trimmed name over 10 characters gets the length toast. An empty trimmed name
                // gets the input toast. Otherwise the create or edit request runs, depending on
                // the mode. For example, "  abc  " trims to 3 characters and is sent as "abc".
                if (input_name.getText().toString().trim().length() <= 10) {
                    if(createBook){
                        if (input_name.getText().toString().trim().equalsIgnoreCase("")||input_name.getText().
                                toString().trim()=="") {
                            Utils.showToast(activity, R.string.favorite_edit_input_length);
                        } else {
                            //创建新收藏夹 请求后台
                            createFavoriteBook();
                        }
                    }else{
                        if (input_name.getText().toString().trim().equalsIgnoreCase("")||input_name.getText().
                                toString().trim()=="") {
                            Utils.showToast(activity, R.string.favorite_edit_input_length);
                        } else {
                            //修改收藏夹 请求后台
                            saveFavoriteBook();
                        }
                    }
                }else{
                    Utils.showToast(activity, R.string.toast_favoriteseditactivity_save);
                }
                break;
            case R.id.favorite_edit_delete:
                //删除当前收藏夹
                delete = new DeleteOptDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("bookName", name);
                bundle.putString("usertoken", application.getUserToken());
                bundle.putString("id", id);
                delete.setArguments(bundle);
                delete.show(getSupportFragmentManager(), "delete favorite dialog");

                break;
        }
    }

    /**
     * Draws each cover drawable with a selection overlay that shows only where the select flag is
     * true.
     */
    class CoverAdapter extends BaseAdapter{

        private List<Integer> data;
        private boolean[] select;
        private LayoutInflater inflater;

        public CoverAdapter(Context context, List<Integer> data, boolean[] select){
            this.data = data;
            this.select = select;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Stores the flags and calls notifyDataSetChanged so the visible cells rebind and show the
         * new selection.
         */
        public void refresh(boolean[] select){
            this.select = select;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Integer getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so a reused view may still show the previous cover and overlay
            // until both are set below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.griditem_select_favorite_cover,
                        parent, false);
            }

            ImageView cover = ViewHolder.get(convertView, R.id.item_favorite_cover);
            ImageView cover_select = ViewHolder.get(convertView, R.id.item_favorite_cover_select);

            cover.setImageResource(data.get(position));

            if(select[cover_select_num]){
                cover_select.setVisibility(View.VISIBLE);
            }

            // Visibility is set in both branches because a recycled cell may carry a stale
            // overlay; the result depends only on select[position].
            if(select[position]){
                cover_select.setVisibility(View.VISIBLE);
            }else{
                cover_select.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * 修改收藏夹请求接口
     */

    private void saveFavoriteBook(){
        //防止重复提交（防止双击）
        edit_save.setClickable(false);
        loadingdialog.show(getSupportFragmentManager(), "save favorite book");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://appapi.example:8080/qjduserservicev1/api/exercisebook/editexercisebook.json", null,
                saveResponseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                SaveRequestInfo requestObj = new SaveRequestInfo();
                requestObj.usertoken = application.getUserToken();
                requestObj.id = id;
                requestObj.name = input_name.getText().toString().trim();
                requestObj.cover = cover;
                String jsonString = gson.toJson(requestObj);
                try {
                    return jsonString == null ? null : jsonString.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        executeRequest(request);
    }

    /**
     * Gson turns these field names into the JSON keys of the edit request.
     */
    class SaveRequestInfo {
        String usertoken, id, name, cover;
    }

    /**
     * Result 0 shows a success toast and finishes. 6002 shows the book-name toast. A message
     * containing "Incorrect string value" shows the invalid-name toast. Anything else shows save
     * failed, and the screen stays open for another try.
     */
    private Response.Listener<JSONObject> saveResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingdialog.dismiss();
                edit_save.setClickable(true);
                Gson gson = new Gson();
                NetResultInfo resultInfo = gson.fromJson(response.toString(), NetResultInfo.class);

                if(resultInfo.getResult() == 0){
                    Utils.showToast(activity, R.string.favorite_edit_input_change);
                    finish();
                }else if(resultInfo.getResult() == 6002){
                    Utils.showToast(activity, R.string.favorite_book_name_error);
                }else if(resultInfo.getMessage().contains("Incorrect string value")){
                    Utils.showToast(activity, R.string.favorite_input_error_name);
                }else{
                    Utils.showToast(activity, R.string.favorite_save_failed);
                }
            }
        };
    }

    /**
     * 添加新的收藏夹请求接口
     */

    private void createFavoriteBook() {
        //防止重复提交（防止双击）
        edit_save.setClickable(false);
        loadingdialog.show(getSupportFragmentManager(), "create favorite book");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://appapi.example:8080/qjduserservicev1/api/exercisebook/createexercisebook.json", null,
                createResponseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                CreateRequestInfo requestObj = new CreateRequestInfo();
                requestObj.usertoken = application.getUserToken();
                requestObj.name = input_name.getText().toString().trim();
                requestObj.cover = cover;
                requestObj.subject = subject;
                requestObj.grade = grade;
                String jsonString = gson.toJson(requestObj);
                try {
                    return jsonString == null ? null : jsonString.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        executeRequest(request);
    }

    /**
     * JSON body of the create request; grade and subject come from the intent in create mode.
     */
    class CreateRequestInfo {
        String usertoken, name, cover, subject, grade;
    }

    /**
     * Gson target for the create reply. payload carries the new book's id, used when chaining the
     * add request.
     */
    class CreateResponseInfo{
        String payload, message;
        int result;
    }

    /**
     * On result 0 with chaining on, the payload id goes to addToFavoriteBook and the screen stays
     * open until that request answers. Otherwise it behaves like the edit reply: toast on success
     * and finish, or an error toast.
     */
    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingdialog.dismiss();
                edit_save.setClickable(true);
                Gson gson = new Gson();
                CreateResponseInfo resultInfo = gson.fromJson(response.toString(), new TypeToken<CreateResponseInfo>() {
                }.getType());
                if(resultInfo.result == 0){
                    if(createBook_and_favoriteexer){
                        String bookid = resultInfo.payload;
                        addToFavoriteBook(bookid, exerid, exertype);
                    }else{
                        Utils.showToast(activity, R.string.favorite_edit_create);
                        finish();
                    }
                }else if(resultInfo.result == 6002){
                    Utils.showToast(activity, R.string.favorite_book_name_error);
                }else if(resultInfo.message.contains("Incorrect string value")){
                    //如果输入的收藏夹名字存在Unicode4字节字符，那么插入不成功，转而提醒输入者
                    Utils.showToast(activity, R.string.favorite_input_error_name);
                }
                else{
                    Utils.showToast(activity, R.string.favorite_save_failed);
                }
            }
        };
    }

    /**
     * 加入收藏夹
     */

    private void addToFavoriteBook(final String bookid, final String exerid, final String type) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://appapi.example:8080/qjduserservicev1/api/exercisebook/addexercisetobook.json", null,
                addToFavoriteResponseListener(), errorListener()) {
            @Override
            public byte[] getBody() {
                Gson gson = new Gson();
                AddRequestInfo requestInfo = new AddRequestInfo();
                requestInfo.usertoken = application.getUserToken();
                requestInfo.bookid = bookid;
                requestInfo.exerid = exerid;
                requestInfo.type = type;
                String jsonString = gson.toJson(requestInfo);
                try {
                    return jsonString == null ? null : jsonString.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        executeRequest(request);
    }

    /**
     * JSON body of the add request; Gson uses these field names as keys.
     */
    class AddRequestInfo {
        String usertoken, bookid, exerid, type;
    }

    /**
     * On result 0 in move mode, it posts EventAddToFavoriteBook with the source book id, exercise
     * id and type, and shows the move toast. Otherwise it shows the plain added toast. Both paths
     * finish, and a failure toasts the server message.
     */
    private Response.Listener<JSONObject> addToFavoriteResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                NetResultInfo resultInfo = gson.fromJson(response.toString(), new TypeToken<NetResultInfo>() {
                }.getType());
                if (resultInfo.getResult() == 0) {
                    //如果是移动题目到其它收藏夹状态才引用
                    if(move){
                        EventBus.getDefault().post(new EventAddToFavoriteBook(currentBookId, exerid, exertype));
                        Utils.showToast(activity, R.string.favorite_move_success);
                    }else {
                        Utils.showToast(activity, R.string.favorit_dialog_contant_ok);
                    }
                    finish();
                } else{
                    Utils.showToast(activity, resultInfo.getMessage());
                }
            }
        };
    }

    /**
     * ***********
     * VolleyRequest Methods
     * ***************
     */

    @Override
    public void onStop() {
        // Cancels every request tagged with this activity so no response listener runs while the
        // screen is stopped. It re-enables save and dismisses the loading dialog with state loss
        // allowed, since state may already be saved by this point.
        super.onStop();
        RequestManager.cancelAllRequests(this);
        edit_save.setClickable(true);
        if (loadingdialog != null && loadingdialog.isAdded()) {
            loadingdialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Tags each request with this activity; onStop uses that tag to cancel them together.
     */
    private void executeRequest(Request<?> request) {
        RequestManager.addToRequestQueue(request, this);
    }

    /**
     * Shared by all three requests: it toasts the message VolleyErrorHelper builds from the error
     * and posts the 8989 event that the first onEventMainThread turns into button and dialog
     * cleanup.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(activity, VolleyErrorHelper.getMessage(error, activity));
                EventBus.getDefault().post(new EventVolleyResponse(8989));
            }
        };
    }
}
