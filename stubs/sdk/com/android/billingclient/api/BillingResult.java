package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 3.x's BillingResult: a response code and its debug message.
 */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    /**
     * Play Billing also offers newBuilder() and getDebugMessage(); this stub doesn't.
     */
    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + ", debugMessage=" + debugMessage + "}";
    }
}
