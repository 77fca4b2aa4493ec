/*
 * Home screen built around a sliding side menu in HorizontalMenuScrollView. A menu item either
 * embeds a child activity in the content container, opens the store or a web page, or hands off to
 * Umeng update and feedback. onCreate runs a fixed sequence: shortcut check, Umeng setup, view
 * lookup (which sets the content view), click wiring and receiver registration. The first page
 * loads only after the first global layout, when the menu width can be measured from the settings
 * button. Back opens the menu, or asks to exit if it is already open; a matching broadcast toggles
 * the menu.
 */
package com.belleren.commonreferences.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.common.R;
import com.belleren.commonreferences.widgets.HFActivity;
import com.belleren.commonreferences.widgets.HorizontalMenuScrollView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

public class ActivityHomeMain extends HFActivity implements View.OnClickListener {

    /**
     * Extra key read by ServiceReceiver; a value equal to ORDER_TYPE_BACK_BTN toggles the menu.
     */
    public static final String PARAM_ORDER_TYPE = "param_order_type";
    public static final String ORDER_TYPE_BACK_BTN = "order_type_back_btn";

    // to control the action on click back button.
    private HorizontalMenuScrollView contentScrollView = null;

    /**
     * Holds the decor view of whichever child activity changeScrollView started last.
     */
    private LinearLayout container;

    private Handler handler = new InnerHandler(this);
    /**
     * Static nested class, so it holds only the activity passed in and no implicit outer
     * reference. handleMessage is empty, so messages sent here have no effect.
     */
    private static class InnerHandler extends Handler {
        private ActivityHomeMain activity;
        public InnerHandler(ActivityHomeMain activity) {
            this.activity = activity;
        }
        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Id under which the LocalActivityManager starts the embedded page, set to ModuleN for each
     * page position. It stays unchanged for positions 23 and 24, and for position 21 when the
     * store app exists.
     */
    private String currentActID = "";

    /**
     * Created in registerListener and unregistered in onDestroy.
     */
    private ServiceReceiver serviceReceiver;

    // menu item.
    private RelativeLayout ly_item_airpush;
    private RelativeLayout ly_item_running_process;
    private RelativeLayout ly_item_boot;
    private RelativeLayout ly_item_push;
    private RelativeLayout ly_item_sns;
    private RelativeLayout ly_item_google_play;
    private RelativeLayout ly_item_follow_weibo;
    private RelativeLayout ly_item_check_new;
    private RelativeLayout ly_item_feedback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shortcut and Umeng setup run before any view exists; initViewsEvent needs the views that
        // initFindViews looks up, so the last four calls must keep this order.
        checkShortCut(this);
        planUMengStatistics();

        initFindViews();
        initViewsEvent();
        initViewsValue();
        registerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume so Umeng can track the activity session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver that registerListener registered during onCreate.
        unregisterReceiver(serviceReceiver);
        super.onDestroy();
    }

    private void initFindViews() {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_home_main);

        contentScrollView = findViewById(R.id.main_area);
        // Setup that depends on sizes waits for the first global layout pass, when views are
        // measured.
        findViewById(R.id.main_area).getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        ly_item_airpush = findViewById(R.id.ly_item_airpush);
        ly_item_running_process = findViewById(R.id.ly_item_running_process);
        ly_item_boot = findViewById(R.id.ly_item_boot);
        ly_item_push = findViewById(R.id.ly_item_push);
        ly_item_sns = findViewById(R.id.ly_item_sns);
        ly_item_google_play = findViewById(R.id.ly_item_google_play);
        ly_item_follow_weibo = findViewById(R.id.ly_item_follow_weibo);
        ly_item_check_new = findViewById(R.id.ly_item_check_new);
        ly_item_feedback = findViewById(R.id.ly_item_feedback);

        container = findViewById(R.id.containerBody);

