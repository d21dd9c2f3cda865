package com.Garvalix.Fares.Abbad;

/**
 * Stand-in for the ad network I (its SDK is not in this build): a plain network that never shows an ad.
 */
final class AdNetworkI extends RefusingAdNetwork {
}
