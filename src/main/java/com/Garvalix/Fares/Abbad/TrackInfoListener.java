package com.Garvalix.Fares.Abbad;

/**
 * TrackInfoListener - Receives the tags that a MetadataLoadTask or FileInfoLoader read, or
 * TrackInfo.empty() when they could not be read.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
