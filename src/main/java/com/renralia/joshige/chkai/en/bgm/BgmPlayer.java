package com.renralia.joshige.chkai.en.bgm;

import android.media.MediaPlayer;

import com.renralia.joshige.chkai.en.App;

/**
 * Plays the current Bgm kind on one looping MediaPlayer. The player is only replaced when the kind
 * changes, and the volume is kept across replacements.
 */
public class BgmPlayer {
    private Bgm bgm = Bgm.STOP;
    private Bgm playingBgm = Bgm.STOP;
    private MediaPlayer mediaPlayer;
    private float volume = 1.0f;

    public Bgm getBgm() {
        return bgm;
    }

    public void setBgm(Bgm bgm) {
        this.bgm = bgm;
    }

    public void startPlay(Bgm bgm) {
        if (mediaPlayer != null && playingBgm == bgm) {
            return;
        }
        stopPlay();
        if (bgm == null || bgm.getSoundId() == 0) {
            return;
        }
        // 再生できない音源の場合は null が返る
        mediaPlayer = MediaPlayer.create(App.getInstance(), bgm.getSoundId());
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
            playingBgm = bgm;
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingBgm = Bgm.STOP;
    }

    public void setBgmVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
