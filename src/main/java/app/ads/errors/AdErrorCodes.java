/*
 * Turns an AdRequest error code into a short label for logging. The constructor is private, so the
 * class is only used through its static method.
 */
package app.ads.errors;

import com.google.android.gms.ads.AdRequest;

/**
 * Readable names of the ad load error codes, for logs and ad events.
 */
public final class AdErrorCodes {

    private AdErrorCodes() {
    }

    public static String messageFor(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "internal_error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "invalid_request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "network_error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "no_fill";
            default:
                // Any code not matched above keeps its number, e.g. 42 becomes unknown_42.
                return "unknown_" + errorCode;
        }
    }
}
