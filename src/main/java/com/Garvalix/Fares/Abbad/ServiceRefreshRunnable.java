/*
 * When run, calls expandPlaylist and then refreshPlaylist on the owner of the given
 * ReadHistoryTask, always in that order.
 */
package com.Garvalix.Fares.Abbad;

final class ServiceRefreshRunnable implements Runnable {
    final ReadHistoryTask task;
    ServiceRefreshRunnable(final ReadHistoryTask task) {
        this.task = task;
    }
    @Override
    public final void run() {
        this.task.owner.expandPlaylist();
        this.task.owner.refreshPlaylist();
    }
}
