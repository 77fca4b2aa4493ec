/*
 * A base activity that can host other activities as embedded pages and can ask the launcher to pin
 * a shortcut to a screen. Subclasses decide whether a screen offers a shortcut and what ending the
 * app means.
 */
package com.belleren.commonreferences.widgets;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Build;

import com.belleren.common.R;

/**
 * Base of every screen. It is an ActivityGroup, so the home screen can embed its pages through
 * getLocalActivityManager().
 */
public class HFActivity extends ActivityGroup {

	public int getAndroidVersionLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Asks the launcher for a home-screen shortcut that starts the given activity.
	 */
	public void addShortCut(Activity act) {
		// The shortcut starts a MAIN/LAUNCHER intent for the activity's own class, so tapping it
		// starts that screen the way the app icon would.
		Intent shortcutIntent = new Intent(act, act.getClass());
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut when one with this name already exists.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(act, R.drawable.ic_launcher));
		act.sendBroadcast(shortcut);
	}

	/**
	 * Screens that offer a shortcut override this; the others add none.
	 */
	public void checkShortCut(Activity act) {
	}

	/**
	 * Ends this screen; the home screen overrides it to end the whole application.
	 */
	protected void killAppliction() {
		finish();
	}
}
