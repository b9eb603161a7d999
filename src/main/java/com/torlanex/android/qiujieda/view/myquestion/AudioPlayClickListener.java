/*
 * Plays the audio clip attached to a clicked view and tracks which clip is playing in static
 * fields shared by all instances. A click while something plays stops the current listener's clip
 * and, unless this listener's URL was the one playing, starts this one; a click while idle just
 * starts it. During playback the ImageView shows an animation, which is swapped back to a static
 * image when playback stops.
 */
package com.torlanex.android.qiujieda.view.myquestion;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.torlanex.android.qiujieda.R;

/**
 * 问题追加答案语音播放
 *
 */

public class AudioPlayClickListener implements View.OnClickListener {

    /**
     * Shared by all instances: whether a clip is playing, which listener owns it, and its URL.
     */
    public static boolean isPlaying = false;
    public static AudioPlayClickListener currentPlayListener = null;
    private static String currentUrl = null;
    private AnimationDrawable anim = null;
    private MediaPlayer mediaPlayer = null;
    private ImageView iv_voice;
    private Context context;
    private String audioUrl = null;

    public AudioPlayClickListener(Context context, String audioUrl, ImageView voice) {
        this.context = context;
        this.iv_voice = voice;
        this.audioUrl = audioUrl;
        // While no clip is playing, the most recently created listener becomes current.
        if (!isPlaying) {
            currentPlayListener = this;
        }
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
            // With no tracked URL the click only stops; the same URL as this listener's toggles
            // playback off and clears it; a different URL switches to this clip.
            if (currentUrl == null || currentUrl.equalsIgnoreCase("")) {
            } else if (currentUrl.equalsIgnoreCase(audioUrl)) {
                currentUrl = null;
            } else {
                startPlayVoice(audioUrl, true);
            }
        } else {
            startPlayVoice(audioUrl, true);

        }
    }

    public void startPlayVoice(String audioPath, boolean isUseSpeaker) {
        if (audioPath == null || audioPath.equalsIgnoreCase("")) {
            return;
        }
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // The speaker flag picks normal mode with the loudspeaker and ring stream, or in-call mode
        // with the earpiece and voice-call stream; onClick always passes true.
        if (isUseSpeaker) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // The playing flag and shared URL are set only when the player reports it
                        // is prepared.
                        isPlaying = true;
                        currentUrl = audioUrl;
                        mp.start();
                        startAnimation();
                    }
                });
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayVoice();
                    }
                });
        // This listener becomes the one that a later click will stop.
        currentPlayListener = this;
    }

    public void stopPlayVoice() {
        stopAnimation();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
    }

    private void startAnimation() {

        iv_voice.setImageResource(R.drawable.ask_more_audio_play_anim);
        anim = (AnimationDrawable) iv_voice.getDrawable();
        anim.start();
    }

    private void stopAnimation() {
        iv_voice.setImageResource(R.drawable.ask_more_play_voice_selector);
        if (anim != null) {
            anim.stop();
        }
    }

}
