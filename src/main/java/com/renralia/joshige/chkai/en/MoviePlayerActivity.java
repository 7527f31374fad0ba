/*
 * Plays a bundled video on a black screen and picks its controls and its ending from the static
 * playMode. Member mode, or debug_flag "1", adds playback controls. When playback completes,
 * nonmember mode opens NonmemberActivity and closes this screen, and member mode only closes it;
 * any other mode stays on the finished video. Playback starts as soon as the video is prepared.
 */
package com.renralia.joshige.chkai.en;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class MoviePlayerActivity extends BaseActivity {
    /**
     * Static and set from outside before launch; it is compared with the playmode_member and
     * playmode_nonmember strings, and an empty value matches neither.
     */
    public static String playMode = "";
    VideoView video;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_movieplayer);
        
        RelativeLayout moviePlayer = (RelativeLayout) findViewById(R.id.moviePlayer);
        moviePlayer.setBackgroundColor(Color.BLACK);
        video = (VideoView) findViewById(R.id.videoView);
        String path = "android.resource://com.renralia.joshige.chkai.en/2131099648";
        Uri pathToVideo = Uri.parse(path);
        video.setVideoURI(pathToVideo);
        if (playMode.equals(getString(R.string.playmode_member)) || getString(R.string.debug_flag).equals("1")) {
            video.setMediaController(new MediaController(this));
        }
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The activity is finished after starting NonmemberActivity, so Back from there
                // does not return to the video.
                if (playMode.equals(getString(R.string.playmode_nonmember))) {
                    Intent intent = new Intent(MoviePlayerActivity.this, NonmemberActivity.class);
                    startActivity(intent);
                    MoviePlayerActivity.this.finish();
                } else if (playMode.equals(getString(R.string.playmode_member))) {
                    MoviePlayerActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must come after super.onResume, which starts the shared BGM, so the music is silenced
        // while the video plays.
        App.getBgmPlayer().stopPlay();
        WebviewActivity.startNotify = false;
    }
    
}
