package com.Garvalix.Fares.Abbad;

/**
 * Stand-in for the ad network K (its SDK is not in this build): a plain network that never shows an ad.
 */
final class AdNetworkK extends RefusingAdNetwork {
}
