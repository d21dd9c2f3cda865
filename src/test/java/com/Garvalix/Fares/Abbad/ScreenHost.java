package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import androidx.test.platform.app.InstrumentationRegistry;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.BindException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, as a device does it: started services run on one instance per class
 * (IntentService work done), bindService answered with the service's own binder, MediaPlayer
 * accepting any source, screens opened from the dashboard.
 */
final class ScreenHost extends ExternalResource {
  final Application app = RuntimeEnvironment.getApplication();
  private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
  private int startId;
  private HttpServer files;

  ScreenHost() {
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    binding().host = this;
  }

  private static Binding binding() {
    return (Binding) Shadow.extract(InstrumentationRegistry.getInstrumentation());
  }

  /**
   * bindService as a device does it (set in robolectric.properties): each service answers with its
   * own binder, created on first bind, and a bind is no start (Robolectric lists it as started).
   */
  @Implements(Instrumentation.class)
  public static class Binding extends ShadowInstrumentation {
    ScreenHost host;
    final Set<Intent> binds = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
      Service service = host == null ? null : host.service(intent.getComponent().getClassName());
      if (service == null) {
        return super.getServiceConnectionDataWrapper(intent);
      }
      binds.add(intent);
      return new ServiceConnectionDataWrapper(intent.getComponent(), service.onBind(intent));
    }
  }

  /** Serves the stream server's files (its M3U among them) on localhost:8000 unless it runs itself. */
  @Override
  protected void before() throws IOException {
    try {
      files = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
    } catch (BindException e) {
      return;
    }
    files.createContext("/", x -> {
      byte[] b = Files.readAllBytes(Paths.get("stubs/streamserver/files", x.getRequestURI().getPath()));
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    files.start();
  }

  @Override
  protected void after() {
    if (files != null) {
      files.stop(0);
    }
  }

  /** showDialog as a device does it (set in robolectric.properties): a dialog is prepared each time it shows. */
  @Implements(Activity.class)
  public static class Dialogs extends ShadowActivity {
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
      Dialog dialog = getDialogById(id);
      if (dialog != null) {
        try {
          Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
          prepare.setAccessible(true);
          prepare.invoke(realActivity, id, dialog, args);
        } catch (ReflectiveOperationException e) {
          throw new AssertionError(e);
        }
      }
      return super.showDialog(id, args);
    }
  }

  /** The running instance of a service class, created on first use; null for a class not built. */
  Service service(String name) {
    if (!services.containsKey(name)) {
      try {
        services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
      } catch (ClassNotFoundException e) {
        return null;
      }
    }
    return services.get(name).get();
  }

  /** Taps the screen's dashboard item and starts the activity that the tap asks for. */
  <T extends Activity> T open(Class<T> screen) throws Exception {
    Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
    String[] classes = app.getResources().getStringArray(R.array.activity_000_classes);
    ((ViewGroup) dashboard.findViewById(R.id.dashboard_layout))
        .getChildAt(Arrays.asList(classes).indexOf(screen.getSimpleName())).performClick();
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(screen, intent).setup().get();
    settle();
    return activity;
  }

  /** Runs started and stopped services and idles every looper until nothing is left to do. */
  void settle() throws Exception {
    for (int quiet = 0, round = 0; quiet < 5 && round < 100; round++) {
      boolean busy = false;
      for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; busy = true) {
        if (!binding().binds.remove(i)) {
          service(i.getComponent().getClassName()).onStartCommand(i, 0, ++startId);
        }
      }
      for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; busy = true) {
        ServiceController<? extends Service> service = services.remove(i.getComponent().getClassName());
        if (service != null) {
          service.destroy();
        }
      }
      for (Looper looper : ShadowLooper.getAllLoopers()) {
        shadowOf(looper).idle();
      }
      services.values().removeIf(s -> s.get() instanceof IntentService
          && shadowOf(s.get()).isStoppedBySelf() && s.destroy() != null);
      quiet = busy ? 0 : quiet + 1;
      Thread.sleep(20);
    }
  }
}
