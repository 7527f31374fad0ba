package com.renralia.joshige.chkai.en.bgm;

import com.renralia.joshige.chkai.en.R;

/**
 * BGM kinds; each plays its raw sound, and STOP is silence.
 */
public enum Bgm {
    BASE(R.raw.bgm_base),
    BATTLE(R.raw.bgm_battle),
    SHOP(R.raw.bgm_shop),
    STOP(0);

    private final int soundId;

    Bgm(int soundId) {
        this.soundId = soundId;
    }

    public int getSoundId() {
        return soundId;
    }
}
