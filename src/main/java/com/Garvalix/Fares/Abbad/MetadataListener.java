package com.Garvalix.Fares.Abbad;

/**
 * MetadataListener - Receives the status line that a StreamInfoTask fetched, or
 * StreamMetadata.empty() when it could not be had.
 */
public interface MetadataListener {
    void onMetadataReceived(StreamMetadata metadata);
}
