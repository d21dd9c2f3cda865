package com.Garvalix.Fares.Abbad;

import android.app.Activity;

public final class HomeAsUpHelper {
	
	private boolean checked = false;
	private boolean homeAsUp = false;
	
	/**
	 * The answer is decided on the first call only, and later arguments are ignored.
	 */
	public final boolean shouldUseHomeAsUp(Activity activity, String homeButton) {
		if (!checked) {
			
			String logMessage = "shouldUseHomeAsUp called from " + activity;
			
			// A null homeButton also enables home-as-up when an action bar is present.
			if (!"none".equals(homeButton) && ActionBarHelper.findActionBar(activity) != null) {
				homeAsUp = true;
			}
			
			checked = true;
		}
		
		return homeAsUp;
	}

}
