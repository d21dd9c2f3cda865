/*
 * Drives the app under Robolectric from a script of steps, acting as the device around it. start()
 * registers a share target, opens the launcher activity, then runs perform, settle and print for
 * each step, and finally draws the top window into a PNG. Screens form a stack of
 * ActivityControllers: open pushes them, and settle follows started intents and pops finished
 * screens until three quiet rounds pass, so every perform is followed by settle. A submenu opened
 * by a menu step is kept in opened for the next pick step only. TagReader shadows
 * MediaMetadataRetriever and parses ID3v2 text frames from a file's real bytes.
 */
package com.Garvalix.Fares.Abbad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.media.MediaMetadataRetriever;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as a device would: mvn -q test -Dtest=StartApp [-Dsteps="..."] [-Dpng=target/screen.png]
 *
 * <p>It does the host's part only: the launcher activity from the manifest, started services run
 * (one instance per class, IntentService work done), bindService answered with the service's own
 * binder, started activities followed, MediaPlayer accepting any source, and a file's own ID3 tags
 * reported through MediaMetadataRetriever, and one other app, "Mail", takes text shares. Steps,
 * separated by ';': {@code tap NAME} (a view by id name or by its text, or its nearest clickable
 * parent), {@code row N}, {@code long N TITLE} (long-press row N, pick the context item titled
 * TITLE), {@code menu NAME} (an options item by id name), {@code pick TITLE} (an entry of the list
 * that the menu item opened), {@code seek MS} (drag the seek bar), {@code back}, {@code rotate},
 * {@code wait MS}. After each step it prints the top screen's visible text, an open list or dialog
 * and the last toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.TagReader.class)
public class StartApp {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Back stack with the top screen at the head; push, peek and pop on ArrayDeque all work on the
   * head.
   */
  private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
  private ScreenHost host;
  /**
   * Text of the toast printed last, compared by identity so one toast is not printed again after
   * every step.
   */
  private CharSequence lastToast;
  /**
   * Cleared at the start of each perform, so a list opened by a menu step can be picked only in
   * the very next step.
   */
  private Menu opened;

