/*
 * Robolectric tests that pin the expected rules of the shared helpers: how AppInfoProvider groups
 * and splits packages put into the shadow package manager by PackageListTest.install, how
 * PackageAdapter binds and recycles rows, and how StringUtils and LongUtils cut text and format
 * sizes. The provider tests compare sorted sets of strings built by rows and names, so order
 * inside a group and duplicates never affect the result. Each test installs its packages before it
 * builds the provider, and every object comes fresh from the application context.
 */
package com.belleren.processmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belleren.common.R;
import com.belleren.common.utils.LongUtils;
import com.belleren.common.utils.StringUtils;
import com.belleren.commonreferences.adapter.PackageAdapter;
import com.belleren.commonreferences.controller.AppInfoProvider;
import com.belleren.commonreferences.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * A plain system app; filterApp is expected to reject it and getSystemAppInfos to list it.
	 */
	private static final int SYSTEM = ApplicationInfo.FLAG_SYSTEM;
	/**
	 * A system app that was updated, with both flags set; the tests expect it to count as a user
	 * app.
	 */
	private static final int UPDATED = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
	/**
	 * The test's own package, which the test runner installs, so it shows up among the user apps.
	 */
	private static final String OWN = "com.belleren.processmgr";

	private final Context context = RuntimeEnvironment.getApplication();

	/** "letter:package" of every listed app. */
	private static Set<String> rows(TreeMap<String, List<AppInfo>> map) {
		// A sorted set, so rows from different groups compare without regard to map or list order;
		// a package p.x listed under key "M" gives "M:p.x".
		Set<String> rows = new TreeSet<String>();
		for (Map.Entry<String, List<AppInfo>> e : map.entrySet()) {
			for (AppInfo a : e.getValue()) {
				rows.add(e.getKey() + ":" + a.getPackname());
			}
		}
		return rows;
	}

	private static Set<String> names(List<AppInfo> apps) {
		Set<String> names = new TreeSet<String>();
		for (AppInfo a : apps) {
			names.add(a.getPackname());
		}
		return names;
	}

	private static Set<String> set(String... s) {
		return new TreeSet<String>(Arrays.asList(s));
	}

	/**
	 * An empty label is expected under the "＊" group, and only p.upd is expected for air_push, so
	 * the app's own package is not listed there; any other funType is expected to throw.
	 */
	@Test
	public void funAppEmptyLabelAndUnsupportedType() throws Exception {
		PackageListTest.install("p.upd", "", UPDATED, "com.pad.android.R", null, null);
		AppInfoProvider provider = new AppInfoProvider(context);
		assertEquals(set("＊:p.upd"), rows(provider.getPinyingSortFunAppInfos("air_push")));
		try {
			provider.getPinyingSortFunAppInfos("other");
			// fail() throws AssertionError, which is not an Exception, so the catch below doesn't
			// swallow it when no exception comes.
			fail();
		} catch (Exception e) {
			assertEquals("Not support funType!", e.getMessage());
		}
	}

	@Test
	public void filterAppSplitsUserAndSystemApps() {
		PackageListTest.install("p.user", "User", 0, null, null, null);
		PackageListTest.install("p.sys", "Sys", SYSTEM, null, null, null);
		PackageListTest.install("p.upd", "Upd", UPDATED, null, null, null);
		AppInfoProvider provider = new AppInfoProvider(context);
		// A new ApplicationInfo has flags 0, which filterApp is expected to accept as a user app.
		ApplicationInfo info = new ApplicationInfo();
		assertTrue(provider.filterApp(info));
		info.flags = SYSTEM;
		assertFalse(provider.filterApp(info));
		info.flags = UPDATED;
		assertTrue(provider.filterApp(info));
		assertEquals(set(OWN, "p.user", "p.upd"), names(provider.getUserAppInfos()));
		assertEquals(set("p.sys"), names(provider.getSystemAppInfos()));
	}

	/**
	 * Builds a row model; services go into a resizable copy, since the list from Arrays.asList
	 * can't change size.
	 */
	private static AppInfo app(String name, String pid, long memory, String stort, String... services) {
		AppInfo a = new AppInfo();
		a.setAppname(name);
		a.setPid(pid);
		a.setTotalMemory(memory);
		a.setStort(stort);
		a.setServiceList(new ArrayList<String>(Arrays.asList(services)));
		return a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/**
	 * Binds two rows into one recycled view and expects each field set by the first bind to be
	 * reset by the second, so nothing from Mail shows in Note's row.
	 */
	@Test
	public void packageRowsBindAndRecycleCleanly() {
		PackageAdapter adapter = new PackageAdapter(context, Arrays.asList(
				app("Mail", "1234", 2048, "m", "s1", "s2", "s3", "s4", "s5", "s6"), app("Note", "", 0, "N", "t1")));
		View row = adapter.getView(0, null, null);
		// A non-empty pid is expected to be appended as "[PID:...]"; Note's empty pid leaves the
		// bare name further down.
		assertEquals("Mail [PID:1234]", text(row, R.id.name));
		assertEquals(View.VISIBLE, shown(row, R.id.tv_memory_num));
		// 2048 bytes are expected as "2KB"; Note's 0 hides the field instead.
		assertEquals("2KB", text(row, R.id.tv_memory_num));
		assertEquals("6", text(row, R.id.tv_service_num));
		// With six services the fourth slot shows; with one, slot two is hidden and slot four's
		// text is cleared.
		assertEquals(View.VISIBLE, shown(row, R.id.ly_service_04));
		assertEquals("s4", text(row, R.id.tv_service_04));
		// Passing the old row as convertView is expected to reuse it rather than inflate a new
		// one.
		assertSame(row, adapter.getView(1, row, null));
		assertEquals("Note", text(row, R.id.name));
		assertEquals(View.GONE, shown(row, R.id.tv_memory_num));
		assertEquals("1", text(row, R.id.tv_service_num));
		assertEquals(View.GONE, shown(row, R.id.ly_service_02));
		assertEquals("", text(row, R.id.tv_service_04));
		View header = LayoutInflater.from(context).inflate(R.layout.list_section, null);
		adapter.configurePinnedHeader(header, 0);
		// The header for position 0 is expected to show Mail's stort "m" in upper case.
		assertEquals("M", text(header, R.id.header_text));
	}

	@Test
	public void textRules() {
		// interception keeps whole characters within a byte budget, one byte for ASCII and two for
		// a Chinese character (getByteLength("a中") is 3): "ab中" at 3 stops before 中 since 2 + 2 =
		// 4 > 3, and "中文ab" at 5 keeps 2 + 2 + 1 = 5.
		assertEquals("abc", StringUtils.interception("abc", 3));
		assertEquals("ab", StringUtils.interception("ab中", 3));
		assertEquals("中文a", StringUtils.interception("中文ab", 5));
		assertEquals("", StringUtils.interception(null, 3));
		assertEquals("", StringUtils.interception("", 3));
		assertFalse(StringUtils.hasText(null) || StringUtils.hasText(""));
		// hasText does not trim, so a single space counts as text; isNull matches "null" in any
		// letter case but not a space.
		assertTrue(StringUtils.hasText(" "));
		assertTrue(StringUtils.isNull(null) && StringUtils.isNull("") && StringUtils.isNull("NuLl"));
		assertFalse(StringUtils.isNull(" ") || StringUtils.isNull("x"));
		assertEquals(3, StringUtils.getByteLength("a中"));
		assertEquals(-1, StringUtils.getByteLength(null));
	}

	@Test
	public void sizeRules() {
		// Below 1024 the count stays in bytes; 1536 shows as "1 KB" with no fraction while 1536 ×
		// 1024 = 1572864 shows as "1.5 MB", so KB is expected without a decimal and MB with one.
		assertEquals("1023 B", StringUtils.getStringBySize(1023));
		assertEquals("1 KB", StringUtils.getStringBySize(1024));
		assertEquals("1 KB", StringUtils.getStringBySize(1536));
		assertEquals("1.5 MB", StringUtils.getStringBySize(1536 * 1024));
		// formatStoreSize is expected to give the same figures with no space before the unit.
		assertEquals("1023B", LongUtils.formatStoreSize(1023));
		assertEquals("1KB", LongUtils.formatStoreSize(1024));
		assertEquals("1KB", LongUtils.formatStoreSize(1536));
		assertEquals("1.5MB", LongUtils.formatStoreSize(1536 * 1024));
	}
}
