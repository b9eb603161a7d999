// Stand-in for the Alibaba feedback SDK's feedback screen, built in code: the conversation (which
// marks the replies read), a text box and a send button that adds the text to the conversation.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        final EditText input = new EditText(this);
        input.setHint("请输入您的意见或建议");
        input.setMinLines(3);
        input.setGravity(Gravity.TOP);
        root.addView(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                if (content.length() == 0) {
                    Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text only joins the in-memory conversation in this stub; the real SDK
                // delivers feedback to the developers' side.
                FeedbackAPI.send(content);
                input.setText("");
                showConversation();
            }
        });
        root.addView(send, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
        showConversation();
        FeedbackAPI.unreadReplies = 0;
    }

    private void showConversation() {
        adapter.clear();
        for (JSONObject record : FeedbackAPI.conversation) {
            adapter.add((record.optBoolean("reply") ? "客服：" : "我：") + record.optString("content"));
        }
    }
}
