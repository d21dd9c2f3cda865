package com.Garvalix.Fares.Abbad;

/**
 * AccessToken - The single shared instance is held by AccessTokenHolder.TOKEN.
 */
public final class AccessToken {
    private AccessToken() {
    }

    /**
     * Package-level route to the private constructor. The byte argument is never read.
     */
    AccessToken(final byte unused) {
        this();
    }
}
