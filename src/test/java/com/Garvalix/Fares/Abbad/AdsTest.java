package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void screenLifecycleRunsThroughFallbackAdManagerAndCreatesNoNetwork() throws Exception {
        ActivityController<Dashboard_000> c = Robolectric.buildActivity(Dashboard_000.class).setup();
        new FallbackAdManager().getNextFallbackNetwork(c.get(), c.get().findViewById(R.id.RootView));
        c.pause().resume().pause().stop().destroy();
        for (Field f : FallbackAdManager.class.getDeclaredFields()) {
            if (FallbackAdNetwork.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                assertNull(f.getName(), f.get(null));
            }
        }
    }
}
