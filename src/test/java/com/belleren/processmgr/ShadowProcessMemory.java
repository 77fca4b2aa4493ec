// Stands in for the device: Robolectric's ActivityManager answers getProcessMemoryInfo with null.
// This answers one Debug.MemoryInfo per pid: the figures set for that pid, an empty one for any
// other, as a device does for a process that is gone.
package com.belleren.processmgr;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

	/**
	 * Static because Robolectric may make a new shadow for each ActivityManager; figures set by a
	 * test apply to whichever instance the code under test gets.
	 */
	private static final Map<Integer, Debug.MemoryInfo> memoryInfos = new HashMap<Integer, Debug.MemoryInfo>();

	public static void setProcessMemoryInfo(int pid, Debug.MemoryInfo memoryInfo) {
		memoryInfos.put(pid, memoryInfo);
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		// One entry per pid, in the same order; an empty pids array gives an empty result.
		Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			Debug.MemoryInfo memoryInfo = memoryInfos.get(pids[i]);
			result[i] = memoryInfo != null ? memoryInfo : new Debug.MemoryInfo();
		}
		return result;
	}

	/**
	 * Robolectric runs this between tests so figures never carry over; it also clears
	 * ShadowActivityManager's own static state.
	 */
	@Resetter
	public static void reset() {
		memoryInfos.clear();
		ShadowActivityManager.reset();
	}
}
