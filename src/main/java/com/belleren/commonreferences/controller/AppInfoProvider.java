/*
 * Builds AppInfo records from PackageManager and ActivityManager data for several lists: running
 * processes, running services, running tasks and installed packages that pass one feature test.
 * Each list keeps only packages that filterApp accepts, meaning non-system apps or updated system
 * apps. The four grouping methods put each record into the TreeMap returned by
 * ProcessMgrApplication.getTreemap4AppList, under the upper-case first pinyin letter of its label
 * or under "＊". Process, service and feature counters are instance state that those calls set, so
 * each getter reports the most recent call that touched its counter. getAppInfos separately feeds
 * the plain user and system lists.
 */
package com.belleren.commonreferences.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.belleren.common.utils.PinyinUtils;
import com.belleren.commonreferences.ProcessMgrApplication;
import com.belleren.commonreferences.activities.ActivityPackageList;
import com.belleren.commonreferences.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

public class AppInfoProvider {

	private Context context;
	private PackageManager packageManager;
	private int installedPackageCount = 0;
	/**
	 * Reset and incremented only by getPinyingSortAppInfos.
	 */
	private int runningProcessCount = 0;
	/**
	 * Sum of the services matched to accepted processes in getPinyingSortAppInfos; other methods
	 * leave it alone.
	 */
	private int runningServiceCount = 0;
	private int runningTaskCount = 0;
	/**
	 * Reset and incremented only by getPinyingSortFunAppInfos.
	 */
	private int installedFunAppCount = 0;

	public AppInfoProvider(Context context){
		this.context=context;
		this.packageManager=context.getPackageManager();
	}

	/**
	 * Resets the process and service counts, then fills a new map from ProcessMgrApplication.
	 * That map must already hold a list for every key used below ("A" to "Z" and "＊"), or the
	 * final add fails.
	 */
	public TreeMap<String, List<AppInfo>> getPinyingSortAppInfos(){
		runningProcessCount = 0;
		runningServiceCount = 0;
		TreeMap<String, List<AppInfo>> treemap4AppList=ProcessMgrApplication.getTreemap4AppList();
		ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runAppInfos=activityManager.getRunningAppProcesses();
		// At most 100 running services are returned.
		List<ActivityManager.RunningServiceInfo> runServiceInfos=activityManager.getRunningServices(100);
		// Keyed by pid as a string so it matches the pid string built for each process below.
		HashMap<String, ArrayList<String>> pidAndServiceMap = new HashMap<String, ArrayList<String>>();
		for (ActivityManager.RunningServiceInfo runServiceInfo : runServiceInfos) {
			String servicePid = runServiceInfo.pid + "";
			String serviceName = runServiceInfo.service.getShortClassName();
			// Keeps only the last dotted segment; ".sync.SyncService" splits to "", "sync",
			// "SyncService" and becomes "SyncService", while a name without dots stays as it is.
			String[] sn = serviceName.split("\\.");
			if(sn!=null && sn.length > 0){
				serviceName = sn[sn.length-1];
			}

			ArrayList<String> serviceList = pidAndServiceMap.get(servicePid);
			if(serviceList != null){
				serviceList.add(serviceName);
			}else{
				serviceList = new ArrayList<String>();
				serviceList.add(serviceName);
				pidAndServiceMap.put(servicePid, serviceList);
			}
		}

		for (ActivityManager.RunningAppProcessInfo runAppInfo : runAppInfos) {
			String packageNameDisplay=runAppInfo.processName;
			// The first package in the process is used to find its PackageInfo; the process name
			// is kept for display.
			String packageName=runAppInfo.pkgList[0];
			AppInfo appinfo=new AppInfo();
			PackageInfo packinfo=getInstalledPackage().get(packageName);
			if(filterApp(packinfo.applicationInfo)){
				appinfo.setUserapp(true);
				runningProcessCount++;

				String pid = runAppInfo.pid + "";
				appinfo.setPid(pid);
				
				int memoryPid[] = new int[1];
				memoryPid[0] = runAppInfo.pid;
				// Asking for one pid returns a one-element array, read at index 0.
				Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(memoryPid);
				// These Debug.MemoryInfo totals are in kilobytes; for example, 2000 + 3000 + 500 =
				// 5500 KB, which the next step stores as 5632000 bytes for
				// LongUtils.formatStoreSize.
				long totalUseMemory = memoryInfos[0].getTotalPrivateDirty() + memoryInfos[0].getTotalPss() + memoryInfos[0].getTotalSharedDirty();

				
				appinfo.setTotalMemory(totalUseMemory*1024);
				
				
				int serviceCount = 0;
				// The services that share this process's pid; the list is null when none matched,
				// and the adapter treats null as no services.
				ArrayList<String> myServiceList = pidAndServiceMap.get(pid);
				if(myServiceList != null){
					serviceCount = myServiceList.size();
				}
				runningServiceCount += serviceCount;
				appinfo.setServiceList(myServiceList);

				appinfo.setRunning(true);
				// packname holds the process name for display, while packnameReal holds the
				// package name.
				appinfo.setPackname(packageNameDisplay);
				appinfo.setPacknameReal(packageName);
				String version=packinfo.versionName;
				appinfo.setVersion(version);
				Drawable appicon=packinfo.applicationInfo.loadIcon(packageManager);
				appinfo.setAppicon(appicon);
				String appname=packinfo.applicationInfo.loadLabel(packageManager).toString();
				appinfo.setAppname(appname);
				try{
				// The section key comes from the label's first character, mapped by PinyinUtils
				// and upper-cased; "Weather" gives "W". Anything not a single A to Z letter falls
				// into "＊". So does any exception, such as substring failing on an empty label.
				String charNum = PinyinUtils.pinyinFirstLetter(appname.substring(0,1)).toUpperCase();
				Scanner scanner = new Scanner(charNum);
				String str = scanner.nextLine().trim();
				if(str.matches("[A-Z]")){
					appinfo.setStort(charNum);
				}else{
					appinfo.setStort("＊");
				}
				}catch(Exception e){
					appinfo.setStort("＊");
				}

				// The key must already map to a list, as the comment above requires.
				treemap4AppList.get(appinfo.getStort()).add(appinfo);
			}
		}
		return treemap4AppList;
	}

