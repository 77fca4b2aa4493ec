/*
 * Application subclass that does no work at startup. Its one helper is a static factory that
 * builds a sorted map of empty lists, keyed by the 26 capital letters plus one extra bucket.
 * Callers get a new map on each call.
 */
package com.belleren.commonreferences;

import android.app.Application;

import com.belleren.commonreferences.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ProcessMgrApplication extends Application {

	public ProcessMgrApplication() {
		super();
	}

	@Override
	public void onCreate() {
	}

	/**
	 * Each call returns a new TreeMap with 27 new, empty lists, so one caller filling its buckets
	 * never changes another caller's map. Keys iterate in String order: A to Z first, then the
	 * extra key.
	 */
	public static TreeMap<String, List<AppInfo>> getTreemap4AppList() {
		TreeMap<String, List<AppInfo>> treemap4AppList = new TreeMap<String, List<AppInfo>>();
		treemap4AppList.put("A", new ArrayList<AppInfo>());
		treemap4AppList.put("B", new ArrayList<AppInfo>());
		treemap4AppList.put("C", new ArrayList<AppInfo>());
		treemap4AppList.put("D", new ArrayList<AppInfo>());
		treemap4AppList.put("E", new ArrayList<AppInfo>());
		treemap4AppList.put("F", new ArrayList<AppInfo>());
		treemap4AppList.put("G", new ArrayList<AppInfo>());
		treemap4AppList.put("H", new ArrayList<AppInfo>());
		treemap4AppList.put("I", new ArrayList<AppInfo>());
		treemap4AppList.put("J", new ArrayList<AppInfo>());
		treemap4AppList.put("K", new ArrayList<AppInfo>());
		treemap4AppList.put("L", new ArrayList<AppInfo>());
		treemap4AppList.put("M", new ArrayList<AppInfo>());
		treemap4AppList.put("N", new ArrayList<AppInfo>());
		treemap4AppList.put("O", new ArrayList<AppInfo>());
		treemap4AppList.put("P", new ArrayList<AppInfo>());
		treemap4AppList.put("Q", new ArrayList<AppInfo>());
		treemap4AppList.put("R", new ArrayList<AppInfo>());
		treemap4AppList.put("S", new ArrayList<AppInfo>());
		treemap4AppList.put("T", new ArrayList<AppInfo>());
		treemap4AppList.put("U", new ArrayList<AppInfo>());
		treemap4AppList.put("V", new ArrayList<AppInfo>());
		treemap4AppList.put("W", new ArrayList<AppInfo>());
		treemap4AppList.put("X", new ArrayList<AppInfo>());
		treemap4AppList.put("Y", new ArrayList<AppInfo>());
		treemap4AppList.put("Z", new ArrayList<AppInfo>());
		// Extra bucket beside the letters. It is a full-width character whose code point is above
		// every ASCII letter, so it always sorts after Z.
		treemap4AppList.put("＊", new ArrayList<AppInfo>());
		return treemap4AppList;
	}

}
