/*
 * Records a voice clip of up to 60 seconds as an MP3 file for a follow-up question, lets the user
 * play it back, re-record it or discard it, and hands the finished path and length back to
 * AskMoreActivity. Taps go through onClick into onRecord and onPlay, which flip the
 * mStartRecording and mStartPlaying flags that decide what the next tap does. A CountDownTimer
 * drives the remaining-time text and the recorded length, and while recording it posts VOL_CHANGE
 * to the handler to redraw the volume image. Recording stops on timeout, on a tap, in onPause or
 * on a recorder error, and an error resets the screen and deletes the file.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.czt.mp3recorder.RecordErrorListener;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.component.camera.FileUtil;
import com.torlanex.android.qiujieda.event.EventAskMoreDeleteVoice;
import com.torlanex.android.qiujieda.utils.FileUtils;
import com.torlanex.android.qiujieda.utils.Utils;
import com.torlanex.android.qiujieda.view.VolleyBaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * 追问---添加声音
 *
 */
public class AskMoreAddVoiceActivity extends VolleyBaseFragmentActivity implements View.OnClickListener, RecordErrorListener {

    private ImageButton btn_back, btn_voice;
    private TextView tishi_content;
    private ImageView btn_listen, btn_retry, btn_delete, voice_vol_img;
    private LinearLayout control_bar;
    private CountDownTimer countDownTimer;
    /**
     * True once a finished clip exists, either passed in or just recorded; it turns the main
     * button from record/stop into confirm-and-return.
     */
    private boolean hasVoice = false;
    /**
     * Recorded length in whole seconds, taken from the intent or recomputed on every timer tick.
     */
    private int voiceLength;
    private String voicePath;

    private MP3Recorder mRecorder = null;
    /**
     * True when the next record action should start recording; onRecord sets it false while
     * recording runs and true again after stopping.
     */
    private boolean mStartRecording = true;

    private MediaPlayer mPlayer = null;
    /**
     * True when the next tap on the listen button should start playback; onPlay inverts it after
     * each call.
     */
    private boolean mStartPlaying = true;

