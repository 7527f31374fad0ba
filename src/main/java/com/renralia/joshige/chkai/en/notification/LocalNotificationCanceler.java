/*
 * Reads the type parameter as a tag and cancels that tag's scheduled notification through
 * AlertSender. isSuccess becomes true only after a non-negative tag is cancelled; any exception
 * while reading the parameter returns early and leaves it false.
 */
package com.renralia.joshige.chkai.en.notification;

import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.util.ParameterHolder;

public class LocalNotificationCanceler {

    private boolean isSuccess = false;
	private final ParameterHolder paramHoleder;
	private AlertSender mLocalPushSendIf;
    
	public LocalNotificationCanceler(ParameterHolder paramHoleder){
		this.paramHoleder = paramHoleder;
		mLocalPushSendIf = new AlertSender(App.getInstance());
	}
	
	public void cancel() {
		LocalNotificationCancelEntity entity = null;
		try {
			int tag = paramHoleder.getInt("type");
			entity = new LocalNotificationCancelEntity(tag);
		} catch (Exception e) {
			return;
		}
		
		if(entity.isValid()) {
			mLocalPushSendIf.localPushCancelInJava(entity);
			isSuccess = true;
		}
    }
	
	public boolean isSuccess() {
		return isSuccess;
	}	
}
