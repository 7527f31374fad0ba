/*
 * Web API service that cancels a local notification described by the request's params object. It
 * answers PARAM_ERROR when cancelling fails and success otherwise.
 */
package com.renralia.joshige.chkai.en.webapi;

import com.renralia.joshige.chkai.en.delegate.ServiceControllDelegate;
import com.renralia.joshige.chkai.en.notification.LocalNotificationCanceler;
import com.renralia.joshige.chkai.en.util.JSONObjectWrapper;
import com.renralia.joshige.chkai.en.util.ParameterHolder;

public class LocalNotificationCancelService extends BaseService {

    private ParameterHolder params;

    public LocalNotificationCancelService(WebDTO dto, ServiceControllDelegate serviceControllDelegate) throws Exception {
        super(dto, serviceControllDelegate);
        // If wrapping the params throws, the reflective newInstance in WebServiceController fails,
        // and the page is told UNHANDLED_ERROR.
        this.params = new JSONObjectWrapper(dto.getParams());
    }

    @Override
    public void run() {
        LocalNotificationCanceler canceler = new LocalNotificationCanceler(this.params);
        canceler.cancel();

        // Both branches notify the delegate once, so the page gets a single reply when a callback
        // was given.
        if (!(canceler.isSuccess())) {
            onError(WebApiStatus.PARAM_ERROR);
        } else {
            onCompleted();
        }
    }
}
