/*
 * Builds a scheduling request from ParameterHolder and passes it to AlertSender; isSuccess turns
 * true only when the request was valid and scheduled.
 */
package com.renralia.joshige.chkai.en.notification;

import com.renralia.joshige.chkai.en.App;
import com.renralia.joshige.chkai.en.util.ParameterHolder;

import java.net.URLDecoder;

public class LocalNotificationSetter {
    private boolean isSuccess = false;
	private final ParameterHolder paramHoleder;
	private AlertSender mLocalPushSendIf;

	public LocalNotificationSetter(ParameterHolder paramHoleder){
		this.paramHoleder = paramHoleder;
		mLocalPushSendIf = new AlertSender(App.getInstance());
	}
	
	public void set() {
		LocalNotificationSetEntity entity = null;
		try {
			String messages = paramHoleder.getString("message");
			if(messages.equals("")) return;
			// The message arrives URL-encoded, so it is decoded as UTF-8 before use; an empty raw
			// message stops here.
			messages = URLDecoder.decode(messages, "UTF-8");
			int tag = paramHoleder.getInt("type");
			// A date parameter takes precedence, and otherwise delay is read as seconds. Any
			// exception returns early with isSuccess left false.
			if(paramHoleder.containsParam("date")) {
				String date = paramHoleder.getString("date");
				entity = new LocalNotificationSetEntity(messages, tag, date);
			} else {
				int delayTimes = paramHoleder.getInt("delay");
				entity = new LocalNotificationSetEntity(messages, tag, delayTimes);
			}
		} catch (Exception e) {
			return;
		}
		
		if(entity.isValid()) {
			mLocalPushSendIf.setLocalPushInJava(entity);
			isSuccess = true;
		}		
    }

	public boolean isSuccess() {
		return isSuccess;
	}
}
