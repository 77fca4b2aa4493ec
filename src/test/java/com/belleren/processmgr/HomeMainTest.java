/*
 * Robolectric tests of the home screen. They launch it through Start and click menu entries, then
 * check which page is embedded, where the side menu is scrolled, and which dialogs, toasts,
 * intents, broadcasts and log lines result. Before asserting, the tests wait for a page through
 * Start.waitForPage or run the queued main-looper work.
 */
package com.belleren.processmgr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belleren.common.R;
import com.belleren.commonreferences.activities.ActivityHomeMain;
import com.belleren.commonreferences.activities.ActivityWebkitBrowser;
import com.belleren.commonreferences.widgets.HorizontalMenuScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeMainTest {

	private static HorizontalMenuScrollView menu(ActivityHomeMain home) {
		return home.findViewById(R.id.main_area);
	}

	/**
	 * Reads the title of the page that is embedded in the home screen right now.
	 */
	private static String title(ActivityHomeMain home) {
		return ((TextView) Start.page(home).findViewById(R.id.content_title)).getText().toString();
	}

	/**
	 * Runs every task queued on the main looper, so posted scrolls and clicks take effect before
	 * the next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchSizesMenuAndMenuEntryReplacesPage() throws Exception {
		ActivityHomeMain home = Start.launch();
		View setting = home.findViewById(R.id.setting_btn);
		// The expected menu width is the setting button's right edge plus the margin. For example,
		// left 100, width 50 and margin 10 give 160.
		int width = setting.getLeft() + setting.getWidth() + home.getResources().getDimensionPixelSize(R.dimen.main_menu_margin);
		// Makes sure layout has run before sizes are compared.
		assertTrue(setting.getWidth() > 0);
		assertEquals(width, home.findViewById(R.id.ly_home).getWidth());
		assertEquals(0, menu(home).getScrollX());
		assertTrue(menu(home).isShowMenu());
		assertEquals(home.getString(R.string.item_title_airpush), title(home));

		home.findViewById(R.id.ly_item_running_process).performClick();
		Start.waitForPage(Start.page(home));
		// One child means the chosen page replaced the old one instead of being stacked on it.
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.containerBody)).getChildCount());
		assertEquals(home.getString(R.string.item_title_running_process), title(home));
		// Choosing an entry hides the menu by scrolling exactly the menu width.
		assertEquals(width, menu(home).getScrollX());
		assertFalse(menu(home).isShowMenu());
	}

	@Test
	public void menuButtonBackKeyAndSettings() throws Exception {
		ActivityHomeMain home = Start.launch();
		View menuButton = Start.page(home).findViewById(R.id.ly_home);
		// Each click on the page's menu button flips the menu; the test checks three flips in a
		// row.
		menuButton.performClick();
		idle();
		assertFalse(menu(home).isShowMenu());
		menuButton.performClick();
		idle();
		assertTrue(menu(home).isShowMenu());
		menuButton.performClick();
		idle();
		assertFalse(menu(home).isShowMenu());

		// With the menu hidden, back is consumed and only brings the menu back, with no dialog.
		assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(menu(home).isShowMenu());
		assertNull(ShadowDialog.getLatestDialog());
		// A second back, now with the menu shown, asks about exiting through a dialog.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("退出当前应用", shadowOf(exit).getMessage().toString());

		home.findViewById(R.id.setting_btn).performClick();
		assertEquals("Comming soon.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void googlePlayOpensMarketOrInAppBrowserAndWeibo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With the store package installed, the entry hands a market intent to the system and
		// leaves the embedded page unchanged.
		PackageListTest.install("com.android.vending", "Store", 0, null, null, null);
		ActivityHomeMain home = Start.launch();
		View page = Start.page(home);
		home.findViewById(R.id.ly_item_google_play).performClick();
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.belleren.processmgr", market.getDataString());
		assertSame(page, Start.page(home));

		// Without the store, the same entry loads the store's web page in the in-app browser, and
		// the Weibo entry loads its page in that browser too.
		shadowOf(app.getPackageManager()).removePackage("com.android.vending");
		home.findViewById(R.id.ly_item_google_play).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.belleren.processmgr", loadedUrl(home));
		home.findViewById(R.id.ly_item_follow_weibo).performClick();
		assertEquals("http://weibo.com/sampleuser", loadedUrl(home));
	}

	private static String loadedUrl(ActivityHomeMain home) {
		// The current embedded activity must be the browser. The address returned is the last one
		// its WebView loaded.
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof ActivityWebkitBrowser);
		WebView web = (WebView) Start.page(home).findViewById(R.id.wv_detail);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void updateFeedbackAndAnalyticsAreCalled() throws Exception {
		// Built through the controller rather than Start.launch so that the test can pause the
		// activity later.
		ActivityController<ActivityHomeMain> controller = Robolectric.buildActivity(ActivityHomeMain.class).setup();
		ActivityHomeMain home = controller.get();
		String name = ActivityHomeMain.class.getName();
		assertLogged("MobclickAgent", "onError " + name);
		assertLogged("MobclickAgent", "onResume " + name);
		View page = Start.page(home);
		Start.waitForPage(page);
		// Clearing the log keeps only what the two clicks log for the checks that follow.
		ShadowLog.clear();
		home.findViewById(R.id.ly_item_check_new).performClick();
		home.findViewById(R.id.ly_item_feedback).performClick();
		assertLogged("UmengUpdateAgent", "update " + name);
		assertLogged("UMFeedbackService", "openUmengFeedbackSDK " + name);
		// Neither entry replaces the embedded page.
		assertSame(page, Start.page(home));
		controller.pause();
		assertLogged("MobclickAgent", "onPause " + name);
	}

	@Test
	public void addShortCutAsksLauncherForHomeShortcut() throws Exception {
		ActivityHomeMain home = Start.launch();
		home.addShortCut(home);
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The shortcut request is the last broadcast the app sent.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(home.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent start = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ActivityHomeMain.class.getName(), start.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, start.getAction());
	}

	private static void assertLogged(String tag, String msg) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Passes if any message under the tag equals msg exactly. A failure is reported with the
		// tag and the expected message.
		assertTrue(tag + ": " + msg, logs.stream().anyMatch(l -> l.msg.equals(msg)));
	}
}
