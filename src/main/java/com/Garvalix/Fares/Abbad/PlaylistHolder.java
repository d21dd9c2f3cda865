package com.Garvalix.Fares.Abbad;

/**
 * Owner of a TrackMetadata record. It holds nothing of its own.
 */
final class PlaylistHolder {
}
