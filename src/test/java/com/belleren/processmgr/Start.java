// The host's part of the start: Robolectric stands in for the device. It launches the manifest's
// launcher activity as a device does and prints what the screen shows. Run: see README.md.
package com.belleren.processmgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleren.common.R;
import com.belleren.commonreferences.activities.ActivityHomeMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Home menu rows in screen order; the first child of each is expected to be its label.
	 */
	private static final int[] MENU = {R.id.ly_item_airpush, R.id.ly_item_running_process, R.id.ly_item_boot,
			R.id.ly_item_push, R.id.ly_item_sns, R.id.ly_item_google_play, R.id.ly_item_follow_weibo,
			R.id.ly_item_check_new, R.id.ly_item_feedback};

	/** Launches the home screen and waits until its first page has loaded. */
	public static ActivityHomeMain launch() throws InterruptedException {
		// setup takes the activity through create, start, post-create, resume and visible.
		ActivityHomeMain home = Robolectric.buildActivity(ActivityHomeMain.class).setup().get();
		waitForPage(page(home));
		return home;
	}

	/** The embedded page's window: a view tree of its own inside containerBody. */
	public static View page(Activity home) {
		// Child 0 is the current page's window; null if no page has been added yet.
		return ((ViewGroup) home.findViewById(R.id.containerBody)).getChildAt(0);
	}

	/** A list page loads on a thread of its own and hands the result to the main looper. */
	public static void waitForPage(View page) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds, then it goes on without failing. The
		// sleep gives the loader thread real time, and idleFor moves the paused main looper's
		// clock and runs what was posted; if the page is loaded after the third round, the loop
		// stops at i = 3.
		for (int i = 0; i < 200 && !loaded(page); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// One more frame lays the loaded list out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Prints the screen and asserts nothing; it fails only if launching or a lookup throws.
	 */
	@Test
	public void start() throws Exception {
		ActivityHomeMain home = launch();
		View page = page(home);
		StringBuilder screen = new StringBuilder("Menu:\n");
		for (int id : MENU) {
			screen.append("  ").append(((TextView) ((RelativeLayout) home.findViewById(id)).getChildAt(0)).getText()).append('\n');
		}
		screen.append("Page: ").append(text(page, R.id.content_title)).append('\n');
		screen.append("  ").append(text(page, R.id.tv_running_process)).append(text(page, R.id.tv_running_process_count)).append('\n');
		// The service line is printed only when the page shows it.
		if (page.findViewById(R.id.tv_running_service).getVisibility() == View.VISIBLE) {
			screen.append("  ").append(text(page, R.id.tv_running_service)).append(text(page, R.id.tv_running_service_count)).append('\n');
		}
		screen.append("  ").append(text(page, R.id.tv_app_desc)).append('\n');
		ListView list = page.findViewById(R.id.commonList);
		// The adapter of a list with headers counts the headers first, so the loop skips them;
		// each row is inflated fresh, not recycled.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			screen.append("  [").append(text(row, R.id.title)).append("] ").append(text(row, R.id.name))
					.append("  ").append(text(row, R.id.tv_package_name)).append('\n');
		}
		System.out.print(screen);
	}

	private static boolean loaded(View page) {
		View loading = page.findViewById(R.id.loadingLayout);
		// A page without loadingLayout never counts as loaded, so waitForPage spends its full wait
		// on it.
		return loading != null && loading.getVisibility() == View.GONE;
	}

	static CharSequence text(View parent, int id) {
		// Throws ClassCastException if the id is not a TextView and NullPointerException if no
		// view has it.
		return ((TextView) parent.findViewById(id)).getText();
	}
}