  @Test
  public void start() throws Exception {
    host = new ScreenHost();
    // Reports external storage as mounted to code that checks its state.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
    // An activity from another package, labelled and given a SEND text/plain filter, gives share
    // queries one target to find; open() only logs intents aimed at it.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail).nonLocalizedLabel = "Mail";
    IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
    send.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);
    open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    settle();
    print("start");
    // An unset property splits into one empty string, which the trim check skips; trimming also
    // allows spaces around each ';'.
    for (String step : System.getProperty("steps", "").split(";")) {
      if (!step.trim().isEmpty()) {
        perform(step.trim());
        settle();
        print(step.trim());
      }
    }
    // Drawing uses the decor view's size from the last layout; NATIVE graphics mode makes the
    // pixels real.
    View root = top().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    String png = System.getProperty("png", "target/screen.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== wrote " + png);
  }

  private Activity top() {
    return screens.peek().get();
  }

  private void perform(String step) throws Exception {
    // Limit 3 keeps spaces in a context item title: "long 2 Set as ringtone" gives words long, 2
    // and "Set as ringtone", while arg is everything after the first space.
    String[] words = step.split(" ", 3);
    String arg = step.contains(" ") ? step.substring(step.indexOf(' ') + 1) : "";
    Menu shown = opened;
    opened = null;
    switch (words[0]) {
      case "tap":
        // An open dialog is searched first because it lies over the activity; the activity is
        // searched only if the dialog has no match.
        View view = dialog() != null ? find(dialog().getWindow().getDecorView(), arg) : null;
        view = view != null ? view : find(top().getWindow().getDecorView(), arg);
        if (view == null) {
          throw new AssertionError("no view " + arg);
        }
        View touched = view;
        // Climbs to the nearest clickable ancestor, such as a row holding the matched label; if
        // none is clickable, the matched view itself is clicked.
        while (!touched.isClickable() && touched.getParent() instanceof View) {
          touched = (View) touched.getParent();
        }
        (touched.isClickable() ? touched : view).performClick();
        break;
      case "row":
        ListView list = top().findViewById(android.R.id.list);
        int n = Integer.parseInt(arg);
        // The row view comes fresh from the adapter, so a row that is not laid out on screen can
        // still be clicked.
        list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
        break;
      case "long":
        longPress(Integer.parseInt(words[1]), words[2]);
        break;
      case "menu":
        // The Up button is handed straight to the activity as a fake item instead of going through
        // the options panel.
        if (id(arg) == android.R.id.home) {
          top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        } else {
          Window window = top().getWindow();
          window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id(arg), 0);
          // Reads the panel's private menu through reflection to find the item just acted on; if
          // it has a submenu, that list is kept for a following pick.
          Method state = window.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
          state.setAccessible(true);
          Object panel = state.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
          Field menu = panel.getClass().getDeclaredField("menu");
          menu.setAccessible(true);
          MenuItem item = ((Menu) menu.get(panel)).findItem(id(arg));
          opened = item != null && item.hasSubMenu() ? item.getSubMenu() : null;
        }
        break;
      case "pick":
        for (int i = 0; shown != null && i < shown.size(); i++) {
          // contentEquals compares against the title as a CharSequence, so styled titles still
          // match on their text.
          if (arg.contentEquals(shown.getItem(i).getTitle())) {
            shown.performIdentifierAction(shown.getItem(i).getItemId(), 0);
            return;
          }
        }
        throw new AssertionError("no open list entry " + arg);
      case "seek":
        SeekBar bar = top().findViewById(id("seekbar"));
        // Maps a value in min..max onto the track between the paddings: width 500, paddings 16,
        // range 0..1000 and seek 250 give x = 16 + 250 * 468 / 1000 = 133.
        float x = bar.getPaddingLeft() + (Integer.parseInt(arg) - bar.getMin()) * (float)
            (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (bar.getMax() - bar.getMin());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x move the bar to that point and end the drag in one
        // gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        break;
      case "back":
        if (dialog() != null) {
          dialog().onBackPressed();
        } else {
          top().onBackPressed();
        }
        break;
      case "rotate":
        // Orientation 2 is landscape, so each rotate step toggles between portrait and landscape.
        RuntimeEnvironment.setQualifiers(
            app.getResources().getConfiguration().orientation == 2 ? "+port" : "+land");
        screens.peek().configurationChange().visible();
        break;
      case "wait":
        // Waits in real time, advancing the main looper 100 ms at a time and sleeping so
        // background threads also progress.
        long end = System.currentTimeMillis() + Long.parseLong(arg);
        while (System.currentTimeMillis() < end) {
          ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
          Thread.sleep(100);
        }
        break;
      default:
        throw new IllegalArgumentException("unknown step " + step);
    }
  }

  /**
   * Simulates a long-press without touch: builds the menu info for row n, lets the activity fill a
   * real context menu, then passes the chosen item through a proxy whose getMenuInfo returns that
   * info and which forwards every other call to the item.
   */
  private void longPress(int n, String title) {
    Activity activity = top();
    ListView list = activity.findViewById(android.R.id.list);
    ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
        list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    activity.onCreateContextMenu(menu, list, info);
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (title.contentEquals(item.getTitle())) {
        activity.onContextItemSelected((MenuItem) Proxy.newProxyInstance(
            MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
            (p, m, a) -> m.getName().equals("getMenuInfo") ? info : m.invoke(item, a)));
        return;
      }
    }
    throw new AssertionError("no context item " + title);
  }

  /** The dialog open on the screen, or null. */
  private static Dialog dialog() {
    // The latest dialog may already be dismissed; only one still showing counts.
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  private int id(String name) {
    // The app's own ids are tried first, then the platform's, so names like list or home resolve;
    // the result is 0 if neither has the name.
    int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
    return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
  }

  private View find(View v, String name) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    // Matches by resource id or by exact text, depth-first, so the first match in child order
    // wins; invisible subtrees are never searched.
    if (v.getId() == id(name) && v.getId() != View.NO_ID
        || v instanceof TextView && name.contentEquals(((TextView) v).getText())) {
      return v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = find(((ViewGroup) v).getChildAt(i), name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private void open(Intent intent) throws Exception {
    // Intents with no component or for another package are logged with their shared text instead
    // of being started.
    if (intent.getComponent() == null
        || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
      System.out.println("  -- started another app: " + intent + " text: " + intent.getStringExtra(Intent.EXTRA_TEXT));
      return;
    }
    String name = intent.getComponent().getClassName();
    // With CLEAR_TOP and an instance on the stack, screens are destroyed down to and including
    // that instance before a new one is pushed; otherwise the old top is only paused and stopped.
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
        && screens.stream().anyMatch(s -> s.get().getClass().getName().equals(name))) {
      while (!screens.isEmpty()) {
        ActivityController<? extends Activity> screen = screens.pop();
        screen.pause().stop().destroy();
        if (screen.get().getClass().getName().equals(name)) {
          break;
        }
      }
    } else if (!screens.isEmpty()) {
      screens.peek().pause().stop();
    }
    // setup() takes the new activity through create, start, resume and visible.
    screens.push(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
  }

  /** Runs what the app started, and follows started and finished screens, until nothing is left. */
  private void settle() throws Exception {
    // Ends after three rounds in a row with nothing started or finished, or after 100 rounds, so
    // screens that keep starting others cannot loop forever.
    for (int quiet = 0, round = 0; quiet < 3 && round < 100; round++) {
      host.settle();
      boolean busy = false;
      // busy is set in the loop's update clause, so it becomes true only after at least one intent
      // was opened.
      for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
        open(i);
      }
      // One finished screen is removed per round; the next round handles any others.
      if (!screens.isEmpty() && top().isFinishing()) {
        screens.pop().pause().stop().destroy();
        if (!screens.isEmpty()) {
          // restart() and resume() bring the screen below back to the foreground.
          screens.peek().restart().resume();
        }
        busy = true;
      }
      quiet = busy ? 0 : quiet + 1;
      Thread.sleep(50);
    }
  }

  private void print(String step) {
    System.out.println("== " + step + ": " + top().getClass().getSimpleName());
    print(top().getWindow().getDecorView(), "  ");
    for (int i = 0; opened != null && i < opened.size(); i++) {
      System.out.println((i == 0 ? "  -- list:\n" : "") + "    " + opened.getItem(i).getTitle());
    }
    if (dialog() != null) {
      System.out.println("  -- dialog:");
      print(dialog().getWindow().getDecorView(), "    ");
    }
    CharSequence toast = ShadowToast.getTextOfLatestToast();
    if (toast != null && toast != lastToast) {
      System.out.println("  -- toast: " + toast);
      lastToast = toast;
    }
  }

  /**
   * Each nesting level adds one space; empty texts and invisible subtrees are skipped.
   */
  private static void print(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(indent + ((TextView) v).getText());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        print(((ViewGroup) v).getChildAt(i), indent + " ");
      }
    }
  }

  /** Reports the ID3v2 tags that a local or served MP3 file holds. */
  @Implements(MediaMetadataRetriever.class)
  public static class TagReader extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
      try (FileChannel channel = new FileInputStream(fd).getChannel()) {
        // Only the first 64 KiB is read; frames that run past it are dropped by the bounds check
        // in tags.
        ByteBuffer head = ByteBuffer.allocate((int) Math.min(length, 65536));
        channel.read(head, offset);
        // Tags are stored under the same DataSource key the base shadow builds for this call, so
        // its later metadata lookups find them.
        tags(head.array(), DataSource.toDataSource(fd, offset, length));
      } catch (Exception e) {
        // an unreadable file reports no tags
      }
      // The base shadow still gets the source whether or not any tags were found.
      super.setDataSource(fd, offset, length);
    }

    @Implementation
    @Override
    protected void setDataSource(String uri, Map<String, String> headers) {
      read(uri, DataSource.toDataSource(uri, headers));
      super.setDataSource(uri, headers);
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
      // Plain paths become file: URLs so URL.openStream reads them from disk; paths that already
      // have a scheme pass as they are.
      read(path.contains("://") ? path : "file:" + path, DataSource.toDataSource(path));
      super.setDataSource(path);
    }

    private static void read(String url, DataSource source) {
      try (InputStream in = new URL(url).openStream()) {
        tags(in.readNBytes(65536), source);
      } catch (Exception e) {
        // an unreachable file reports no tags
      }
    }

    private static void tags(byte[] b, DataSource source) {
      // An ID3v2 header is 10 bytes: "ID3", version at byte 3, revision, flags, then the syncsafe
      // tag size at byte 6.
      if (b.length < 10 || b[0] != 'I' || b[1] != 'D' || b[2] != '3') {
        return;
      }
      // The stored tag size excludes the 10-byte header.
      int end = 10 + syncsafe(b, 6);
      // Each frame needs a 10-byte header: a 4-byte id, a 4-byte size and 2 flag bytes.
      for (int p = 10; p + 10 < Math.min(end, b.length); ) {
        String frame = new String(b, p, 4, StandardCharsets.ISO_8859_1);
        // Version 4 stores frame sizes syncsafe, while version 3 stores plain big-endian 32-bit
        // sizes.
        int size = b[3] == 4 ? syncsafe(b, p + 4) : ByteBuffer.wrap(b, p + 4, 4).getInt();
        // A size of 0 marks padding, and a frame past the buffer cannot be read, so both end
        // parsing.
        if (size <= 0 || p + 10 + size > b.length) {
          break;
        }
        int key = frame.equals("TIT2") ? MediaMetadataRetriever.METADATA_KEY_TITLE
            : frame.equals("TPE1") ? MediaMetadataRetriever.METADATA_KEY_ARTIST
            : frame.equals("TALB") ? MediaMetadataRetriever.METADATA_KEY_ALBUM
            : frame.equals("TYER") || frame.equals("TDRC") ? MediaMetadataRetriever.METADATA_KEY_YEAR
            : -1;
        if (key >= 0) {
          // The first body byte names the encoding: 0 ISO-8859-1, 1 UTF-16 with a byte-order mark,
          // 2 UTF-16BE, 3 UTF-8.
          int enc = b[p + 10];
          String text = new String(b, p + 11, size - 1, enc == 1 ? StandardCharsets.UTF_16
              : enc == 2 ? StandardCharsets.UTF_16BE : enc == 3 ? StandardCharsets.UTF_8
              : StandardCharsets.ISO_8859_1);
          // NUL terminators and separators are removed before the value is stored.
          addMetadata(source, key, text.replace("\0", "").trim());
        }
        p += 10 + size;
      }
    }

    private static int syncsafe(byte[] b, int p) {
      // Seven bits per byte: bytes 00 00 02 01 give 2 << 7 | 1 = 257.
      return (b[p] & 0x7f) << 21 | (b[p + 1] & 0x7f) << 14 | (b[p + 2] & 0x7f) << 7 | (b[p + 3] & 0x7f);
    }
  }
}
