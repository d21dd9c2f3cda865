package com.Garvalix.Fares.Abbad;

/**
 * AccessTokenHolder - Holds the AccessToken instance.
 */
final class AccessTokenHolder {
    /**
     * Built once, when the class initializes. Every caller shares this instance.
     */
    public static final AccessToken TOKEN = new AccessToken((byte) 0);
}
