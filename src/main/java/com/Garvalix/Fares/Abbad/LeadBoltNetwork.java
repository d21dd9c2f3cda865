package com.Garvalix.Fares.Abbad;

/**
 * Stand-in for the LeadBolt ad network (its SDK is not in this build): a plain network that never shows an ad.
 */
final class LeadBoltNetwork extends RefusingAdNetwork {
}
