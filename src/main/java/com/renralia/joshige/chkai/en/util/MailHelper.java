/*
 * Recognises mailto: URLs by a case-sensitive prefix check and hands them to a mail app with
 * ACTION_SENDTO. When no app can take the intent, nothing happens and no error reaches the caller.
 */
package com.renralia.joshige.chkai.en.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands mailto: links to a mail app.
 */
public class MailHelper {
    private static final String MAIL_SCHEME = "mailto:";
    private final Context mContext;

    public MailHelper(Context context) {
        this.mContext = context;
    }

    public boolean checkMailUrl(String url) {
        return url.startsWith(MAIL_SCHEME);
    }

    public void startMail(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
