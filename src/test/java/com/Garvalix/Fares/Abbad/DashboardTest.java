/*
 * Checks Dashboard_000 against its resource arrays: one TextView per title in the same order, a
 * click on each item starting the activity named by the matching class entry, and the About menu
 * item's dialog. The last test has ShareActionProvider record a share choice in a history file and
 * reads it back through a new IntentChooserModel. Each test builds and sets up its own activity.
 */
package com.Garvalix.Fares.Abbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;
import com.andromo.widget.ScrollableDashboardLayout;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

  @Test
  public void showsOneItemPerTitle() {
    Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
    String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
    ScrollableDashboardLayout items = (ScrollableDashboardLayout) dashboard.findViewById(R.id.dashboard_layout);
    // The child count equals the title count, so the layout holds no views beyond the items.
    assertEquals(titles.length, items.getChildCount());
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i], ((TextView) items.getChildAt(i)).getText().toString());
    }
  }

  @Test
  public void tappingItemNStartsTheActivityOfClassN() {
    Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
    String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
    ViewGroup items = (ViewGroup) dashboard.findViewById(R.id.dashboard_layout);
    for (int i = 0; i < classes.length; i++) {
      items.getChildAt(i).performClick();
      // Class entries are relative to the package, so the started component is the package name, a
      // dot and the entry; getNextStartedActivity removes the intent it returns, so each pass
      // checks only the click just made.
      assertEquals(dashboard.getPackageName() + "." + classes[i],
          shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void aboutItemOpensAboutDialogWithVersion() {
    Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
    // Fires the options item with id R.id.about through the window as a tap would; true means an
    // item handled it.
    assertTrue(dashboard.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.about, 0));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
  }

  @Test
  public void shareHistoryIsWrittenAndReadBack() throws Exception {
    Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
    // One fake resolvable activity gives the share intent a single target, which becomes item 0 of
    // the submenu.
    ResolveInfo mail = new ResolveInfo();
    mail.activityInfo = new ActivityInfo();
    mail.activityInfo.packageName = "org.example.mail";
    mail.activityInfo.name = "org.example.mail.Send";
    mail.nonLocalizedLabel = "Mail";
    Intent share = ShareIntentFactory.createShareIntent(dashboard);
    shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(share, mail);

    // A name of its own: models are kept per name for the life of the process.
    ShareActionProvider provider = new ShareActionProvider(dashboard);
    provider.a("history_test.xml");
    provider.a(share);
    SubMenu choices = new MenuBuilder(dashboard).addSubMenu("share");
    provider.onPrepareSubMenu(choices);
    // Choosing item 0 starts the resolved activity and leads to the history file written below.
    assertTrue(provider.onMenuItemClick(choices.getItem(0)));
    assertEquals("org.example.mail.Send", shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

    File history = new File(dashboard.getFilesDir(), "history_test.xml");
    // The file is written off the test thread, so this polls up to 100 times at 20 ms (about 2 s)
    // until it exists and ends with the closing "records>" tag, meaning it is complete.
    for (int i = 0; i < 100 && !(history.exists() && new String(Files.readAllBytes(history.toPath())).endsWith("records>")); i++) {
      Thread.sleep(20);
    }
    // Another history name for the same file makes a new model, which reads the file back.
    IntentChooserModel model = IntentChooserModel.getInstance(dashboard, "history_test");
    // The read also runs in the background; each round idles the main looper so results posted
    // back are delivered, within the same 2 s bound.
    for (int i = 0; i < 100 && model.historicalRecords.isEmpty(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // flattenToShortString shortens the class to ".Send" because it lies inside its package.
    assertEquals("org.example.mail/.Send", model.historicalRecords.get(0).component.flattenToShortString());
  }
}
