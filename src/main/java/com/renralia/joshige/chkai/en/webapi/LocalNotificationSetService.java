/*
 * Web API service that schedules a local notification from the request's params, but only while
 * the shared LocalNotificationSetting instance reports itself valid.
 */
package com.renralia.joshige.chkai.en.webapi;

import com.renralia.joshige.chkai.en.delegate.ServiceControllDelegate;
import com.renralia.joshige.chkai.en.notification.LocalNotificationSetter;
import com.renralia.joshige.chkai.en.notification.LocalNotificationSetting;
import com.renralia.joshige.chkai.en.util.JSONObjectWrapper;

public class LocalNotificationSetService extends BaseService {

    private JSONObjectWrapper params;

    public LocalNotificationSetService(WebDTO dto, ServiceControllDelegate serviceControllDelegate) throws Exception {
        super(dto, serviceControllDelegate);
        this.params = new JSONObjectWrapper(dto.getParams());
    }

    @Override
    public void run() {
        LocalNotificationSetting setting = LocalNotificationSetting.getInstance();
        // When the setting is not valid, neither onCompleted nor onError runs, so the delegate is
        // never called and the page receives no callback at all.
        if (setting.isValid()) {
            LocalNotificationSetter setter = new LocalNotificationSetter(this.params);
            setter.set();

            // A setter failure is reported as PARAM_ERROR, while success leaves the DTO's default
            // SUCCESS status in place.
            if (!setter.isSuccess()) {
                onError(WebApiStatus.PARAM_ERROR);
            } else {
                onCompleted();
            }
        }
    }
}
