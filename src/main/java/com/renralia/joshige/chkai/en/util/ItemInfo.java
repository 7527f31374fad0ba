package com.renralia.joshige.chkai.en.util;

/**
 * Item info handed to ItemInfoDelegate.onLoaded.
 */
public class ItemInfo {
}
