/*
 * Dictates a question with the platform SpeechRecognizer and passes the recognised text to
 * SearchQuestionVoiceEditActivityNew. onCreate builds one recognizer, registers this activity as
 * its listener and starts listening at once. The listening flag decides whether the start button
 * stops or restarts and whether volume updates reach the meter. Recognizer callbacks move the
 * screen between listening, recognizing and idle, and every way out (result, error, pause) returns
 * to idle through showIdle. The recognizer lives until onDestroy releases it.
 */
package com.torlanex.android.qiujieda.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 语音搜索：用系统语音识别听写题目，显示音量，识别出文字后进入语音搜索编辑页。
 */
public class SearchQuestionVoiceActivity extends VolleyBaseFragmentActivity implements View.OnClickListener,
        RecognitionListener {
    private ImageView btn_back;
    private TextView tishi_title;
    private TextView tishi_content;
    private ImageButton btn_start;
    private ImageView vol_img;

    private SpeechRecognizer recognizer;
    private boolean listening = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_question_voice);
        btn_back = (ImageView) findViewById(R.id.search_question_voice_btn_back);
        tishi_title = (TextView) findViewById(R.id.search_question_voice_tishi_title);
        tishi_content = (TextView) findViewById(R.id.search_question_voice_tishi_content);
        btn_start = (ImageButton) findViewById(R.id.search_question_voice_btn_start);
        vol_img = (ImageView) findViewById(R.id.search_sound_voice_vol_img);
        btn_back.setOnClickListener(this);
        btn_start.setOnClickListener(this);

        // Created once and reused for every attempt; onDestroy must release it.
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(this);
        startListening();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
        // 离开页面时停止听写，回来后点话筒重新开始
        if (listening) {
            // cancel drops the current dictation instead of finishing it, so no pending result
            // leads to the edit screen after leaving.
            recognizer.cancel();
            showIdle(R.string.l1_voice_tap_to_start);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizer.destroy();
    }

    private void startListening() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Free-form Mandarin model with partial results on, so onPartialResults can show text
        // while the user is still speaking.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        // Flag and prompts are set before the recognizer starts, so its earliest onRmsChanged
        // calls already drive the meter.
        listening = true;
        tishi_title.setText(R.string.l1_voice_listening);
        tishi_content.setText(R.string.l1_voice_example);
        btn_start.setImageResource(R.drawable.search_question_voice_stop_selector);
        setLevel(0);
        recognizer.startListening(intent);
    }

    /** 回到未听写状态，title 为提示文字 */
    private void showIdle(int title) {
        listening = false;
        tishi_title.setText(title);
        tishi_content.setText(R.string.l1_voice_tap_to_start);
        btn_start.setImageResource(R.drawable.search_question_voice_start_selector);
        setLevel(0);
    }

    /** 音量动画帧 search_sound_dh_0 … search_sound_dh_10 */
    private void setLevel(int level) {
        // Clamps to the 11 frames and resolves the drawable by name at runtime: rms 12.4 rounds to
        // 12 and shows search_sound_dh_10, a negative value shows frame 0.
        level = Math.max(0, Math.min(10, level));
        vol_img.setImageResource(getResources().getIdentifier("search_sound_dh_" + level, "drawable", getPackageName()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_question_voice_btn_back:
                finish();
                break;
            case R.id.search_question_voice_btn_start:
                // listening stays true while the result is awaited, so until onResults or onError
                // calls showIdle, another tap stops again rather than restarting.
                if (listening) {
                    // 说完了：停止录音，等待识别结果
                    recognizer.stopListening();
                    tishi_title.setText(R.string.l1_voice_recognizing);
                    setLevel(0);
                } else {
                    startListening();
                }
                break;
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // 系统给出的音量约为 0 ~ 10 dB
        if (listening) setLevel(Math.round(rmsdB));
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // The recognizer has stopped taking speech: the prompt and an empty meter show while the
        // result is pending.
        tishi_title.setText(R.string.l1_voice_recognizing);
        setLevel(0);
    }

    @Override
    public void onError(int error) {
        // No match and speech timeout mean nothing usable was heard and get the retry prompt;
        // every other error code gets the general error text.
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            showIdle(R.string.l1_voice_no_match);
        } else {
            showIdle(R.string.l1_voice_error);
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first candidate is used, trimmed; a missing bundle, list or entry, or blank
        // text, counts as no match.
        String text = texts == null || texts.isEmpty() || texts.get(0) == null ? "" : texts.get(0).trim();
        if (text.length() == 0) {
            showIdle(R.string.l1_voice_no_match);
            return;
        }
        // Back to idle before leaving, so returning from the edit screen shows the start button,
        // not a stale listening state.
        showIdle(R.string.l1_voice_title);
        Intent intent = new Intent(activity, SearchQuestionVoiceEditActivityNew.class);
        intent.putExtra("voice_content", text);
        startActivity(intent);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> texts = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Empty partials are skipped, so the last text shown stays in place instead of going
        // blank.
        if (texts != null && !texts.isEmpty() && texts.get(0) != null && texts.get(0).length() > 0) {
            tishi_content.setText(texts.get(0));
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void response(String response, int requestCode) {
    }

    @Override
    public void repeatRequest(int requestCode) {
    }

    @Override
    public void beforeLogin() {
    }
}
