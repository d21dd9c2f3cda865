package com.Garvalix.Fares.Abbad;

/**
 * Stand-in for the ad network O (its SDK is not in this build): a plain network that never shows an ad.
 */
final class AdNetworkO extends RefusingAdNetwork {
}
