package com.Garvalix.Fares.Abbad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's provider: a submenu of the activities that take the share intent, ranked by
 * the history of earlier choices that IntentChooserModel keeps in a private file.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private final Context context;

    private IntentChooserModel model;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /** Names the history file. */
    public void a(String fileName) {
        model = IntentChooserModel.getInstance(context, fileName);
    }

    /** Sets the intent to share. */
    public void a(Intent intent) {
        model.setIntent(intent);
    }

    @Override
    public android.view.View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        if (model == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < model.getActivityCount(); i++) {
            ResolveInfo info = model.getActivity(i);
            subMenu.add(0, i, i, info.loadLabel(pm)).setIcon(info.loadIcon(pm))
                    .setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = model.chooseActivity(item.getItemId());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intent);
        }
        return true;
    }
}
