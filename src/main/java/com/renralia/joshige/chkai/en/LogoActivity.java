package com.renralia.joshige.chkai.en;

import android.content.Intent;
import android.os.Bundle;

import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

/**
 * Launcher activity (notifications open it too): records the first start time, then opens the
 * opening movie for a new user or the main screen for a member, and finishes.
 */
public class LogoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JsgCommonHelper joshigeCommonIf = new JsgCommonHelper(this);
        // 起動時間が未保存なら記録する（AdID登録・AppStartで使用）
        joshigeCommonIf.loadAppStartData();
        if (joshigeCommonIf.getAppStartTime().equals("")) {
            joshigeCommonIf.setAppStartTime(joshigeCommonIf.getTimeStamp());
            joshigeCommonIf.saveAppStartData();
        }

        Intent intent;
        if (joshigeCommonIf.checkFirstLogin()) {
            // 非会員：オープニングムービーの後にNonmemberActivityへ
            MoviePlayerActivity.playMode = getString(R.string.playmode_nonmember);
            intent = new Intent(this, MoviePlayerActivity.class);
        } else {
            intent = new Intent(this, WebviewActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
