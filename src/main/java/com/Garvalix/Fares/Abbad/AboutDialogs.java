package com.Garvalix.Fares.Abbad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
    //
    // about dialog
    //

    static AlertDialog createAboutDialog(final Context context) {
        final String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The same themed context both inflates the view and builds the dialog, so the content and
        // the dialog frame both take the AboutDialog style.
        final Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        final View view = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView tv;
        tv = (TextView)view.findViewById(R.id.app_version);
        if(tv!=null) {
            String v = context.getString(R.string.about_dialog_app_version, getAppVersion(context));
            tv.setText(Html.fromHtml(v));
        }
        tv = (TextView)view.findViewById(R.id.app_developer);
        if(tv!=null) {
            String d = context.getString(R.string.about_dialog_developed_by, "<b>Example Author</b>");
            tv.setText(Html.fromHtml(d));
            tv.setVisibility(View.VISIBLE);
        }
        tv = (TextView)view.findViewById(R.id.build_version);
        if(tv!=null) {
            String b = context.getString(R.string.about_dialog_build_version, "4.6.1/334");
            tv.setText(b);
        }
        tv = (TextView)view.findViewById(R.id.copyright);
        if(tv!=null) {
            String c = context.getString(R.string.about_dialog_copyright, "2016");
            tv.setText(c);
        }
        View v = view.findViewById(R.id.about_separator);
        if(v!=null) {
            v.setVisibility(View.VISIBLE);
        }
        // GONE rather than INVISIBLE, so these views take no space in the layout.
        v = view.findViewById(R.id.about_andromo);
        if(v!=null) {
            v.setVisibility(View.GONE);
        }
        v = view.findViewById(R.id.andromo_logo);
        if(v!=null) {
            v.setVisibility(View.GONE);
        }
        v = view.findViewById(R.id.andromo_banner);
        if(v!=null) {
            v.setVisibility(View.GONE);
        }
        tv = (TextView)view.findViewById(R.id.custom_text);
        if(tv!=null) {
            tv.setVisibility(View.GONE);
        }
        
        // Tracking happens each time the dialog is created, not when it is shown, so a caller that
        // creates the dialog without showing it still records a view.
        AnalyticsHelper.trackView();
        
        v = view.findViewById(R.id.analytics_notice);
        if (v != null) {
        	v.setVisibility(View.GONE);
        }
        
        // The null button listener means OK only dismisses the dialog; the caller must call show()
        // itself.
        return new AlertDialog.Builder(themedContext)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
    }

    /**
     * Returns the package's versionName, or an empty string when the package manager cannot find
     * this package.
     */
    private static String getAppVersion(final Context context) {
        String version = ""; 
        try { 
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA); 
            version = pi.versionName; 
        } catch (PackageManager.NameNotFoundException e) {} 
        return version;
    }
}
