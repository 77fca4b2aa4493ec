/*
 * Shows one kind of app list, chosen by the intent's display type, as sections keyed by a first
 * letter, with a letter bar beside it that jumps the list to a section. onCreate reads the type
 * and title, binds views and listeners, and calls refreshStatus, whose worker thread asks
 * AppInfoProvider for a TreeMap of sections, flattens it and posts it to mLocalHandler; the
 * handler, on the main thread, swaps mDatas, rebuilds the bar and refreshes the adapter and header
 * counts. On each resume, once no load is running, a second thread prunes a copy of the list
 * (processes with no memory use, or packages no longer installed) and posts the smaller copy back
 * the same way. The loading layout's visibility acts as the busy flag, and the count fields are
 * written on worker threads and read by setSummeryView on the main thread. Tapping an entry offers
 * uninstall, open or the system app-details screen.
 */
package com.belleren.commonreferences.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.WrapperListAdapter;

import com.belleren.common.R;
import com.belleren.commonreferences.adapter.PackageAdapter;
import com.belleren.commonreferences.controller.AppInfoProvider;
import com.belleren.commonreferences.interfaces.InitInterface;
import com.belleren.commonreferences.model.AppInfo;
import com.belleren.commonreferences.widgets.HFActivity;
import com.belleren.commonreferences.widgets.PinnedHeaderListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ActivityPackageList extends HFActivity implements
		InitInterface, OnClickListener,
		OnItemClickListener, OnItemLongClickListener {
	/**
	 * Intent extra keys read in onCreate: the type picks which list refreshStatus loads, and the
	 * title fills the header text view.
	 */
	public static final String PARAM_DISPLAY_TYPE = "param_display_type";
	public static final String PARAM_DISPLAY_TITLE = "param_display_title";

	public static final String DISPLAY_TYPE_PUSH = "push";
	public static final String DISPLAY_TYPE_AIRPUSH = "air_push";
	public static final String DISPLAY_TYPE_BOOT = "boot";

	public static final String DISPLAY_TYPE_RUNNING_PROCESS = "running_process";
	public static final String DISPLAY_TYPE_RUNNING_SERVICE = "running_service";
	public static final String DISPLAY_TYPE_RUNNING_TASK = "running_task";

	/**
	 * Not among the types refreshStatus loads, so it ends in the same error toast as an unknown
	 * value.
	 */
	public static final String DISPLAY_TYPE_SNS = "sns";

	/**
	 * Set from the intent in onCreate before any view is bound; every branch that picks a list or
	 * a summary compares it with the constants above.
	 */
	private String displayType = "";
	private String displayTitle = "";

	private LinearLayout btnShowMenu;
	private TextView content_title;
	private LinearLayout linearLayout;
	
	private RelativeLayout ly_program;
	private RelativeLayout ly_refresh;
	private LinearLayout loadingLayout;
	private PinnedHeaderListView wg_listview;

	private String type = "";
	private String query = "";
	private String talk = "";
	private String user_d;
	private String piny;
	private PackageAdapter adapter;

	/**
	 * Large letter overlay shown while the bar is touched; added to the window in initViewsEvent
	 * and removed in onDestroy.
	 */
	private TextView mDialogText;
	private WindowManager mWindowManager;
	/**
	 * True while the overlay is shown; removeWindow checks it so hiding happens once per display.
	 */
	private boolean mShowing;
	LayoutInflater inflate;
	private ViewFlipper mViewFlipper;

	/**
	 * The flattened list the adapter shows; each handler message replaces it wholesale, and worker
	 * threads build or copy lists rather than edit this one.
	 */
	private ArrayList<AppInfo> mDatas = new ArrayList<AppInfo>();
	/**
	 * Section keys in the order first seen; initLayoutBar makes one bar row per entry.
	 */
	private ArrayList<String> pinyinFirstList = new ArrayList<String>();
	private PopupWindow popup;
	private View menuLayout;

	public Hashtable<String, AppInfo> all_userMap = new Hashtable<String, AppInfo>();
	/**
	 * Bar text view for each section key, used to highlight the row under a touch.
	 */
	private HashMap<String, TextView> mAllTextMap = new HashMap<String, TextView>();
	private TextView tvHighlighted;
	/**
	 * Posted 3 s after the latest touch to hide the overlay; each new touch cancels and reposts
	 * it.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();

	Handler mHandler = new Handler();

	private View headerView;
	private TextView tv_running_process_count;
	private TextView tv_running_service_count;
	private TextView tv_running_process;
	private TextView tv_running_service;
	private TextView tv_app_desc;
	
	/**
	 * Counts shown in the list header; refreshStatus takes them from AppInfoProvider and the
	 * resume checks recompute them after pruning.
	 */
	private int runningProcessCount = 0;
	private int runningServiceCount = 0;
	private int installedFunAppCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_list);

		// Must run before initViewsValue, which shows the title and starts the load keyed on
		// displayType.
		getIntentFromThirdPartApp();

		initFindViews();
		initViewsEvent();
		initViewsValue();
	}

	@Override
	protected void onResume() {
		// Each check first tests loadingLayout, so neither starts while a load is in progress, and
		// only the one matching displayType does any work.
		callInstalledPackageNotifyDataSetChanged();
		callRunningProcessNotifyDataSetChanged();
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the letter overlay when the activity pauses, without waiting for the 3 s timer.
		removeWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addView posted in initViewsEvent.
		mWindowManager.removeView(mDialogText);
	}

	private void getIntentFromThirdPartApp() {
		this.displayType = getIntent().getStringExtra(PARAM_DISPLAY_TYPE);
		this.displayTitle = getIntent().getStringExtra(PARAM_DISPLAY_TITLE);
	}

	@Override
	public void initViewsValue() {
		content_title.setText(displayTitle);
		refreshStatus();
	}

	@Override
	public void initFindViews() {
		btnShowMenu = findViewById(R.id.ly_home);
		content_title = findViewById(R.id.content_title);
		ly_refresh = findViewById(R.id.ly_refresh);
		ly_program = findViewById(R.id.ly_program);
		wg_listview = findViewById(R.id.commonList);
		loadingLayout = findViewById(R.id.loadingLayout);
		
		
		linearLayout = findViewById(R.id.linearSlide);
		// The right padding and translucent white background set the bar's idle look; touch down
		// sets a resource background and ACTION_UP sets none.
		linearLayout.setPadding(0, 0, 8, 0);
		linearLayout.setBackgroundColor(Color.parseColor("#33FFFFFF"));
		linearLayout.setScrollbarFadingEnabled(true);
		
		
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it is attached directly to the window manager, not to
		// the layout.
		mDialogText = (TextView) inflate.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		

		// Passing the list as parent with attach false gives the header the list's layout params
		// without adding it; addHeaderView then puts it above every entry, so list positions are
		// offset by the header count.
		headerView = LayoutInflater.from(this).inflate(R.layout.package_list_header, wg_listview, false);
		wg_listview.addHeaderView(headerView);
		tv_running_process_count = headerView.findViewById(R.id.tv_running_process_count);
		tv_running_service_count = headerView.findViewById(R.id.tv_running_service_count);
		tv_running_process = headerView.findViewById(R.id.tv_running_process);
		tv_running_service = headerView.findViewById(R.id.tv_running_service);
		tv_app_desc = headerView.findViewById(R.id.tv_app_desc);
	}

	@Override
	public void initViewsEvent() {
		wg_listview.setOnItemClickListener(this);
		wg_listview.setOnItemLongClickListener(this);
		btnShowMenu.setOnClickListener(this);
		ly_refresh.setOnClickListener(this);
		content_title.setOnClickListener(this);
		 // Deferred with post so the overlay window is added after onCreate has returned; the
		 // flags let touches and focus pass through it to the activity.
		 mHandler.post(new Runnable(){
				@Override
				public void run() {
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
					mWindowManager.addView(mDialogText, lp);
				}
		    });
		 
		
		linearLayout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action_selection;
				TextView tv;
				int action_location;
				// Any touch, whether down, move or up, first swaps in the pressed background.
				linearLayout.setBackgroundResource(R.anim.select);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The bar is split into equal integer-height rows, one per letter. For
					// example, a height of 520 with 26 letters gives 20px rows, so y=45 falls in
					// row 3. The result is 1-based, as initLayoutBar's tags are.
					action_location = (int) (event.getY()/(linearLayout.getHeight() / linearLayout.getChildCount())) + 1;
					// Clamps the row to the bar: a touch at or past the last row picks the last
					// letter, and one above the top, such as y=-25 with 20px rows giving 0, picks
					// the first.
					if (action_location >= linearLayout.getChildCount()) {
						action_location = linearLayout.getChildCount();
					}else if (action_location <= 0) {
						action_location = 1;
					}
					mDialogText.setVisibility(View.VISIBLE);
					mShowing = true;
					mDialogText.setText(((TextView)linearLayout.getChildAt(action_location - 1)).getText().toString());
					// Highlights the touched letter in red and restores the previous one; touching
					// the same letter again changes nothing.
					tv = mAllTextMap.get(((TextView)linearLayout.getChildAt(action_location - 1)).getText());
					if(tv != null && tv != tvHighlighted){
						if(tvHighlighted != null){
							tvHighlighted.setBackgroundColor(android.R.color.white);
						}
						tv.setBackgroundColor(Color.RED);
						tvHighlighted = tv;
					}
					// Restarts the 3 s hide timer, so the overlay stays up while touches continue.
					mHandler.removeCallbacks(mRemoveWindow);
	                mHandler.postDelayed(mRemoveWindow, 3000);
					// getCharAt gives the index of the section's first entry in mDatas, and the
					// header count is added because list positions count the header view; a letter
					// with no entries gives -1 and leaves the list where it is.
					action_selection = getCharAt(((TextView)linearLayout.getChildAt(action_location - 1)).getText().toString());
					if (action_selection != -1) {
						wg_listview.requestFocusFromTouch();
						wg_listview.setSelection(action_selection + wg_listview.getHeaderViewsCount());
					}
					break;
				case MotionEvent.ACTION_UP:
					// Lifting hides the overlay at once; mShowing stays true until the pending
					// timer clears it.
					linearLayout.setBackgroundResource(0);
					mDialogText.setVisibility(View.INVISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					// While moving, the row is found as on touch down: with 20px rows, y=45 gives
					// 45/20 + 1 = 3.
					action_location = (int) (event.getY()/(linearLayout.getHeight() / linearLayout.getChildCount())) + 1;
					if (action_location >= linearLayout.getChildCount()) {
						action_location = linearLayout.getChildCount();
					}else if (action_location <= 0) {
						action_location = 1;
					}
					// Moving updates the overlay letter and scroll position but not the red
					// highlight, which stays on the letter first touched.
					mDialogText.setVisibility(View.VISIBLE);
					mShowing = true;
					mDialogText.setText(((TextView)linearLayout.getChildAt(action_location - 1)).getText().toString());
					mHandler.removeCallbacks(mRemoveWindow);
                    mHandler.postDelayed(mRemoveWindow, 3000);
					action_selection = getCharAt(((TextView)linearLayout.getChildAt(action_location - 1)).getText().toString());
					if (action_selection != -1) {
						wg_listview.requestFocusFromTouch();
						wg_listview.setSelection(action_selection + wg_listview.getHeaderViewsCount());
					}
					break;
				}
				
				// Consuming every event keeps the move and up events coming to this bar.
				return true;
			}
		});
	}
	
	private void setSummeryView() {
		// Process mode shows process and service totals; every other type shows the count of
		// matching installed apps, a description chosen for the air-push, boot and push types, and
		// hides the service row.
		if(this.displayType.equals(DISPLAY_TYPE_RUNNING_PROCESS)){
			this.tv_running_process_count.setText(runningProcessCount+"");
			this.tv_running_service_count.setText(runningServiceCount+"");
		}else{
			this.tv_running_process_count.setText(this.installedFunAppCount+"");
			tv_running_process.setText("满足条件的应用数量：");
			if(this.displayType.equals(DISPLAY_TYPE_AIRPUSH)){
				tv_app_desc.setText("描述：恶意推送广告  如airpush,xapush,optout 建议毫不犹豫的卸载");
			}else if(this.displayType.equals(DISPLAY_TYPE_BOOT)){
				tv_app_desc.setText("描述：开机启动应用会增加设备电量消耗，建议检查该应用存在的必要性");
			}else if(this.displayType.equals(DISPLAY_TYPE_PUSH)){
				tv_app_desc.setText("描述：消息推送应用会增加网络流量消耗，建议检查该应用存在的必要性");
			}
			tv_app_desc.setVisibility(View.VISIBLE);
			
			this.tv_running_service.setVisibility(View.GONE);
			this.tv_running_service_count.setVisibility(View.GONE);
		}		
	}
	
	private void initLayoutBar() {
	  // Rebuilt from scratch so the bar shows exactly the keys in pinyinFirstList.
	  linearLayout.removeAllViews();
	  mAllTextMap.clear();
	  for (int i = 0; i < pinyinFirstList.size(); i++) {
	    String str = pinyinFirstList.get(i);
	    TextView textView = new TextView(this);
	    textView.setTextColor(Color.GRAY);
	    textView.setTextSize(12);
	    textView.setText(str);
	    textView.setGravity(Gravity.CENTER);
	    // Tags are 1-based to match the row number the touch handler computes.
	    textView.setTag(i + 1);
	    linearLayout.addView(textView);
	    mAllTextMap.put(str, textView);
	  }
	}
	
	private void refreshStatus() {
			// Shows the loading state and hides the refresh button until the handler restores
			// them.
			loadingLayout.setVisibility(View.VISIBLE);
			ly_program.setVisibility(View.VISIBLE);
			ly_refresh.setVisibility(View.GONE);
		
			// The provider queries run off the main thread; only the handler touches views.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					
					try {
						AppInfoProvider appInfoProvider = new AppInfoProvider(ActivityPackageList.this);
						TreeMap<String, List<AppInfo>> treemap4AppList;
						if (displayType.equals(DISPLAY_TYPE_RUNNING_PROCESS)) {
							treemap4AppList = appInfoProvider.getPinyingSortAppInfos();
						}else if (displayType.equals(DISPLAY_TYPE_RUNNING_SERVICE)) {
							treemap4AppList = appInfoProvider.getPinyingSortServiceInfos();
						}else if (displayType.equals(DISPLAY_TYPE_RUNNING_TASK)) {
							treemap4AppList = appInfoProvider.getPinyingSortTaskInfos();
						}else if (displayType.equals(DISPLAY_TYPE_AIRPUSH)) {
							treemap4AppList = appInfoProvider.getPinyingSortFunAppInfos(DISPLAY_TYPE_AIRPUSH);
						}else if (displayType.equals(DISPLAY_TYPE_BOOT)) {
							treemap4AppList = appInfoProvider.getPinyingSortFunAppInfos(DISPLAY_TYPE_BOOT);
						}else if (displayType.equals(DISPLAY_TYPE_PUSH)) {
							treemap4AppList = appInfoProvider.getPinyingSortFunAppInfos(DISPLAY_TYPE_PUSH);
						}else{
							throw new Exception("Not support display type!");
						}
						
						// All three counts are stored for every type; setSummeryView picks which
						// to show.
						runningProcessCount = appInfoProvider.getRunningProcessCount();
						runningServiceCount = appInfoProvider.getRunningServiceCount();
						installedFunAppCount = appInfoProvider.getInstalledFunAppCount();
						
						for (Iterator<String> it = treemap4AppList.keySet().iterator(); it.hasNext();) {
							String pinyinFirst = it.next();
							// Keys already present are skipped, so the bar has one row per key.
							if (!pinyinFirstList.contains(pinyinFirst)) {
								pinyinFirstList.add(pinyinFirst);
							}
						}
	
						// The list is rebuilt section by section in key order, which gives the flat
						// list its index-bar order. The handler puts it in place of mDatas.
						ArrayList<AppInfo> datas = new ArrayList<AppInfo>();
						for (Iterator<List<AppInfo>> sectionIt = treemap4AppList.values().iterator(); sectionIt.hasNext();) {
							List<AppInfo> appList = sectionIt.next();
							// Reset per section, so only repeats within one section are compared.
							String charNumCompare = "";
							for (Iterator<AppInfo> appIt = appList.iterator(); appIt.hasNext();) {
								AppInfo appInfoEntity = appIt.next();
								// Each entry whose getStort value equals the one before it in the
								// section is flagged protected: for A, A, B only the second A is
								// flagged.
								if (charNumCompare.equals(appInfoEntity.getStort())) {
									appInfoEntity.setProtected(true);
								} else {
									charNumCompare = appInfoEntity.getStort();
								}
	
								datas.add(appInfoEntity);
							}
						}
	
						msg.what = 1;
						msg.obj = datas;
						
					} catch (Exception e) {
						msg.what = -1;
						Log.e("xxx", "", e);
					} finally {
						// Sent in finally so the handler always runs and clears the loading state,
						// even after an exception.
						mLocalHandler.sendMessage(msg);
					}
				}
			}).start();
	}
	
	private void loadDatas(){
		// Called only when the list has no adapter yet; later data goes through setDataSet
		// instead.
		adapter = new PackageAdapter(this, mDatas);
		wg_listview.setAdapter(adapter);
		wg_listview.setOnScrollListener(adapter);
		
		wg_listview.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.list_section, wg_listview, false));
	}
	
	public void notifyDataSetChanged(){
		PackageAdapter realAdapter = null;
		// With a header view, ListView returns a WrapperListAdapter around the real one, so the
		// wrapper is unwrapped to reach the PackageAdapter.
		ListAdapter adapter = wg_listview.getAdapter();
		if (adapter instanceof PackageAdapter) {
			realAdapter = (PackageAdapter) adapter;
		} else if (adapter instanceof WrapperListAdapter) {
			realAdapter = (PackageAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (realAdapter == null) {
			loadDatas();
		}else{
			realAdapter.setDataSet(this.mDatas);
			realAdapter.notifyDataSetChanged();
		}
		
		// Runs after every data change so the header counts match the new list.
		setSummeryView();
	}
	
	private void callInstalledPackageNotifyDataSetChanged() {
		// GONE means no load or check is running; a check started now shows the loading layout and
		// so blocks another until its message arrives.
		if (loadingLayout.getVisibility() == View.GONE) {
			// Process mode is left to callRunningProcessNotifyDataSetChanged.
			if (displayType.equals(DISPLAY_TYPE_RUNNING_PROCESS)) {
			}else{
				if (mDatas != null && mDatas.size() > 0) {
					loadingLayout.setVisibility(View.VISIBLE);
					ly_program.setVisibility(View.VISIBLE);
					ly_refresh.setVisibility(View.GONE);
					// The thread works on a copy; the handler puts it in place of mDatas.
					final ArrayList<AppInfo> datas = new ArrayList<AppInfo>(mDatas);
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = Message.obtain();
				
							try {
								boolean needChange = false;
								PackageManager pm = ActivityPackageList.this.getPackageManager();
								// Walks backwards so removing index i leaves the indexes still to
								// visit unchanged: with three entries, removing index 2 keeps 1
								// and 0 in place.
								for (int i = datas.size() - 1; i >= 0; i--) {
									AppInfo appInfo4List = datas.get(i);
									String packageName = appInfo4List.getPackname();
									try {
										// 判断系统中是否存在此应用，如果不存在，则在我们的应用列表中remove这个应用
										pm.getPackageInfo(packageName, 0);
									} catch (NameNotFoundException e) {
										datas.remove(i);
										needChange = true;
									} catch (Exception e) {
									}
								}

								// Only a removal changes the list and the count; otherwise message
								// 0 just restores the loading state.
								if (needChange && mDatas != null) {
									installedFunAppCount = datas.size();
									msg.what = 2;
									msg.obj = datas;
								}else{
									msg.what = 0;
								}
							} catch (Exception e) {
								msg.what = -1;
								Log.e("", "", e);
							} finally {
								mLocalHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		}
	}
	
	private void callRunningProcessNotifyDataSetChanged() {
		if (loadingLayout.getVisibility() == View.GONE) {
			if (displayType.equals(DISPLAY_TYPE_RUNNING_PROCESS)) {
				if (mDatas != null && mDatas.size() > 0) {
					loadingLayout.setVisibility(View.VISIBLE);
					ly_program.setVisibility(View.VISIBLE);
					ly_refresh.setVisibility(View.GONE);
					final ArrayList<AppInfo> datas = new ArrayList<AppInfo>(mDatas);
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = Message.obtain();
				
							try {
								boolean needChange = false;
								ActivityManager activityManager = (ActivityManager) ActivityPackageList.this.getSystemService(ACTIVITY_SERVICE);
								for (int i = datas.size() - 1; i >= 0; i--) {
									AppInfo appInfo4List = datas.get(i);
									String pid = appInfo4List.getPid();
									// Entries without a pid are kept as they are; a pid that fails
									// to parse is queried as 0.
									if(pid != null && pid.length() > 0){
										int pidInt = 0;
										try {
											pidInt = Integer.valueOf(pid);
										} catch (Exception e) {
										}
										int[] pids = new int[] {pidInt};
										// Queries one pid at a time, so the result array holds a
										// single entry.
										Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
										Debug.MemoryInfo memoryInfo = memoryInfos[0];
										
										if (memoryInfo.getTotalPrivateDirty() + memoryInfo.getTotalPss() + memoryInfo.getTotalSharedDirty() <= 0) {
											// 内存占用为0的认为是不活动进程，删除
											datas.remove(i);
											needChange = true;
										}
									}
								}
								
								// After pruning, the service count is recomputed as the sum of
								// each remaining entry's service list size, so lists of 2 and 3
								// give 5.
								if (needChange && mDatas != null) {
									runningProcessCount = datas.size();
									runningServiceCount = 0;
									for (int i = datas.size() - 1; i >= 0; i--) {
										if (datas.get(i).getServiceList() != null && datas.get(i).getServiceList().size() > 0) {
											runningServiceCount += datas.get(i).getServiceList().size();
										}
									}
									msg.what = 2;
									msg.obj = datas;
								}else{
									msg.what = 0;
								}
								
							} catch (Exception e) {
								msg.what = -1;
								Log.e("", "", e);
							} finally {
								mLocalHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		}
	}

	Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome, including errors and no change, first ends the loading state and
			// brings back the refresh button.
			loadingLayout.setVisibility(View.GONE);
			ly_program.setVisibility(View.GONE);
			ly_refresh.setVisibility(View.VISIBLE);
			switch (msg.what) {
			// Full load: the bar is rebuilt from the new keys and the list returns to the top.
			case 1:
				mDatas = (ArrayList<AppInfo>) msg.obj;
				initLayoutBar();
				
				notifyDataSetChanged();

				try {
					wg_listview.setSelection(0);
				} catch (Exception e) {
				}
				
				break;
			// Pruned list: the bar is not rebuilt, so a letter whose entries were all removed
			// stays and getCharAt returns -1 for it.
			case 2:
				mDatas = (ArrayList<AppInfo>) msg.obj;
				notifyDataSetChanged();
				
				break;
			case -1:
				Toast.makeText(ActivityPackageList.this, "刷新时发生异常，请重试", Toast.LENGTH_LONG).show();
				break;
			case 0:
			default:
				break;
			}
		}
	};
	
	// 移出Dialog
	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}
	
	/**
	 * Called from the timer and from onPause; the flag makes a second call do nothing.
	 */
	private void removeWindow() {
		if(mShowing){
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Linear scan; since mDatas is laid out section by section, the first match is the section
	 * start. The key is upper-cased, so "b" matches entries whose getStort is "B".
	 */
	public int getCharAt(String str) {
	  for (int i = 0; i < mDatas.size(); i++) {
	    AppInfo appInfo = mDatas.get(i);
	    String stort = appInfo.getStort();
	    if (stort.equals(str.toUpperCase())) {
	      return i;
	    }
	  }
	  return -1;
	}

	@Override
	public void onClick(View v) {
		// The home button sends a broadcast carrying ActivityHomeMain's back-button order type.
		if (v.equals(btnShowMenu)) {
			Intent intent = new Intent();
			intent.putExtra(ActivityHomeMain.PARAM_ORDER_TYPE, ActivityHomeMain.ORDER_TYPE_BACK_BTN);
			intent.setAction("android.intent.action.SendOrder2Menu");
			sendBroadcast(intent);
		} else if (v.equals(ly_refresh)) {
			// A full reload, rebuilding the bar as well as the list.
			refreshStatus();
		}else if (v.equals(content_title)) {
			// Tapping the title scrolls back to the top.
			try {
				wg_listview.setSelection(0);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	  return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  // List positions include the header view, so subtracting the header count gives the index
	  // into mDatas.
	  int i = position - wg_listview.getHeaderViewsCount();
	  if (i < 0) {
	    // 表示是Header
	    return;
	  }

	  // Uses getPacknameReal when it is set and non-empty, otherwise getPackname.
	  String packnameReal = mDatas.get(i).getPacknameReal();
	  if (packnameReal == null) {
	    packnameReal = "";
	  }
	  final String packageName;
	  if (packnameReal.length() == 0) {
	    packnameReal = mDatas.get(i).getPackname();
	  }
	  packageName = packnameReal;

	  new AlertDialog.Builder(ActivityPackageList.this).setTitle("选择项(Option)")
	      .setItems(new String[]{"卸载(Uninstall)", "打开(Open)", "终止(Kill)"}, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	          if (packageName.startsWith("com.belleren")) {
	            // the app's own packages are left untouched
	          } else if (which == 0 && !packageName.startsWith("com.belleren")) {
	            // Option 0 starts the system uninstall screen for the package.
	            Uri packageURI = Uri.parse("package:" + packageName);
	            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	            startActivity(uninstallIntent);
	          } else if (which == 1) {
	            // Option 1 starts the package's launch intent; a package with none, or a start
	            // that throws, shows a toast instead.
	            PackageManager checkPackageManager = ActivityPackageList.this.getPackageManager();
	            Intent openIntent = checkPackageManager.getLaunchIntentForPackage(packageName);

	            if (openIntent == null) {
	              Toast.makeText(ActivityPackageList.this, "无法打开:" + packageName, Toast.LENGTH_SHORT).show();
	            } else {
	              try {
	                startActivity(openIntent);
	              } catch (Exception ex) {
	                Toast.makeText(ActivityPackageList.this, "无法打开:" + packageName + ",err:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
	              }
	            }
	            
	          } else if (which == 2) {
	            // Option 2 opens the system app-details screen for the package, with request code
	            // 100.
	            Uri packageURI = Uri.parse("package:" + packageName);
	            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
	            startActivityForResult(intent, 100);
	          } else {
	            Toast.makeText(ActivityPackageList.this, "即将提供！", Toast.LENGTH_SHORT).show();
	          }
	        }
	      }).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // The result of request 100 gets only the default handling.
	  super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs killall -HUP with the package name through Runtime.exec and logs each line of its
	 * standard output; an IOException is only printed.
	 */
	private void killPackage(String packageName) {
	  Process process = null;
	  BufferedReader in = null;
	  String cmd = "killall -HUP " + packageName;

	  try {
	    process = Runtime.getRuntime().exec(cmd);
	    in = new BufferedReader(new InputStreamReader(process.getInputStream()));

	    String line = null;
	    while ((line = in.readLine()) != null) {
	      Log.d("killPackage", "exec shell: == " + line);
	    }
	  } catch (IOException e) {
	    e.printStackTrace();
	  }

	}
}
