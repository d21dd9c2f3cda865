/*
 * Reacts to interstitial ad events for an AdManager. On close it clears the ad, may ask
 * AudioService to resume a pending item, and then notifies the owner. On a load failure it clears
 * the ad and asks the owner for the next fallback.
 */
package com.Garvalix.Fares.Abbad;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * InterstitialAdListener - Listener for interstitial ad events.
 *
 * Handles ad dismissal to resume paused audio playback.
 */
final class InterstitialAdListener extends AdListener {
    private final AdManager owner;

    InterstitialAdListener(final AdManager adManager) {
        this.owner = adManager;
    }

    @Override
    public final void onAdClosed() {
        // The ad is cleared first, so the owner already has no ad when onAdDismissed runs at the
        // end.
        owner.interstitialAd = null;

        // Resume playback on ad dismiss.
        final Context ctx = InterstitialHelperBase.context;
        // Resuming needs both a stored context and the playWhenClosed flag; otherwise only the
        // cleanup below runs.
        if (ctx != null && InterstitialHelperBase.playWhenClosed) {
            InterstitialHelperBase.handleAdClosed(ctx);

            if (InterstitialHelperBase.pendingItem != null) {
                final Intent intent = new Intent("com.Garvalix.Fares.Abbad.audio.action.PLAY_IF_PAUSED", null, ctx,
                        AudioService.class);
                intent.putExtra("com.Garvalix.Fares.Abbad.extra.AUDIO_ITEM", InterstitialHelperBase.pendingItem);
                ctx.startService(intent);
                // The item is cleared after startService, so it is not sent again on a later
                // close. With no pending item, resumePending is reset instead.
                InterstitialHelperBase.pendingItem = null;
            } else {
                InterstitialHelperBase.resumePending = false;
            }
        }
        // The context is cleared on every close, so the next ad must store a new one before
        // anything can resume.
        InterstitialHelperBase.context = null;

        owner.onAdDismissed();
    }

    @Override
    public final void onAdFailedToLoad(final int errorCode) {
        final String msg = "onAdFailedToLoad " + errorCode;
        // The load is marked finished before the fallback is requested, and the failed ad
        // reference is dropped rather than kept.
        owner.onAdLoadFinished();
        owner.interstitialAd = null;
        owner.loadNextFallback();
    }

    @Override
    public final void onAdLoaded() {
        owner.onAdLoadFinished();
    }
}
