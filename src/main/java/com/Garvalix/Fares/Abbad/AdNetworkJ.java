package com.Garvalix.Fares.Abbad;

/**
 * Stand-in for the ad network J (its SDK is not in this build): a plain network that never shows an ad.
 */
final class AdNetworkJ extends RefusingAdNetwork {
}
