/*
 * Maps a page URL to a Bgm kind and hands it to the app's BgmPlayer through setBgmMode.
 * BgmPlayer.setBgm only records the kind; starting playback is a separate startPlay call. The
 * keyword lists are checked in a fixed order: stop, battle, shop, and then base as the default.
 */
package com.renralia.joshige.chkai.en.bgm;

import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.R;
import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the Bgm kind for a page URL from the keyword lists in res/values/arrays.xml.
 */
public class BgmHelper {
    private static final BgmHelper instance = new BgmHelper();

    public static BgmHelper getInstance() {
        return instance;
    }

    public void setBgmMode(String url) {
        App.getBgmPlayer().setBgm(getBgmForUrl(url));
    }

    private Bgm getBgmForUrl(String url) {
        // The order settles overlaps. A URL that matches both stop and battle keywords gets STOP,
        // and a URL that matches none gets BASE.
        if (matches(R.array.bgm_stop_keywords, url)) {
            return Bgm.STOP;
        } else if (matches(R.array.bgm_battle_keywords, url)) {
            return Bgm.BATTLE;
        } else if (matches(R.array.bgm_shop_keywords, url)) {
            return Bgm.SHOP;
        }
        return Bgm.BASE;
    }

    private boolean matches(int keywordListId, String url) {
        JsgCommonHelper joshigeCommonIf = new JsgCommonHelper(App.getInstance());
        String[] keywords = App.getInstance().getResources().getStringArray(keywordListId);
        // The keyword array is read from resources on every call, not cached, and is copied into
        // an ArrayList for checkKeyWordList.
        return joshigeCommonIf.checkKeyWordList(new ArrayList<String>(Arrays.asList(keywords)), url);
    }
}
