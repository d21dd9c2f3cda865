package com.Garvalix.Fares.Abbad;

/**
 * Stand-in for the ad network M (its SDK is not in this build): a plain network that never shows an ad.
 */
final class AdNetworkM extends RefusingAdNetwork {
}
