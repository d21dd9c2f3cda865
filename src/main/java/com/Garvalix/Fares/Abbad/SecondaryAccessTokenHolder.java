package com.Garvalix.Fares.Abbad;

/**
 * SecondaryAccessTokenHolder - Holds the SecondaryAccessToken instance.
 */
final class SecondaryAccessTokenHolder {
    /**
     * Built once, when the class initializes. Every caller shares this instance.
     */
    public static final SecondaryAccessToken TOKEN = new SecondaryAccessToken((byte) 0);
}
