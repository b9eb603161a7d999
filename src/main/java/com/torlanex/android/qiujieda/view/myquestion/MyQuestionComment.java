/*
 * Lets the user view and edit a note attached to one of their questions, shown next to the
 * question's image and the note's time. The note, question id, image URL and time arrive as intent
 * extras. Saving posts the trimmed text as JSON with the user token. A successful response moves
 * the baseline text, stamps the current time, flags the question list for refresh and broadcasts
 * the change on the event bus. Leaving with edits asks whether to discard or save, and choosing
 * save sets a flag so the successful response closes the screen.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.LoadingDialogFragment;
import com.torlanex.android.qiujieda.event.EventMyQuestionCommentChanged;
import com.torlanex.android.qiujieda.event.EventVolleyResponse;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.lm.android.librarys.styled_dialogs_library.ISimpleDialogListener;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MyQuestionComment extends VolleyBaseFragmentActivity implements View.OnClickListener,ISimpleDialogListener{

	private ImageButton btn_back;
	private ImageView question_img;
	private TextView btn_save,my_question_comment_date;
	private EditText comment_input;
	
	/**
	 * comment_text is the baseline for spotting unsaved edits: the trimmed incoming note at first,
	 * then the trimmed input after each successful save.
	 */
	private String comment,problemid,comment_text,imgUrl;
	
	private LoadingDialogFragment loadingDialog;
	/**
	 * Recomputed on every exit attempt, and also set by a successful save.
	 */
	private boolean isSaved = false;
	
	private final static int MYQUESTION_SETCOMMENT=3678;
	private long commenttime;
	
	/**
	 * Set only when the user picks save in the leave dialog, so response finishes the activity
	 * once the save succeeds.
	 */
	private boolean exit = false;
	/**
	 * Every network response event on the bus closes the loading dialog, including responses that
	 * response never handles.
	 */
	public void onEventMainThread(EventVolleyResponse response){
		if(loadingDialog != null && loadingDialog.isAdded()){
			loadingDialog.dismiss();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so events stop once the activity is gone.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_my_question_comment);
		loadingDialog = new LoadingDialogFragment();
		btn_back = (ImageButton) findViewById(R.id.my_question_comment_btn_back);
		question_img = (ImageView) findViewById(R.id.listitem_my_question_img);
		comment_input = (EditText) findViewById(R.id.my_question_comment_input);
		btn_save = (TextView) findViewById(R.id.my_question_comment_btn_save);
		my_question_comment_date = (TextView) findViewById(R.id.my_question_comment_date);
		btn_back.setOnClickListener(this);
		question_img.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		Intent intent = getIntent();
		// Without a "commenttime" extra, the shown date falls back to the current time.
		commenttime = intent.getLongExtra("commenttime",System.currentTimeMillis());
		comment = intent.getStringExtra("comment");
		comment_input.setText(comment);
		// Reading back from the field after setText makes the baseline trimmed the same way as the
		// later comparisons.
		comment_text = comment_input.getText().toString().trim();
		problemid = intent.getStringExtra("problemid");
		imgUrl = intent.getStringExtra("imgUrl");
		ImageLoader.getInstance().displayImage(imgUrl, question_img);
		my_question_comment_date.setText(Utils.millisToDate4(commenttime));
		
		//防止进入活动后自动弹出键盘
		question_img.setFocusableInTouchMode(true);
		question_img.setFocusable(true);
		question_img.requestFocus();
		
	}
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back goes through gotoTargetActivity so that edits prompt first; returning true consumes
		// the key, so the default finish does not run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			gotoTargetActivity();
			flag = true;
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_question_comment_btn_back:
			gotoTargetActivity();
			break;
		case R.id.my_question_comment_btn_save:
			//收起键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(comment_input.getApplicationWindowToken(), 0);
			String comment = comment_input.getText().toString().trim();
			setComment(comment);
			break;
		case R.id.listitem_my_question_img:
			// The browser receives a one-item list holding only this question's image URL,
			// serialized as a JSON string.
			Intent intent_to_img_browser = new Intent(activity,AskMoreImageBrowserActivity.class);
			intent_to_img_browser.putExtra("from_ask_more_answer", true);
			intent_to_img_browser.putExtra("ask_more_img_position",1);
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(imgUrl);
			intent_to_img_browser.putExtra("img_path", new Gson().toJson(urls));
			startActivity(intent_to_img_browser);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Chooses how to leave. If the trimmed input matches the baseline ignoring case, it returns
	 * the text as RESULT_OK and finishes; otherwise it shows the dialog with request code 54.
	 * Example: baseline "abc" and input "ABC " trim to "ABC", which matches ignoring case, so the
	 * screen closes without a prompt.
	 */
	private void gotoTargetActivity(){
		String newCmmon = comment_input.getText().toString().trim();
		if(newCmmon.equalsIgnoreCase(comment_text)){
			isSaved = true;
		}else{
			isSaved = false;
		}
		if(isSaved){
			Intent intent = new Intent();
			intent.putExtra("comment", comment_input.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
		}else if(!newCmmon.equals(comment_text)){
			SimpleDialogFragment.createBuilder(activity, getSupportFragmentManager())
			.setTitle(R.string.title_setlect_location)
			.setMessage(R.string.question_comment_change_tishi)
			.setPositiveButtonText(R.string.give_up)
			.setNegativeButtonText(R.string.save)
			.setRequestCode(54)
			.show();
		}else{
			finish();
		}
	}
	
	private void setComment(final String comment){
		// The isAdded check keeps repeated save taps from adding the dialog fragment twice.
		if(loadingDialog != null && !loadingDialog.isAdded()){
			loadingDialog.show(getSupportFragmentManager(), "save question comment");
		}
		
		JsonObjectRequest setComment = new JsonObjectRequest(
				Request.Method.POST,
				"http://appapi.example:8080/userservicev1/api/problemv1/setcomment.json", null,
				responseListener(MYQUESTION_SETCOMMENT),
				errorListener()) {
			
			@Override
			public byte[] getBody() {
				Gson gson = new Gson();
				RequestInfo ri = new RequestInfo();
				ri.comment = comment;
				ri.id = problemid;
				ri.usertoken = application.getUserToken();
				String body = gson.toJson(ri);
				try {
					return body.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		this.executeRequest(setComment);
	}
	
	@Override
	public void response(String response, int responseId) {
		if(loadingDialog != null && loadingDialog.isAdded()){
			loadingDialog.dismiss();
		}
		// Only the save request id is handled; other ids leave the screen unchanged apart from the
		// dismissed dialog.
		switch(responseId){
		case MYQUESTION_SETCOMMENT:
				
				isSaved = true;
				// Moving the baseline means a later back press leaves without a prompt.
				comment_text = comment_input.getText().toString().trim();
				Utils.showToast(activity, R.string.comment_save_success);
				
				my_question_comment_date.setText(Utils.millisToDate4(System.currentTimeMillis()));
				
				application.setMyQuestionNeedRefresh(true);
				// Listeners get the trimmed text and the current time in milliseconds.
				EventBus.getDefault().post(new EventMyQuestionCommentChanged(comment_input.getText().toString().trim(),System.currentTimeMillis()));
				if(exit){
					finish();
				}
			break;
		}
	}
	
	@Override
	public void repeatRequest(int responseId) {
		switch (responseId) {
		case MYQUESTION_SETCOMMENT:
			setComment(comment_input.getText().toString().trim());
			break;

		default:
			break;
		}
	}
	
	@Override
	public void beforeLogin() {
		if(loadingDialog != null && loadingDialog.isAdded()){
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Give up: the activity finishes without saving and sets no result.
		if(requestCode == 54){
			finish();
		}
	}
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if(requestCode == 54){
			// save first; the activity closes once the save succeeds
			exit = true;
			String comment = comment_input.getText().toString().trim();
			setComment(comment);
		}
	}
	@Override
	public void onNeutralButtonClicked(int requestCode) {
		
	}
	
	/**
	 * Gson writes these field names as the JSON keys comment, id and usertoken.
	 */
	class RequestInfo{
		String comment;
		String id;
		String usertoken;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
