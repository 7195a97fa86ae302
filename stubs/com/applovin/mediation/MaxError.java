// Stand-in for the AppLovin MAX SDK (com.applovin), not the real SDK: only the members the
// launcher and the ad managers call. No network, no ads: initialization calls back, no ad ever
// fills.
package com.applovin.mediation;

public final class MaxError {
    /** The SDK's "no fill" code. */
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Always an empty string in this stub, whereas the real SDK gives the mediated network's own
     * error message.
     */
    public String getMediatedNetworkErrorMessage() {
        return "";
    }
}
