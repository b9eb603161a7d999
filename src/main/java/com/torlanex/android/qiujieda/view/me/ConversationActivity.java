/*
 * Feedback conversation screen: a list topped by a thank-you header, a text field with a send
 * button, and a back button that hides the keyboard before closing. Opening the screen clears the
 * application's unread-feedback flag. While the screen is visible, a Handler loop runs: onResume
 * posts FEEDBACK_REFRESH, each handling posts it again five seconds later, and onPause removes the
 * pending messages. Sending non-empty text also posts a refresh. ReplyAdapter reports zero rows,
 * so the list currently shows only its header.
 */
package com.torlanex.android.qiujieda.view.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.view.VolleyBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConversationActivity extends VolleyBaseActivity {

    /**
     * getViewTypeCount reports two types, but getItemViewType only ever returns VIEW_TYPE_USER.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private final int VIEW_TYPE_USER = 0;
    private final int VIEW_TYPE_DEV = 1;

    private final int FEEDBACK_REFRESH = 10;

    private ListView mListView;
    private ReplyAdapter adapter;
    private Button sendBtn;
    private EditText inputEdit;

	/**
	 * A Handler built without a Looper binds to the thread that creates it, here the main thread,
	 * which creates the activity.
	 */
	private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FEEDBACK_REFRESH:
                    // Re-posts the same message with a 5 * 1000 ms delay, which keeps the loop
                    // going until onPause removes it.
                    handler.sendEmptyMessageDelayed(FEEDBACK_REFRESH, 5 * 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        application.setUnreadFeedback(false);
        initView();
        // This lookup works only after initView has set the content view.
        ImageButton btn_back = (ImageButton) findViewById(R.id.umeng_fb_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Uses the input field's window token to close the soft keyboard before leaving,
                // so the keyboard does not stay open over the previous screen.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputEdit.getApplicationWindowToken(), 0);
                finish();
            }
        });
        // The adapter is set after initView adds the header, because older Android versions
        // require addHeaderView to be called before setAdapter.
        adapter = new ReplyAdapter();
        mListView.setAdapter(adapter);
    }

    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(FEEDBACK_REFRESH);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(FEEDBACK_REFRESH);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.fb_reply_list);
        sendBtn = (Button) findViewById(R.id.fb_send_btn);
        inputEdit = (EditText) findViewById(R.id.fb_send_content);


        //添加HeadView
        TextView titleTextView = new TextView(activity);
        titleTextView.setText(R.string.converstation_thanks);
        titleTextView.setTextColor(0xff000000);
        titleTextView.setPadding(0, 10, 0, 15);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(params);
        titleTextView.setGravity(Gravity.CENTER);
        // The header takes list position 0, so data rows start at position 1.
        mListView.addHeaderView(titleTextView);


        sendBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The text is read before the field is cleared. Empty input only clears the field
                // and neither refreshes the list nor posts a message.
                String content = inputEdit.getText().toString();
                inputEdit.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    adapter.notifyDataSetChanged();
                    scrollToBottom();
                    handler.sendEmptyMessage(FEEDBACK_REFRESH);
                }
            }
        });
    }

    private void scrollToBottom() {
        // The header shifts data rows down by one, so the last row sits at position getCount().
        // For example, three replies occupy positions 1 to 3, and the list scrolls to 3. With no
        // rows, the list does not scroll.
        if (adapter.getCount() > 0) {
            mListView.smoothScrollToPosition(adapter.getCount());
        }
    }

    @Override
    public void response(String json, int requestCode) {

    }

    @Override
    public void beforeLogin() {

    }

    @Override
    public void repeatRequest(int requestCode) {
    }

    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returning zero means getView is never asked for a data row.
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
                return VIEW_TYPE_USER;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            return convertView;
        }

        class ViewHolder {
            TextView replyContent;
            TextView replyData;
            ProgressBar replyProgressBar;
            ImageView replyStateFailed;
        }


    }
}
