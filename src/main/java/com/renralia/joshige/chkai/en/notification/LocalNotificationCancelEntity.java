/*
 * Holds a notification tag for cancelling; only a non-negative tag counts as valid.
 */
package com.renralia.joshige.chkai.en.notification;

public class LocalNotificationCancelEntity {
	private final int tag;
	public LocalNotificationCancelEntity(int tag) throws Exception {
		this.tag = tag;
	}
	
	public boolean isValid() {
		return (tag >= 0);
	}
	
	public int getTag() {
		return tag;
	}
}