	/**
	 * Makes one entry per running service rather than per process, so a package with several
	 * services appears several times, with packname holding the short service class name. No
	 * counters change, and at most 100 services are read.
	 */
	public TreeMap<String, List<AppInfo>> getPinyingSortServiceInfos(){
		TreeMap<String, List<AppInfo>> treemap4AppList=ProcessMgrApplication.getTreemap4AppList();
		ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runServiceInfos=activityManager.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo runServiceInfo : runServiceInfos) {
			String packname = runServiceInfo.service.getPackageName();
			String serviceName = runServiceInfo.service.getShortClassName();
			String[] sn = serviceName.split("\\.");
			if(sn!=null && sn.length > 0){
				serviceName = sn[sn.length-1];
			}
			
			PackageInfo packinfo=getInstalledPackage().get(packname);
			AppInfo appinfo=new AppInfo();
			if(filterApp(packinfo.applicationInfo)){
				appinfo.setUserapp(true);
				String pid = runServiceInfo.pid + "";
				appinfo.setPid(pid);
				appinfo.setRunning(true);
				appinfo.setPackname(serviceName);
				String version=packinfo.versionName;
				appinfo.setVersion(version);
				Drawable appicon=packinfo.applicationInfo.loadIcon(packageManager);
				appinfo.setAppicon(appicon);
				String appname=packinfo.applicationInfo.loadLabel(packageManager).toString();
				appinfo.setAppname(appname);
				try{
				String charNum = PinyinUtils.pinyinFirstLetter(appname.substring(0,1)).toUpperCase();
				Scanner scanner = new Scanner(charNum);
				String str = scanner.nextLine().trim();
				if(str.matches("[A-Z]")){
					appinfo.setStort(charNum);
				}else{
					appinfo.setStort("＊");
				}
				}catch(Exception e){
					appinfo.setStort("＊");
				}

				treemap4AppList.get(appinfo.getStort()).add(appinfo);
			}
		}
		return treemap4AppList;

	}
	
	/**
	 * Lists the package behind each of up to 100 running tasks; the pid is "", so the adapter adds
	 * no PID suffix. The display name is the task's base activity class name.
	 */
	public TreeMap<String, List<AppInfo>> getPinyingSortTaskInfos(){
		TreeMap<String, List<AppInfo>> treemap4AppList=ProcessMgrApplication.getTreemap4AppList();
		ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runTaskInfos=activityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo runTaskInfo : runTaskInfos) {
			String packageNameDisplay=runTaskInfo.baseActivity.getClassName();
			String packageName=runTaskInfo.baseActivity.getPackageName();
			AppInfo appinfo=new AppInfo();
			PackageInfo packinfo=getInstalledPackage().get(packageName);
			if(filterApp(packinfo.applicationInfo)){
				appinfo.setUserapp(true);
				appinfo.setPid("");
				appinfo.setRunning(true);
				appinfo.setPackname(packageNameDisplay);
				String version=packinfo.versionName;
				appinfo.setVersion(version);
				Drawable appicon=packinfo.applicationInfo.loadIcon(packageManager);
				appinfo.setAppicon(appicon);
				String appname=packinfo.applicationInfo.loadLabel(packageManager).toString();
				appinfo.setAppname(appname);
				try{
				String charNum = PinyinUtils.pinyinFirstLetter(appname.substring(0,1)).toUpperCase();
				Scanner scanner = new Scanner(charNum);
				String str = scanner.nextLine().trim();
				if(str.matches("[A-Z]")){
					appinfo.setStort(charNum);
				}else{
					appinfo.setStort("＊");
				}
				}catch(Exception e){
					appinfo.setStort("＊");
				}

				treemap4AppList.get(appinfo.getStort()).add(appinfo);
			}
		}
		return treemap4AppList;

	}

	/**
	 * funType picks one of three package tests. Any other value throws on the first package
	 * examined, and nothing is thrown when no packages are installed.
	 */
	public TreeMap<String, List<AppInfo>> getPinyingSortFunAppInfos(String funType) throws Exception{
		installedFunAppCount = 0;
		TreeMap<String, List<AppInfo>> treemap4AppList=ProcessMgrApplication.getTreemap4AppList();
		
		Set<Map.Entry<String, PackageInfo>> installedPackage = getInstalledPackage().entrySet();
		Iterator<Map.Entry<String, PackageInfo>> iter = installedPackage.iterator();
		while(iter.hasNext()){
			Map.Entry<String, PackageInfo> entry = iter.next();
			PackageInfo packinfo = entry.getValue();
			if(funType.equals(ActivityPackageList.DISPLAY_TYPE_AIRPUSH)){
				if(!this.checkAdvApplication(packinfo)){
					continue;
				}
			}else if(funType.equals(ActivityPackageList.DISPLAY_TYPE_BOOT)){
				if(!this.checkBootApplication(packinfo)){
					continue;
				}
			}else if(funType.equals(ActivityPackageList.DISPLAY_TYPE_PUSH)){
				if(!this.checkPushApplication(packinfo)){
					continue;
				}
			}else{
				throw new Exception("Not support funType!");
			}
			
			String packageName=packinfo.packageName;
			AppInfo appinfo=new AppInfo();
			if(filterApp(packinfo.applicationInfo)){
				appinfo.setUserapp(true);
				// Counts only packages that pass both the feature test and filterApp.
				installedFunAppCount ++;
				appinfo.setPid("");
				// These entries are installed packages, not running ones, so running is false and
				// the pid is empty.
				appinfo.setRunning(false);
				appinfo.setPackname(packageName);
				String version=packinfo.versionName;
				appinfo.setVersion(version);
				Drawable appicon=packinfo.applicationInfo.loadIcon(packageManager);
				appinfo.setAppicon(appicon);
				String appname=packinfo.applicationInfo.loadLabel(packageManager).toString();
				appinfo.setAppname(appname);
				try{
				String charNum = PinyinUtils.pinyinFirstLetter(appname.substring(0,1)).toUpperCase();
				Scanner scanner = new Scanner(charNum);
				String str = scanner.nextLine().trim();
				if(str.matches("[A-Z]")){
					appinfo.setStort(charNum);
				}else{
					appinfo.setStort("＊");
				}
				}catch(Exception e){
					appinfo.setStort("＊");
				}

				treemap4AppList.get(appinfo.getStort()).add(appinfo);
			}
		}
		return treemap4AppList;
	}

	/**
	 * Rejects only system apps that were never updated: FLAG_SYSTEM without
	 * FLAG_UPDATED_SYSTEM_APP gives false, an updated system app gives true, and a non-system app
	 * gives true.
	 */
	public boolean filterApp(ApplicationInfo info){
		if((info.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0){
			return true;
		}else if((info.flags&ApplicationInfo.FLAG_SYSTEM)==0){
			return true;
		}
		return false;
	}

	/**
	 * Builds the full list through getAppInfos, then keeps the entries that filterApp marked as
	 * user apps.
	 */
	public List<AppInfo> getUserAppInfos(){

		List<AppInfo> userappinfos=new ArrayList<AppInfo>();
		List<AppInfo> appinfos=getAppInfos();
		for (AppInfo appInfo : appinfos) {
			if(appInfo.isUserapp()){
				userappinfos.add(appInfo);
			}
		}
		return userappinfos;
	}

	private List<AppInfo> getAppInfos() {
		// Flags of 0 suffice here because only the name, version, icon and label are read.
		List<PackageInfo> packageInfos=packageManager.getInstalledPackages(0);
		List<AppInfo> appinfos=new ArrayList<AppInfo>();
		for (PackageInfo packinfo : packageInfos) {
			AppInfo appinfo=new AppInfo();
			appinfo.setUserapp(filterApp(packinfo.applicationInfo));
			appinfo.setPackname(packinfo.packageName);
			appinfo.setVersion(packinfo.versionName);
			appinfo.setAppicon(packinfo.applicationInfo.loadIcon(packageManager));
			appinfo.setAppname(packinfo.applicationInfo.loadLabel(packageManager).toString());
			appinfos.add(appinfo);
		}
		return appinfos;
	}

	/**
	 * The complement of getUserAppInfos over the same full list.
	 */
	public List<AppInfo> getSystemAppInfos(){
		List<AppInfo> Systemappinfos=new ArrayList<AppInfo>();
		List<AppInfo> appinfos=getAppInfos();
		for (AppInfo appInfo : appinfos) {
			if(!appInfo.isUserapp()){
				Systemappinfos.add(appInfo);
			}
		}
		return Systemappinfos;
	}

	/**
	 * Maps package name to PackageInfo; the requested flags fill requestedPermissions, services
	 * and receivers, which the check methods read.
	 */
	private HashMap<String, PackageInfo> getInstalledPackage(){

		List<PackageInfo> packageInfos=packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS
				|PackageManager.GET_SERVICES|PackageManager.GET_RECEIVERS);
		HashMap<String, PackageInfo> installedAppMap=new HashMap<String, PackageInfo>();
		for (PackageInfo packinfo : packageInfos) {
			installedAppMap.put(packinfo.packageName, packinfo);
		}
		return installedAppMap;
	}

	/**
	 * Queries the package list afresh on each call and does not touch installedPackageCount.
	 */
	public int getInstalledPackageCount() {
		List<PackageInfo> packageInfos=packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS
				|PackageManager.GET_SERVICES|PackageManager.GET_RECEIVERS);
		return packageInfos.size();
	}

	public int getRunningProcessCount() {
		return runningProcessCount;
	}

	public int getRunningServiceCount() {
		return runningServiceCount;
	}

	public int getInstalledFunAppCount() {
		return installedFunAppCount;
	}

	/**
	 * True when any receiver class name contains the given substring; false when there are no
	 * receivers.
	 */
	private boolean checkAdvApplication(PackageInfo packinfo){
		ActivityInfo[] receivers = packinfo.receivers;
		if(receivers != null && receivers.length>0){
			for(int i = 0; i < receivers.length; i++){
				if(receivers[i].name.indexOf("com.pad.android") > -1){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any requested permission contains "RECEIVE_BOOT_COMPLETED", for example
	 * "android.permission.RECEIVE_BOOT_COMPLETED".
	 */
	private boolean checkBootApplication(PackageInfo packinfo){
		String[] rqpermissions = packinfo.requestedPermissions;
		if(rqpermissions != null && rqpermissions.length>0){
			for(int i = 0; i < rqpermissions.length; i++){
				if(rqpermissions[i].indexOf("RECEIVE_BOOT_COMPLETED") > -1){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches "push" or "notifi" anywhere in a service class name, ignoring case;
	 * "com.x.NotificationService" matches through "notifi".
	 */
	private boolean checkPushApplication(PackageInfo packinfo){
		ServiceInfo[] services = packinfo.services;
		if(services != null && services.length>0){
			for(int i = 0; i < services.length; i++){
				if(services[i].name.toLowerCase().indexOf("push") > -1 || services[i].name.toLowerCase().indexOf("notifi") > -1){
					return true;
				}
			}
		}
		return false;
	}

}
