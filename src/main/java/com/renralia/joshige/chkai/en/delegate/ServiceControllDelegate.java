/*
 * Callback contract receiving the WebDTO response once a call completes.
 */
package com.renralia.joshige.chkai.en.delegate;

import com.renralia.joshige.chkai.en.webapi.WebDTO;

/*
 * イベントSV 通信完了後処理 Delegate
 */
public interface ServiceControllDelegate {
    void onCompleted(WebDTO response);
}
