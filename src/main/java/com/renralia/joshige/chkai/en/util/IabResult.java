package com.renralia.joshige.chkai.en.util;

/**
 * Outcome of a billing call: a response code (0 is success) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        this.mResponse = response;
        this.mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
