/*
 * Plays one video stream in a Vitamio VideoView. The source and options come from the launching
 * Intent. onCreate sets the layout and calls init, which reads the extras and then calls
 * playfunction to wire up the view. Playback itself can only begin in the prepared callback. The
 * progress bar stays visible from init until that callback runs.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VlcPlayerActivity extends Activity
{
    /**
     * Stream address from the "url" extra; Uri.parse throws on null, so the extra must be present.
     */
    private String url;
    private boolean showSeekBar=true;
    private boolean playImmediately=true;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Vitamio.isInitialized(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc);
        Log.e("VlcPlayerActivity onCreate","开始");
        init();
        Log.e("VlcPlayerActivity onCreate", "结束");
    }

    private void init()
    {
        Log.e("VlcPlayerActivity init", "开始");

        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setVisibility(View.VISIBLE);

        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
        showSeekBar = intent.getBooleanExtra("showSeekBar",true);
        playImmediately = intent.getBooleanExtra("playImmediately",true);
        // When neither the seek bar nor autoplay is wanted, autoplay is forced on: with no
        // controller and no start call, the video could never begin.
        if (showSeekBar != true && playImmediately != true)
        {
            playImmediately = true;
        }
        playfunction();
        Log.e("VlcPlayerActivity init", "结束");
    }

    private void playfunction()
    {
        Log.e("VlcPlayerActivity playfunction", "开始");
        final VideoView mVideoView = (VideoView) findViewById(R.id.surface_view);
        Log.e("VlcPlayerActivity playfunction", "步骤    1");
        mVideoView.setVideoURI(Uri.parse(url));
        // Without the controller the user has no play, pause or seek controls, so starting depends
        // wholly on playImmediately.
        if (showSeekBar == true)
        {
            Log.e("VlcPlayerActivity playfunction", "步骤    1");
            mVideoView.setMediaController(new MediaController(this));
        }
        Log.e("VlcPlayerActivity playfunction", "步骤    2");
        mVideoView.requestFocus();
        Log.e("VlcPlayerActivity playfunction", "步骤    3");
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                Log.e("VlcPlayerActivity playfunction", "步骤    5");
                pb.setVisibility(View.GONE);
                mVideoView.setVideoLayout(3, 0);
                //开始播放视频
                Log.e("VlcPlayerActivity playfunction", "步骤    6");
                if (playImmediately == true) {
                    Log.e("VlcPlayerActivity playfunction", "步骤    7");
                    mVideoView.start();
                    Log.e("VlcPlayerActivity playfunction", "步骤    8");
                }
                Log.e("VlcPlayerActivity playfunction", "步骤    9");
                // Speed is set to normal here, after preparation, whether or not playback was
                // started.
                mediaPlayer.setPlaybackSpeed(1.0f);
                Log.e("VlcPlayerActivity playfunction", "步骤    10");
            }
        });
        Log.e("VlcPlayerActivity playfunction", "结束");
    }
}
