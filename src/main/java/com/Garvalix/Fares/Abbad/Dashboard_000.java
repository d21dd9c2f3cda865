/*
 * Runs a dashboard screen on an ActionBarSherlock activity. It inflates a grid of tiles into a
 * ViewStub and sets up the action bar, either with a plain app-name title or with a theme. A tap
 * on a tile launches the activity whose class name sits at the same index in a string array.
 * Lifecycle events are forwarded to ActivityTracker. On destroy it strips drawables from the view
 * tree, and helper methods can rescale a layer bitmap to the screen width or height while keeping
 * its aspect ratio.
 */
package com.Garvalix.Fares.Abbad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.andromo.widget.ScrollableDashboardLayout;

import junit.framework.Assert;

public class Dashboard_000 extends SherlockActivity implements View.OnClickListener, ClassNamesProvider {
	/**
	 * Static, so all instances share it; it is only consulted for the home-as-up option when
	 * useDefaultLayout is false.
	 */
	private static HomeAsUpHelper modeResolver = new HomeAsUpHelper();

	private ImageView dashboardImage;
	
	/**
	 * The value -1 means the theme id is not resolved yet; onCreate fills it once, and onStart
	 * reuses it to reapply the theme.
	 */
	int activityIndex = -1;
	
	/**
	 * Chooses between a plain title showing the app name (true) and a themed action bar driven by
	 * activityIndex (false).
	 */
	private boolean useDefaultLayout = true;
	
	private boolean createFirst = true;
	
	private boolean useRootViewLayout = true;
	
	private boolean showShareMenu = true;

	/**
	 * Divides the passed value, treated as the target width, by the width/height ratio. Example: a
	 * 200x100 drawable has ratio 2.0, so 480 gives a height of 240.
	 */
	private int getMaintainAspectHeight(Drawable orig, int height) {
		float aspectRatio = (float)orig.getIntrinsicWidth() / (float)orig.getIntrinsicHeight();
		return (int)(height/aspectRatio);    
	}

	/**
	 * Multiplies by the width/height ratio. Example: a 200x100 drawable has ratio 2.0, so a height
	 * of 300 gives a width of 600.
	 */
	private int getMaintainAspectWidth(Drawable orig, int height) {
		float aspectRatio = (float)orig.getIntrinsicWidth() / (float)orig.getIntrinsicHeight();
		return (int)(height*aspectRatio);    
	}

