package com.Garvalix.Fares.Abbad;

/**
 * Stand-in: the ad parameters passed to FallbackAdNetwork.showInContainer; no network reads any.
 */
public final class AdParams {
}
