/*
 * A plain holder for one list row, with one field for each value a row can carry and a setter for
 * each field. It has no logic and checks nothing. Every field keeps Java's default (null, false or
 * 0) until its setter runs, so code that reads a row must allow for fields that were never filled.
 */
package com.belleren.commonreferences.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One row of the package lists: an installed app, a running process, service or task.
 */
public class AppInfo {

	/**
	 * The process id is kept as text, not as a number.
	 */
	private String pid;
	private boolean userapp;
	private long totalMemory;
	/**
	 * Null until setServiceList runs. The list is stored as given, so later changes to the
	 * caller's list show through here.
	 */
	private ArrayList<String> serviceList;
	private boolean running;
	private String packname;
	private String packnameReal;
	private String version;
	private Drawable appicon;
	private String appname;
	// the section letter, A to Z or "＊".
	private String stort;
	private boolean isProtected;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public boolean isUserapp() {
		return userapp;
	}

	public void setUserapp(boolean userapp) {
		this.userapp = userapp;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public void setTotalMemory(long totalMemory) {
		this.totalMemory = totalMemory;
	}

	public ArrayList<String> getServiceList() {
		return serviceList;
	}

	public void setServiceList(ArrayList<String> serviceList) {
		this.serviceList = serviceList;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public String getPacknameReal() {
		return packnameReal;
	}

	public void setPacknameReal(String packnameReal) {
		this.packnameReal = packnameReal;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Drawable getAppicon() {
		return appicon;
	}

	public void setAppicon(Drawable appicon) {
		this.appicon = appicon;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getStort() {
		return stort;
	}

	public void setStort(String stort) {
		this.stort = stort;
	}

	public void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}
}