	private void restoreLayerAspectRatio(LayerDrawable layers, int id) {
		// The cast requires the layer with this id to be a BitmapDrawable.
		BitmapDrawable bd = (BitmapDrawable)layers.findDrawableByLayerId(id);
		int gravity = bd.getGravity();
		// Only a full FILL_HORIZONTAL match counts, so CENTER_HORIZONTAL alone does not trigger
		// width filling; horizontal fill wins over vertical fill.
		boolean fillWidth = ((gravity & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL); 
		boolean fillHeight = ((gravity & Gravity.FILL_VERTICAL) == Gravity.FILL_VERTICAL); 
		if (fillWidth) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int newWidth = (int)dm.widthPixels;
			int newHeight = getMaintainAspectHeight(bd, newWidth);
			setLayerBitmapScaled(layers, id, bd.getBitmap(), newWidth, newHeight, gravity);
		}
		else if (fillHeight) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			ActionBar ab = this.getSupportActionBar();
			if (ab != null) {
				// Vertical fill leaves room for the action bar: an 800 px display with a 48 px bar
				// gives 752. With no action bar nothing is rescaled.
				int newHeight = (int)dm.heightPixels - ab.getHeight();
				int newWidth = getMaintainAspectWidth(bd, newHeight);
				setLayerBitmapScaled(layers, id, bd.getBitmap(), newWidth, newHeight, gravity);
			}
		}
	}
	
	private void setLayerBitmapScaled(LayerDrawable layers, int id, Bitmap bm, int newWidth, int newHeight, int gravity) {
		// The filter flag set to true gives a smoother scaled image; the new drawable keeps the
		// old gravity so the layer positions it the same way.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

		// create a drawable from Bitmap
		if (resizedBitmap != null) {
			BitmapDrawable bm2 = new BitmapDrawable(getResources(), resizedBitmap);
			bm2.setGravity(gravity);
			layers.setDrawableByLayerId(id, bm2);
		}
	}

	/**
	 * Recurses depth-first so each child's drawables are released before removeAllViews empties
	 * the group. dashboardImage is cleared only on the first call, since it is then set to null.
	 */
	private void unbindDrawables(View rootView) {
		if (dashboardImage != null) {
			dashboardImage.setImageDrawable(null);
			dashboardImage.setBackgroundDrawable(null);
			dashboardImage = null;
		}
		if (rootView.getBackground() != null) {
			// Detaching the callback stops the background drawable from holding a reference to its
			// view.
			rootView.getBackground().setCallback(null);
		}
		if (rootView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) rootView).getChildAt(i));
			}
			((ViewGroup) rootView).removeAllViews();
		}
	}

	@Override
	public String[] getClassNamesArray(Context c) {
		return c.getResources().getStringArray(R.array.activity_000_classes);
	}

	public int getClassNamesArrayResId() {
		return R.array.activity_000_classes;
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super.onBackPressed runs, since super may finish the
		// activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		String messageText = "onClick = " + v;
		String packageName = getPackageName();
		if (v != null) {
		  ViewParent parent = v.getParent();
		  // Only taps on direct children of the dashboard layout are handled; any other view is
		  // ignored.
		  if (parent instanceof ScrollableDashboardLayout) {
				String[] itemTitles = getResources().getStringArray(R.array.activity_000_titles);
				String[] activity_classes = getResources().getStringArray(R.array.activity_000_classes);
				// The tile's child position picks the entry in both arrays. Example: the third
				// tile, index 2, launches activity_000_classes[2] with title itemTitles[2].
				int index = ((ScrollableDashboardLayout)findViewById(R.id.dashboard_layout)).indexOfChild(v);
				Assert.assertTrue("Calculated item position too large for number of items in activity_classes array.", index < activity_classes.length);
				String activityClass = itemTitles[index];
				if (index < activity_classes.length) {
					ActivityLauncher.launchActivityByName(this, activity_classes[index], activityClass);
				} 
				else {
					String layoutIndex = "index " + index + " out of range for activity class list.";
				}
			}
		}
	}

	/** Called when the activity is first created. */
	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_000_layout);  
		ViewStub vst = (ViewStub)findViewById(R.id.classic);
		if (vst != null) {
			vst.setLayoutResource(R.layout.andromo_dashboard_classic_items_000);
			// Passing -1 (View.NO_ID) lets the inflated layout keep its own id instead of taking a
			// new one.
			vst.setInflatedId(-1);
			View view = vst.inflate();
			if (view == null) { 
				vst.setVisibility(View.GONE);
			}
		}
		// On API 10 and below, the slide animation is applied explicitly.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			if (this.useDefaultLayout) {
				ActionBarHelper.setDisplayOptions(ab, true, false);
				ActionBarHelper.setTitle(ab, this.getString(R.string.app_name));
				ab.setHomeButtonEnabled(false);
			} 
			else {
				if (activityIndex == -1) {
					activityIndex = ActionBarHelper.getThemeId(this);
					String messageText = "mActivityIndex: " + activityIndex;
				}
				ActionBarHelper.setDisplayOptions(ab,
						false,
						this.modeResolver.shouldUseHomeAsUp(this, "classic"));
				ActionBarHelper.applyTheme(this, ab, activityIndex);
			}
		}		
		// Hands the root LinearLayout to the tracker so it can work with the screen's content.
		if (useRootViewLayout) {
			ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.RootView));
		}
		WindowHelper.setup(this);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 builds the about dialog; other ids are handled by the superclass.
		switch(id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The share menu is inflated before the default menu, so its items come first.
		if (showShareMenu) {
			inflater.inflate(R.menu.dashboard_options_menu, menu);
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(ShareIntentFactory.createShareIntent(this));
				}
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// The view tree is still reachable after super.onDestroy, so its drawables and children
		// can be released before a garbage collection is requested.
		View rootView = findViewById(R.id.RootView);
		unbindDrawables(rootView);
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The helper gets the first chance; super handles the item only if the helper returns
		// false.
		return (ActionBarHelper.handleOptionsItem(this, item)) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		String messageText = "dialog id: " + id;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The theme is reapplied on every start when the themed action bar is in use.
		if (!useDefaultLayout) {
			ActionBarHelper.updateTheme(getSupportActionBar(), activityIndex);
		}
		ActivityTracker.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
	}

}
