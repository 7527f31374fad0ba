/*
 * Callback contract reporting either a loaded ItemInfo or a failure.
 */
package com.renralia.joshige.chkai.en.delegate;

import com.renralia.joshige.chkai.en.util.ItemInfo;

/*
 * ドロップ後処理 Delegate
 */
public interface ItemInfoDelegate {
    void onLoaded(ItemInfo info);
    void onError();
}
