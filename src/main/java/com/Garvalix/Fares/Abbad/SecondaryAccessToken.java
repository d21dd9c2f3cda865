package com.Garvalix.Fares.Abbad;

/**
 * SecondaryAccessToken - The single shared instance is held by SecondaryAccessTokenHolder.TOKEN.
 */
public final class SecondaryAccessToken {
    private SecondaryAccessToken() {
    }

    /**
     * Package-level route to the private constructor. The byte argument is never read.
     */
    SecondaryAccessToken(final byte unused) {
        this();
    }
}
