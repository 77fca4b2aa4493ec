/*
 * Robolectric tests of the package list pages. They install fake packages, processes, services,
 * tasks and memory figures through the shadows, then open a page from the home menu or directly by
 * display type. They compare the rows, counts, letter bar and row dialogs with what those fakes
 * should produce. Rows are read straight from the adapter as "section label package" strings, and
 * reloads are awaited through the page's handler before anything is checked.
 */
package com.belleren.processmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belleren.common.R;
import com.belleren.common.utils.LongUtils;
import com.belleren.commonreferences.activities.ActivityHomeMain;
import com.belleren.commonreferences.activities.ActivityPackageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageListTest {

	/**
	 * The receiver class name given to the apps that the air-push page is expected to list.
	 */
	private static final String AD = "com.pad.android.AdReceiver";
	private static final int SYSTEM = ApplicationInfo.FLAG_SYSTEM;

	@Test
	public void funPagesListMatchingUserApps() throws Exception {
		install("com.ad.wx", "微信", 0, AD, null, null);
		// A plain system app is expected to be left out even though it has the receiver. An
		// updated system app whose receiver name ends with it is expected to be listed.
		install("com.ad.sys", "Sys", SYSTEM, AD, null, null);
		install("com.ad.upd", "Upd", SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, "x." + AD, null, null);
		// The label starts with a digit, so its expected section is "＊".
		install("com.boot", "1boot", 0, "com.other.Receiver", "android.permission.RECEIVE_BOOT_COMPLETED", null);
		install("com.push", "Pusher", 0, null, "android.permission.INTERNET", "com.p.MyPUSHService");
		install("com.notify", "Nota", 0, null, null, "com.n.NotificationSvc");
		install("com.plain", "Plain", 0, null, null, "com.plain.SyncService");
		ActivityHomeMain home = Start.launch();
		// The first page shown is the air-push one: two rows ordered by section letter, with the
		// Chinese label filed under W by its pinyin.
		assertPage(Start.page(home), "2", "恶意推送", "U Upd com.ad.upd", "W 微信 com.ad.wx");
		assertPage(open(home, R.id.ly_item_boot), "1", "开机启动", "＊ 1boot com.boot");
		// Nota and Pusher are expected on the push page. Plain, which has a different service name
		// and no permission, is not.
		assertPage(open(home, R.id.ly_item_push), "2", "消息推送", "N Nota com.notify", "P Pusher com.push");
	}

	@Test
	public void runningProcessesShowPidMemoryServicesAndDropIdleOnes() throws Exception {
		install("com.mail", "Mail", 0, null, null, null);
		install("com.zoo", "Zoo", 0, null, null, null);
		install("com.sys", "Sys", SYSTEM, null, null, null);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Mail's process name differs from its package, so the test can tell which of the two a
		// row or intent uses.
		shadowOf(am).setProcesses(Arrays.asList(process(101, "com.mail:remote", "com.mail"), process(102, "com.zoo", "com.zoo"),
				process(103, "com.sys", "com.sys")));
		shadowOf(am).setServices(Arrays.asList(service(101, "com.mail", "com.mail.push.One"), service(101, "com.mail", "Two"),
				service(101, "com.mail", "com.mail.Three"), service(101, "com.mail", "a.Four"), service(101, "com.mail", "Five"),
				service(102, "com.zoo", "com.zoo.Z"), service(103, "com.sys", "S1"), service(103, "com.sys", "S2")));
		// Mail's figures sum to 5500 KB. Zoo's sum to 1, which is still enough to keep Zoo listed.
		Debug.MemoryInfo mail = memory(101, 2000, 3000, 500);
		memory(102, 0, 1, 0);
		ActivityHomeMain home = Start.launch();
		View page = open(home, R.id.ly_item_running_process);
		// The app's own process (Robolectric pid 0, no memory figures) is a user app too.
		assertEquals(Arrays.asList("J 进程管理 [PID:0] com.belleren.processmgr", "M Mail [PID:101] com.mail:remote",
				"Z Zoo [PID:102] com.zoo"), rows(page));
		// 3 processes and 6 services: Mail's five plus Zoo's one. The system app's two services
		// are not counted.
		assertEquals("3 6", Start.text(page, R.id.tv_running_process_count) + " " + Start.text(page, R.id.tv_running_service_count));
		View row = row(page, 1);
		// Only the dalvik figures are non-zero, so the total is (2000 + 3000 + 500) × 1024 =
		// 5,632,000 bytes.
		assertEquals(LongUtils.formatStoreSize((mail.getTotalPrivateDirty() + mail.getTotalPss() + mail.getTotalSharedDirty()) * 1024L),
				Start.text(row, R.id.tv_memory_num).toString());
		// The count covers all five services, but only four slots show names, each the class name
		// after its last dot. Five is not shown.
		assertEquals("5 One Two Three Four", Start.text(row, R.id.tv_service_num) + " " + Start.text(row, R.id.tv_service_01) + " "
				+ Start.text(row, R.id.tv_service_02) + " " + Start.text(row, R.id.tv_service_03) + " " + Start.text(row, R.id.tv_service_04));
		// Position 2 is Mail's row, after the header row. Its first dialog item targets the
		// package com.mail, not the process name.
		assertEquals("package:com.mail", choose(current(home), 2, 0).getDataString());

		// Mail's figures now sum to 0, and after the reload only Zoo is expected.
		memory(101, 0, 0, 0);
		resume(home);
		assertEquals(Arrays.asList("Z Zoo [PID:102] com.zoo"), rows(Start.page(home)));
		assertEquals("1 1", Start.text(page, R.id.tv_running_process_count) + " " + Start.text(page, R.id.tv_running_service_count));
	}

	@Test
	public void serviceAndTaskTypesListRowsOtherTypesFail() throws Exception {
		install("com.mail", "Mail", 0, null, null, null);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Arrays.asList(service(7, "com.mail", "com.mail.sync.SyncService")));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName("com.mail", "com.mail.Inbox");
		shadowOf(am).setTasks(Arrays.asList(task));
		// Service rows show the pid and the class name after its last dot. Task rows show the base
		// activity's full class name.
		assertEquals(Arrays.asList("M Mail [PID:7] SyncService"), rows(openType("running_service")));
		assertEquals(Arrays.asList("M Mail com.mail.Inbox"), rows(openType("running_task")));
		openType("sns");
		// An unknown display type ends in an error toast instead of rows.
		assertEquals("刷新时发生异常，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowDialogUninstallsOpensOrShowsDetails() throws Exception {
		install("com.ad.a", "Alpha", 0, AD, null, null);
		install("com.ad.b", "Beta", 0, AD, null, null);
		install("com.belleren.x", "Cx", 0, AD, null, null);
		ComponentName main = new ComponentName("com.ad.a", "com.ad.a.Main");
		pm().addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm().addIntentFilterForActivity(main, launcher);
		Activity page = current(Start.launch());
		((ListView) page.findViewById(R.id.commonList)).performItemClick(null, 0, 0);
		// Position 0 is the list's header row, and clicking it opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		// Position 1 is Alpha, and dialog item 0 asks the system to uninstall it.
		Intent uninstall = choose(page, 1, 0);
		assertEquals(Intent.ACTION_DELETE + " package:com.ad.a", uninstall.getAction() + " " + uninstall.getDataString());
		// Item 1 starts Alpha's launcher activity. Beta, at position 2, has none, so nothing
		// starts and a toast names the package.
		assertEquals(main, choose(page, 1, 1).getComponent());
		assertNull(choose(page, 2, 1));
		assertEquals("无法打开:com.ad.b", ShadowToast.getTextOfLatestToast());
		// Item 2 opens the system's details screen for the package, started for a result.
		choose(page, 1, 2);
		Intent details = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.ad.a", details.getAction() + " " + details.getDataString());

		// Position 3 is expected to start nothing and show no toast for any of the three items.
		int toasts = ShadowToast.shownToastCount();
		for (int item = 0; item < 3; item++) {
			assertNull(choose(page, 3, item));
		}
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void letterBarShowsHighlightsAndScrollsToLetter() throws Exception {
		// Three B apps, three D apps and ten X apps make 16 rows in all, with none under C.
		installAds("BBBDDDXXXXXXXXXX");
		Activity page = current(Start.launch());
		ViewGroup bar = page.findViewById(R.id.linearSlide);
		ListView list = page.findViewById(R.id.commonList);
		// 26 letters plus "＊".
		assertEquals(27, bar.getChildCount());
		// Each letter gets an equal share of the bar's height, so touching at n rows plus 1 px
		// hits child n. For example, n = 3 hits D.
		int rowHeight = bar.getHeight() / bar.getChildCount();
		TextView overlay = null;
		// The letter overlay is the last TextView added to the window.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(page.getWindowManager())).getViews()) {
			overlay = v instanceof TextView ? (TextView) v : overlay;
		}

		touch(bar, MotionEvent.ACTION_DOWN, 3 * rowHeight + 1);
		assertEquals("D " + View.VISIBLE, overlay.getText() + " " + overlay.getVisibility());
		assertEquals(Color.RED, ((ColorDrawable) bar.getChildAt(3).getBackground()).getColor());
		// Position 1 + 3 skips the header row and the three B rows, so the list lands on the first
		// D row.
		assertEquals(1 + 3, list.getFirstVisiblePosition());
		View pinned = ReflectionHelpers.getField(list, "mHeaderView");
		assertEquals("D", Start.text(pinned, R.id.header_text).toString());

		touch(bar, MotionEvent.ACTION_DOWN, 2 * rowHeight + 1);
		// C has no rows: the overlay still shows C, but the list stays where it was and D loses
		// its highlight.
		assertEquals("C", overlay.getText().toString());
		assertEquals(1 + 3, list.getFirstVisiblePosition());
		assertNotEquals(Color.RED, ((ColorDrawable) bar.getChildAt(3).getBackground()).getColor());

		touch(bar, MotionEvent.ACTION_DOWN, rowHeight + 1);
		assertEquals(1, list.getFirstVisiblePosition());
		// Moving the finger updates the letter and the scroll position just as a new touch does.
		touch(bar, MotionEvent.ACTION_MOVE, 3 * rowHeight + 1);
		assertEquals("D", overlay.getText().toString());
		assertEquals(1 + 3, list.getFirstVisiblePosition());
		// No up event is sent; the overlay hides on its own after three idle seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void refreshTitleTapAndResumeFollowInstalledApps() throws Exception {
		installAds("BBBDDDXXXXXXXXXX");
		ActivityHomeMain home = Start.launch();
		View page = Start.page(home);
		ListView list = page.findViewById(R.id.commonList);
		// Installed after the page has loaded, so it only appears after a refresh.
		install("com.ad.new", "Alpha", 0, AD, null, null);
		List<String> shown = rows(page);
		page.findViewById(R.id.ly_refresh).performClick();
		// The refresh hands its result over as message 1. Until the looper handles that message,
		// the old rows stay.
		settle(current(home), 1, shown);
		// 17 rows now, with the new app first under A.
		assertEquals("17 A Alpha com.ad.new", Start.text(page, R.id.tv_running_process_count) + " " + rows(page).get(0));

		list.setSelection(6);
		idle();
		assertEquals(6, list.getFirstVisiblePosition());
		// Tapping the title scrolls the list back to the top.
		page.findViewById(R.id.content_title).performClick();
		idle();
		assertEquals(0, list.getFirstVisiblePosition());

		pm().removePackage("com.ad.new");
		// Resuming reloads the list through message 2, which drops the removed package.
		resume(home);
		assertEquals("16", Start.text(page, R.id.tv_running_process_count).toString());
		assertFalse(rows(page).toString().contains("Alpha"));
	}

	private static ShadowPackageManager pm() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * Registers a package with at most one receiver, one requested permission and one service; a
	 * null argument leaves that part out. The label is a plain string, so no resources are needed.
	 * The method is not private because HomeMainTest installs packages through it.
	 */
	static void install(String pkg, String label, int flags, String receiver, String permission, String service) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.flags = flags;
		pi.applicationInfo.nonLocalizedLabel = label;
		if (receiver != null) {
			pi.receivers = new ActivityInfo[] {new ActivityInfo()};
			pi.receivers[0].name = receiver;
			pi.receivers[0].packageName = pkg;
		}
		if (permission != null) {
			pi.requestedPermissions = new String[] {permission};
		}
		if (service != null) {
			pi.services = new ServiceInfo[] {new ServiceInfo()};
			pi.services[0].name = service;
			pi.services[0].packageName = pkg;
		}
		pm().installPackage(pi);
	}

	/** One air-push app per letter, labelled letter + index. */
	private static void installAds(String letters) {
		// For example, "BD" gives label "B0" in com.ad.0 and "D1" in com.ad.1, all user apps with
		// the air-push receiver.
		for (int i = 0; i < letters.length(); i++) {
			install("com.ad." + i, letters.charAt(i) + "" + i, 0, AD, null, null);
		}
	}

	private static ActivityManager.RunningAppProcessInfo process(int pid, String name, String pkg) {
		// Each process carries one package, and the process name may differ from that package.
		return new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {pkg});
	}

	private static ActivityManager.RunningServiceInfo service(int pid, String pkg, String className) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.pid = pid;
		info.service = new ComponentName(pkg, className);
		return info;
	}

	/**
	 * Only the dalvik figures are set, so each total equals its dalvik value. The info is
	 * registered with ShadowProcessMemory for the pid and returned so the test can recompute the
	 * totals.
	 */
	private static Debug.MemoryInfo memory(int pid, int privateDirty, int pss, int sharedDirty) {
		Debug.MemoryInfo info = new Debug.MemoryInfo();
		info.dalvikPrivateDirty = privateDirty;
		info.dalvikPss = pss;
		info.dalvikSharedDirty = sharedDirty;
		ShadowProcessMemory.setProcessMemoryInfo(pid, info);
		return info;
	}

	/**
	 * Clicks a menu entry and returns the page embedded after it, once that page has loaded.
	 */
	private static View open(ActivityHomeMain home, int item) throws InterruptedException {
		home.findViewById(item).performClick();
		Start.waitForPage(Start.page(home));
		return Start.page(home);
	}

	/**
	 * Starts the list screen on its own, outside the home screen, with the type also used as its
	 * title, and returns its decor view once it has loaded.
	 */
	private static View openType(String type) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPackageList.class)
				.putExtra("param_display_type", type).putExtra("param_display_title", type);
		View page = Robolectric.buildActivity(ActivityPackageList.class, intent).setup().get().getWindow().getDecorView();
		Start.waitForPage(page);
		return page;
	}

	private static Activity current(ActivityHomeMain home) {
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Pausing and then resuming the embedded activities makes the page reload. The rows are taken
	 * first so that settle can check they stay unchanged until the reload is handed over.
	 */
	private static void resume(ActivityHomeMain home) throws InterruptedException {
		List<String> shown = rows(Start.page(home));
		home.getLocalActivityManager().dispatchPause(false);
		home.getLocalActivityManager().dispatchResume();
		settle(current(home), 2, shown);
	}

	/** Once the reload thread has handed its result to the main looper, the list shown is still as it was. */
	private static void settle(Activity page, int what, List<String> shown) throws InterruptedException {
		Handler handler = ReflectionHelpers.getField(page, "mLocalHandler");
		// Polls every 10 ms, up to 200 times or about 2 s, for the reload's message. If the
		// message never comes, the row check and the page wait still run.
		for (int i = 0; i < 200 && !handler.hasMessages(what); i++) {
			Thread.sleep(10);
		}
		assertEquals(shown, rows(page.getWindow().getDecorView()));
		Start.waitForPage(page.getWindow().getDecorView());
	}

	/** Clicks list position (header row included), then the dialog's item; answers the activity started, if any. */
	private static Intent choose(Activity page, int position, int item) {
		((ListView) page.findViewById(R.id.commonList)).performItemClick(null, position, position);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
		// Null when the item started no activity.
		return shadowOf(page).getNextStartedActivity();
	}

	private static void touch(View bar, int action, int y) {
		// Sends one event at x 5 and the given y; no up event follows.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
		idle();
	}

	private static void idle() {
		// Runs main-looper work due within the next 50 ms, so posted tasks and short delays
		// happen. Longer delays, such as the overlay hiding, do not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void assertPage(View page, String count, String desc, String... rows) {
		// The description only has to contain the text, but the rows must match exactly and in
		// order.
		assertEquals(count, Start.text(page, R.id.tv_running_process_count).toString());
		assertTrue(Start.text(page, R.id.tv_app_desc).toString().contains(desc));
		assertEquals(Arrays.asList(rows), rows(page));
	}

	private static View row(View page, int i) {
		ListView list = page.findViewById(R.id.commonList);
		// Header rows come first in the adapter, so data row i sits at i plus the header count. A
		// fresh view is built, so the row does not need to be on screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static List<String> rows(View page) {
		ListView list = page.findViewById(R.id.commonList);
		List<String> rows = new ArrayList<String>();
		// Only data rows are read; the header rows are subtracted from the adapter's count.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
			View row = row(page, i);
			rows.add(Start.text(row, R.id.title) + " " + Start.text(row, R.id.name) + " " + Start.text(row, R.id.tv_package_name));
		}
		return rows;
	}
}
