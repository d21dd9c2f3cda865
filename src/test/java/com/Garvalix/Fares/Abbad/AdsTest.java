/*
 * Checks two ad paths. A full lifecycle of the Dashboard_000 screen, after one fallback request,
 * leaves every static FallbackAdNetwork field of FallbackAdManager null. Closing an interstitial
 * while a play is pending asks for it through a started service intent and clears the pending
 * item.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void screenLifecycleRunsThroughFallbackAdManagerAndCreatesNoNetwork() throws Exception {
        ActivityController<Dashboard_000> c = Robolectric.buildActivity(Dashboard_000.class).setup();
        new FallbackAdManager().getNextFallbackNetwork(c.get(), c.get().findViewById(R.id.RootView));
        c.pause().resume().pause().stop().destroy();
        // Each declared field whose type is a FallbackAdNetwork or a subtype is checked; reading
        // it with a null receiver works only for a static field, so an instance field of that type
        // would throw here.
        for (Field f : FallbackAdManager.class.getDeclaredFields()) {
            if (FallbackAdNetwork.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                assertNull(f.getName(), f.get(null));
            }
        }
    }

    @Test
    public void closingInterstitialPlaysPendingItemIfPaused() {
        Application app = RuntimeEnvironment.getApplication();
        AudioItem item = new AudioItem("a.mp3", "A", null, TrackType.ASSET);
        // These static fields are the state onAdClosed reads, so they must be set before the
        // listener is built and called.
        InterstitialHelperBase.context = app;
        InterstitialHelperBase.playWhenClosed = true;
        InterstitialHelperBase.pendingItem = item;
        new InterstitialAdListener(new AdManager()).onAdClosed();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("com.Garvalix.Fares.Abbad.audio.action.PLAY_IF_PAUSED", sent.getAction());
        assertSame(item, sent.getParcelableExtra("com.Garvalix.Fares.Abbad.extra.AUDIO_ITEM"));
        assertNull(InterstitialHelperBase.pendingItem);
    }
}
