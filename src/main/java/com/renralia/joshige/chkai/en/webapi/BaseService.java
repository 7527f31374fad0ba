/*
 * Base class for the services that WebServiceController creates by reflection. A subclass's run
 * does the work, may add callback values via addParams, and must end by calling onCompleted or
 * onError, which hand the shared WebDTO to the delegate.
 */
package com.renralia.joshige.chkai.en.webapi;

import com.renralia.joshige.chkai.en.delegate.ServiceControllDelegate;

/**
 * サービスコントローラーの抽象親クラス
 *
 */
public abstract class BaseService {

    private WebDTO dto;

    private ServiceControllDelegate serviceControllDelegate;

    /**
     * Subclasses must expose a public constructor with exactly these two parameter types, because
     * WebServiceController looks it up by that signature.
     */
    public BaseService(WebDTO dto, ServiceControllDelegate serviceControllDelegate) {
        this.dto = dto;
        this.serviceControllDelegate = serviceControllDelegate;
    }

    protected void addParams(Object param) {
        dto.addParamas(param);
    }

    public abstract void run();

    protected void onCompleted() {
        serviceControllDelegate.onCompleted(this.dto);
    }

    /**
     * The status is set before the delegate is called, so the page gets this error code instead of
     * the DTO's default SUCCESS.
     */
    protected void onError(WebApiStatus error) {
        this.dto.setStatus(error);
        serviceControllDelegate.onCompleted(this.dto);
    }
}