    private static final int VOL_CHANGE = 6929;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VOL_CHANGE:
                    if (mRecorder != null) {
                        int volume = mRecorder.getVolume();
                        // Scales the recorder volume to one of the search_sound_dh_N drawables by
                        // integer division, e.g. a volume of 850 gives 850/200 = 4 and
                        // search_sound_dh_4.
                        int res = getResources().getIdentifier("search_sound_dh_" + (volume/200),  "drawable", getPackageName());
                        voice_vol_img.setImageResource(res);
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is shown, so it does not turn off during a
        // recording of up to a minute.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ask_more_add_voice);
        // When a clip already exists the caller passes its path and length, so the screen opens in
        // the recorded state.
        hasVoice = getIntent().getBooleanExtra("hasvoice", false);
        if (hasVoice) {
            voicePath = getIntent().getStringExtra("ask_more_voice_path");
            voiceLength = getIntent().getIntExtra("ask_more_voice_length", 0);
        }
        initViews();
        // Recording is capped at 60 seconds, with a tick about every second.
        initCountDownTimer(60, 1);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getSimpleName());
        super.onResume();
    }

    private void initViews(){
        btn_back = (ImageButton) findViewById(R.id.ask_more_add_voice_btn_back);
        btn_voice = (ImageButton) findViewById(R.id.ask_more_add_voice_btn_start);
        tishi_content = (TextView) findViewById(R.id.ask_more_add_voice_tishi_title);
        voice_vol_img = (ImageView) findViewById(R.id.ask_more_add_voice_vol_img);
        btn_listen = (ImageView) findViewById(R.id.ask_more_add_voice_listen);
        btn_retry = (ImageView) findViewById(R.id.ask_more_add_voice_retry);
        btn_delete = (ImageView) findViewById(R.id.ask_more_add_voice_delete);
        control_bar = (LinearLayout) findViewById(R.id.ask_more_add_voice_control);
        if (hasVoice) {
            // An existing clip shows the listen/retry/delete bar, its length and the confirm image
            // on the main button, and mStartRecording is cleared to match.
            control_bar.setVisibility(View.VISIBLE);
            tishi_content.setText(String.format(getString(R.string.voice_has_record), String.valueOf(voiceLength)));
            mStartRecording = false;
            btn_voice.setImageResource(R.drawable.ask_more_add_voice_ok_selector);
        }else{
            control_bar.setVisibility(View.INVISIBLE);
        }

        btn_back.setOnClickListener(this);
        btn_voice.setOnClickListener(this);
        btn_listen.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
        // Leaving the screen ends an active recording through the normal stop path, so the clip is
        // kept and hasVoice becomes true; any player is also released.
        if (mRecorder != null) {
            onRecord(false);
        }
        if (mPlayer != null) {
            onPlay(false);
        }
    }

    @Override
    public void response(String result, int requestCode) {

    }

    @Override
    public void repeatRequest(int requestCode) {

    }

    @Override
    public void beforeLogin() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_more_add_voice_btn_back:
                finish();
                break;
            case R.id.ask_more_add_voice_btn_start:
                if (hasVoice) {
                    // With a clip recorded, the main button sends it back to AskMoreActivity;
                    // CLEAR_TOP clears the activities above an existing AskMoreActivity in the
                    // task, and this screen closes.
                    Intent intent = new Intent(activity, AskMoreActivity.class);
                    intent.putExtra("ask_more_record_voice", true);
                    intent.putExtra("ask_more_voice_path", voicePath);
                    intent.putExtra("ask_more_voice_length", voiceLength);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else{
                    // Without a clip the same button alternates between start and stop, as chosen
                    // by mStartRecording.
                    onRecord(mStartRecording);
                }
                break;
            case R.id.ask_more_add_voice_listen:
                onPlay(mStartPlaying);
                break;
            case R.id.ask_more_add_voice_retry:
                // Retry forces the start branch, which writes a new timestamped file and hides the
                // control bar.
                mStartRecording = true;
                onRecord(mStartRecording);
                break;
            case R.id.ask_more_add_voice_delete:
                // Delete only notifies subscribers through EventBus and closes; this screen
                // removes no file itself.
                EventBus.getDefault().post(new EventAskMoreDeleteVoice());
                finish();
                break;
        }
    }

    /**
     * 初始化录音计时器
     * @param max 最大时长
     * @param interval 时间间隔
     */
    private void initCountDownTimer(final int max, int interval) {
        // The tick interval is 10 ms under a second, here 990 ms over 60000 ms in all.
        countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {
            @Override
            public void onTick(long l) {
                // The +15 ms lifts remaining times that fall just under a whole second before the
                // integer division: 57990 ms gives (57990+15)/1000 = 58 seconds shown and a length
                // of 60 - 58 = 2.
                tishi_content.setText(String.format(getString(R.string.voice_remain_time),
                    String.valueOf((l + 15) / 1000)));
                voiceLength = (int) (max - (l + 15) / 1000);
                //录音时 更新音量大小
                if (!mStartRecording) {
                    handler.sendEmptyMessage(VOL_CHANGE);
                }
            }
            @Override
            public void onFinish() {
                // At the 60-second limit recording stops as if the user had tapped stop.
                mStartRecording = false;
                onRecord(mStartRecording);
            }
        };
    }

    /**
     * 根据action: true：开始录音  false：结束录音
     * @param start
     */
    private void onRecord(boolean start){
        if (start) {
            startRecording();
            // The timer starts right after the recorder, and the control bar is hidden so
            // playback, retry and delete are not offered while recording.
            countDownTimer.start();
            btn_voice.setImageResource(R.drawable.search_question_voice_stop_selector);
            control_bar.setVisibility(View.INVISIBLE);
            // hasVoice stays false while recording, so the main button keeps routing to onRecord
            // instead of confirming.
            hasVoice = false;
        }else{
            // Stops the timer and drops queued volume messages, then the recorder, and shows the
            // recorded state with the length set by the last tick.
            countDownTimer.cancel();
            handler.removeMessages(VOL_CHANGE);
            stopRecording();
            control_bar.setVisibility(View.VISIBLE);
            btn_listen.setImageResource(R.drawable.ask_more_add_voice_play_selector);
            btn_voice.setImageResource(R.drawable.ask_more_add_voice_ok_selector);
            voice_vol_img.setImageResource(R.drawable.search_sound_dh_0);
            tishi_content.setText(String.format(getString(R.string.voice_has_record),
                    String.valueOf(voiceLength)));
            hasVoice = true;
        }
        // Leaves mStartRecording as the opposite of start, so the next record action reverses this
        // one.
        mStartRecording = start ? false : true;
    }

    /**
     * 根据action: true：开始播放  false：结束播放
     * @param start
     */
    private void onPlay(boolean start){
        if (start) {
            btn_listen.setImageResource(R.drawable.ask_more_add_voice_pause_selector);
            startPlaying();
        }else{
            btn_listen.setImageResource(R.drawable.ask_more_add_voice_play_selector);
            stopPlaying();
        }
        // The completion listener calls onPlay(false), which sets this back to true.
        mStartPlaying = !start;
    }

    /**
     * 开始播放
     */
    private void startPlaying() {
        // A new player is created for each playback; stopPlaying releases it and clears the field.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(voicePath);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    onPlay(false);
                }
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // Each recording gets a new file named by the current time in milliseconds, and voicePath
        // now points at it.
        voicePath = FileUtil.initVoiceRecordPath() + "/audio_" + System.currentTimeMillis() + ".mp3";
        mRecorder = new MP3Recorder(new File(voicePath));
        // Recorder failures come back through onError.
        mRecorder.setErrorListener(this);
        try {
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
    }

    @Override
    public void onError() {
        // The UI reset is posted to the handler, so the view changes run on the thread that
        // created the activity's handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Utils.showToast(activity, R.string.voice_start_failed);
                // Restores the empty state: no clip, the next tap starts recording, and the partly
                // written file at voicePath is deleted.
                countDownTimer.cancel();
                handler.removeMessages(VOL_CHANGE);
                stopRecording();
                control_bar.setVisibility(View.INVISIBLE);
                btn_voice.setImageResource(R.drawable.search_question_voice_start_selector);
                voice_vol_img.setImageResource(R.drawable.search_sound_dh_0);
                tishi_content.setText(R.string.click_read_question);
                hasVoice = false;
                mStartRecording = true;
                FileUtils.deleteFile(voicePath);
            }
        });
    }
}
