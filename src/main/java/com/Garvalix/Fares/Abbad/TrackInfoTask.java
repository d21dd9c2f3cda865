package com.Garvalix.Fares.Abbad;

/**
 * TrackInfoTask - A running track-info lookup (StreamInfoTask, MetadataLoadTask, FileInfoLoader)
 * that an activity keeps so it can cancel it. AsyncTask.cancel implements it.
 */
public interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