        // title is declared further down, next to setTitle and getTitleStr, which both need this
        // lookup to have run.
        title = findViewById(R.id.content_title);
    }

    private void initViewsEvent() {

        ly_item_airpush.setOnClickListener(this);
        ly_item_running_process.setOnClickListener(this);
        ly_item_boot.setOnClickListener(this);
        ly_item_push.setOnClickListener(this);
        ly_item_google_play.setOnClickListener(this);
        ly_item_follow_weibo.setOnClickListener(this);
        ly_item_check_new.setOnClickListener(this);
        ly_item_feedback.setOnClickListener(this);
        ly_item_sns.setOnClickListener(this);

    }

    private void initViewsValue() {
    }

    private void registerListener() {
        // register to receive some of the messages.
        serviceReceiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this custom action reach ServiceReceiver.
        filter.addAction("android.intent.action.SendOrder2Menu");
        registerReceiver(serviceReceiver, filter);
    }

    @Override
    public void onClick(View v) {

        // Maps each menu row to a changeScrollView position: 0 to 4 embed pages, and 21 to 24 are
        // external actions. Clicks from any other view do nothing.
        if (v.equals(ly_item_airpush)) {
            changeScrollView(0);
        } else if (v.equals(ly_item_running_process)) {
            changeScrollView(1);
        } else if (v.equals(ly_item_boot)) {
            changeScrollView(2);
        } else if (v.equals(ly_item_push)) {
            changeScrollView(3);
        } else if (v.equals(ly_item_sns)) {
            changeScrollView(4);
        } else if (v.equals(ly_item_google_play)) {
            changeScrollView(21);
        } else if (v.equals(ly_item_follow_weibo)) {
            changeScrollView(22);
        } else if (v.equals(ly_item_check_new)) {
            changeScrollView(23);
        } else if (v.equals(ly_item_feedback)) {
            changeScrollView(24);
        }

    }

    /**
     * Menu clicks load the page and then slide the menu closed.
     */
    private void changeScrollView(int position) {
        changeScrollView(position, false);
    }

    /**
     * Builds an Intent for the position, or runs the action directly for 23 and 24. A non-null
     * destIntent is embedded under currentActID, and the menu hides unless destStatusIsShowMenu is
     * true. For example, position 1 embeds ActivityPackageList with the running-process display
     * type under id Module1. Positions other than 0 to 4 and 21 to 24 change nothing.
     */
    private void changeScrollView(int position, boolean destStatusIsShowMenu) {
        Intent destIntent = null;

        if (position == 0) {
            destIntent = new Intent(this, ActivityPackageList.class);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TYPE,
                    ActivityPackageList.DISPLAY_TYPE_AIRPUSH);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TITLE,
                    getString(R.string.item_title_airpush));

            if (! currentActID.equalsIgnoreCase("Module0")) {
            }

            currentActID = "Module0";
        } else if (position == 1) {
            destIntent = new Intent(this, ActivityPackageList.class);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TYPE,
                    ActivityPackageList.DISPLAY_TYPE_RUNNING_PROCESS);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TITLE,
                    getString(R.string.item_title_running_process));

            if (! currentActID.equalsIgnoreCase("Module1")) {
            }

            currentActID = "Module1";
        }else if (position == 2) {
            destIntent = new Intent(this, ActivityPackageList.class);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TYPE,
                    ActivityPackageList.DISPLAY_TYPE_BOOT);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TITLE,
                    getString(R.string.item_title_boot));

            if (! currentActID.equalsIgnoreCase("Module2")) {
            }

            currentActID = "Module2";
        }else if (position == 3) {
            destIntent = new Intent(this, ActivityPackageList.class);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TYPE,
                    ActivityPackageList.DISPLAY_TYPE_PUSH);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TITLE,
                    getString(R.string.item_title_push));

            if(!currentActID.equalsIgnoreCase("Module3")){
            }

            currentActID = "Module3";
        }else if (position == 4) {
            // The SNS page uses its own activity class but is given the ActivityPackageList extra
            // keys.
            destIntent = new Intent(this, PMGActivitySnsView.class);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TYPE,
                    ActivityPackageList.DISPLAY_TYPE_SNS);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TITLE,
                    getString(R.string.item_title_sns));

            if (! currentActID.equalsIgnoreCase("Module4")) {
            }

            currentActID = "Module4";
        } else if (position == 21) {
            PackageManager packageManager = getPackageManager();
            try {
                // open the market app if it is installed, otherwise the web page.
                packageManager.getPackageInfo("com.android.vending", 0);
                // Reached only when the store package is installed. destIntent stays null, so the
                // container and menu are left unchanged.
                try {
                    Uri uri = Uri.parse("market://details?id=com.belleren.processmgr");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception ex) {
                    Log.d("", "", ex);
                    Toast.makeText(this, "无法打开:Google Play", Toast.LENGTH_SHORT).show();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Without the store app, the store page is shown in the in-app browser under id
                // Module21 and embedded like any other page below.
                destIntent = new Intent(ActivityHomeMain.this, ActivityWebkitBrowser.class);
                destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TITLE, "Google Play");
                String url ="https://play.google.com/store/apps/details?id=com.belleren.processmgr";
                destIntent.putExtra("url", url);
                currentActID = "Module21";
            } catch (Exception ex) {
            }
        } else if (position == 22) {
            destIntent = new Intent(ActivityHomeMain.this, ActivityWebkitBrowser.class);
            destIntent.putExtra(ActivityPackageList.PARAM_DISPLAY_TITLE, "Weibo");

            String url = "http://weibo.com/sampleuser";
            destIntent.putExtra("url", url);
            currentActID = "Module22";
        } else if (position == 23) {
            // The update check and the feedback screen use the SDK's own UI; destIntent stays
            // null, so the current page and menu state remain.
            UmengUpdateAgent.update(this);
        } else if (position == 24) {
            UMFeedbackService.openUmengFeedbackSDK(this);
        }

        if (destIntent != null){
            // Clearing first keeps exactly one page view in the container.
            container.removeAllViews();
            container.addView(getLocalActivityManager().startActivity(currentActID, destIntent).getDecorView());

            // The first load from onGlobalLayout passes true, so the menu stays shown at startup.
            if (!destStatusIsShowMenu) {
                contentScrollView.hideMenu();
            }
        }
    }

    public void adjustMenuView() {
        contentScrollView.adjustMenuView();
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void removeCurrentRow() {
    }

    private TextView title = null;
    /**
     * Needs initFindViews to have run, because title is null until then.
     */
    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    public String getTitleStr() {
        return title.getText().toString();
    }

    public void updateMenu() {
    }

    public void notifyDidLoadMore(boolean isSuccess) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes only the first back key-down (repeat count 0): it shows the menu if hidden,
        // otherwise asks to exit. Back key-up, repeats and all other keys go to default dispatch.
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (! contentScrollView.isShowMenu()) {
                contentScrollView.showMenu();
            } else {
                exitApplication();
            }
        }else{
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    private void exitApplication() {
        // Exit needs confirmation: only the positive button kills the app, and the negative one
        // just dismisses the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("退出当前应用");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                killAppliction();
            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alertDialog.create().show();

    }

    @Override
    protected void killAppliction() {
        // Above API 7 the process ends with System.exit; on older releases the package is
        // restarted through ActivityManager instead.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1) {
            System.exit(0);
        } else {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }
    }

    // On the container of current Scrollview, add the whole listener.
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so this body runs once; later layout passes would otherwise re-init
            // the scroll view and reload page 0.
            findViewById(R.id.main_area).getViewTreeObserver().removeGlobalOnLayoutListener(this);
            ImageView settingImageView = findViewById(R.id.setting_btn);
            settingImageView.setOnClickListener(settingOnClickListener);
            // Menu width comes from the settings button's right edge plus a margin. For example, a
            // button ending at 96 px with a 20 px margin gives a 116 px menu.
            int rightPadding = settingImageView.getLeft() + settingImageView.getWidth();

            View topBarLayoutView = findViewById(R.id.main_top_bar_layout);
            int width = topBarLayoutView.getMeasuredWidth();
            int height = topBarLayoutView.getMeasuredHeight();

            // menu layout.
            View menuView = findViewById(R.id.ly_home);
            // The menu and content views and the top bar's measured size go to the scroll view
            // before its menu width is set and adjusted.
            contentScrollView.init(menuView, findViewById(R.id.content_area), null, width, height);

            int marginLeftByMenu = getResources().getDimensionPixelSize(R.dimen.main_menu_margin);

            contentScrollView.setMenuWidth(rightPadding+marginLeftByMenu);
            contentScrollView.adjustMenuView();

            // First page load; passing true keeps the menu showing.
            changeScrollView(0, true);
        }
    };

    private AdapterView.OnItemClickListener contentListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
        }
    };

    private AdapterView.OnItemClickListener menuListClickListener = new AdapterView.OnItemClickListener() {
        // List positions feed straight into changeScrollView, so they share its numbering of 0 to
        // 4 and 21 to 24.
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // to change the select menu.
            changeScrollView(position);
        }
    };

    private View.OnClickListener settingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            Toast.makeText(ActivityHomeMain.this, "Comming soon.", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Non-static inner class so it can reach contentScrollView; it is registered at runtime in
     * registerListener, not in the manifest.
     */
    public class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String orderType = intent.getStringExtra(PARAM_ORDER_TYPE);
            // Comparing from the constant side treats a missing extra, which comes back as null,
            // as no order.
            if (ORDER_TYPE_BACK_BTN.equals(orderType)) {
                contentScrollView.toggleMenu();
            }
        }
    }

    /**
     * Adds a home-screen shortcut at most once, and only below API level 11. The isCreate_ShortCut
     * preference records it so later launches skip it.
     */
    @Override
    public void checkShortCut(Activity act) {

        // variable to determine if shortcut is created
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);

        // if below API level 11, add shortcut
        if ((getAndroidVersionLevel() < Build.VERSION_CODES.HONEYCOMB)) {
            // if shortcut was not created before
            if (sp.getBoolean("isCreate_ShortCut", false) == false) {
                // The flag is written after addShortCut, so if that call throws, the shortcut is
                // tried again on the next launch.
                addShortCut(act);
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean("isCreate_ShortCut", true);
                // commit writes synchronously, so the flag is stored before onCreate goes on.
                e.commit();
            }
        }
    }

    private Context context;
    /**
     * Runs in onCreate before any view exists. It turns on Umeng crash reporting, auto location,
     * debug logging, reply notifications as dialogs, online config and an update check.
     */
    private void planUMengStatistics() {
        context = this;

        /***crash part***/
        // 集成友盟统计，记录应用奔溃报告。
        MobclickAgent.onError(this);
        // 开启集成友盟统计代码。
        MobclickAgent.setAutoLocation(true);
        MobclickAgent.setDebugMode(true);

        /***Feedback part***/
        // 集成友盟反馈
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);

        /***Update part***/
        // 集成友盟自动更新
        MobclickAgent.updateOnlineConfig(this);

        //是否只在WiFi下提示更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // setUpdateOnlyWifi(false) above lets this startup check run on mobile data too; menu
        // position 23 runs the same check on demand.
        UmengUpdateAgent.update(this);

        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
    }

}
