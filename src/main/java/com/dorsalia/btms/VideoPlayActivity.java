/*
 * Plays one video file from the local video directory and returns the file name and the whole
 * seconds watched to the caller. initDatas reads the name from the launch intent, attaches a media
 * controller, points the view at the directory plus the name, and starts playback. The prepared
 * listener starts the player and records the start time. Completion and the back key both go
 * through toBack, which computes the duration, sets it as the OK result and finishes. onDestroy
 * then stops playback.
 */
package com.dorsalia.btms;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;

import com.dorsalia.btms.common.Constants;

/**
 * 功能：播放本地视频
 */

public class VideoPlayActivity extends BaseActivity {

    // 控制器
    private MediaController mMediaController;
    @BindView(R.id.video)
    VideoView mVideoView;

    private String videoName;
    /**
     * Stays zero until the player is prepared, and toBack reads zero as nothing played.
     */
    private long startTime;
    private int playTime;
    @Override
    public int getLayoutid() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initDatas() {

        if (getIntent() != null) {
            videoName = getIntent().getStringExtra(Constants.EXTRA_PARAM1);
        }
        // 生成控制器
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);

        // 生成Uri对象
        Uri uri = Uri.parse(Constants.VIDEO_DIR + videoName);
        // 设置播放源
        mVideoView.setVideoURI(uri);
        // 开始播放
        mVideoView.start();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                startTime = System.currentTimeMillis();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                toBack();
            }
        });
    }


    @Override
    public void onBackPressed() {
        toBack();
    }

    @Override
    protected void onDestroy() {
        // 在此释放
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        super.onDestroy();
    }

    public void toBack(){
        //结束播放时间
        playTime = startTime > 0 ? (int) ((System.currentTimeMillis() - startTime)/1000) : 0;

        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_PARAM1,videoName);
        intent.putExtra(Constants.EXTRA_PARAM2,playTime);
        setResult(RESULT_OK,intent);
        finish();
    }
}
