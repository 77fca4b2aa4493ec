/*
 * Screen for binding a Weibo account and opening features of the Weibo client. onCreate reads the
 * title extra, then calls initFindViews (which also sets the layout), initViewsEvent and
 * initViewsValue, in that order. checkTokenValid reads the binding state from AccessTokenKeeper
 * each time it is called and stores it in the static accessToken; the bind icon shows that state.
 * Tapping the top row starts SSO login, or asks first when an account is already bound; the login
 * result goes through onActivityResult to SsoHandler and then to AuthDialogListener, which saves a
 * valid token. Each of the three option rows calls into the client, and if the call throws, the
 * screen offers to download the client through ActivityWebkitBrowser.
 */
package com.belleren.commonreferences.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.common.R;
import com.belleren.commonreferences.controller.AccessTokenKeeper;
import com.belleren.commonreferences.interfaces.InitInterface;
import com.belleren.commonreferences.widgets.HFActivity;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.ActivityInvokeAPI;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PMGActivitySnsView extends HFActivity implements InitInterface, View.OnClickListener
{
    private LinearLayout btnShowMenu;

    private TextView content_title;

    private ViewGroup main;
    private ViewPager viewPager;
    private ImageView imageView;
    private ViewGroup group;
    private ImageView[] imageViews;
    private AutoCompleteTextView searchText;
    private ArrayList<View> pageViews;
    /**
     * 百度
     */
    private RadioButton rbSearchAtBaidu;
    /**
     * 谷歌
     */
    private RadioButton rbSearchAtGoogle;
    private Button btDelSearch;
    private Button btVoice;
    private Button btSearch;

    /**
     * 查询类型
     */
    private String displayType = "";

    /**
     * 显示的标题
     */
    private String displayTitle = "";
    private LinearLayout linearLayout;
    private RelativeLayout ly_top;
    private RelativeLayout ly_op_01;
    private RelativeLayout ly_op_02;
    private RelativeLayout ly_op_03;
    private TextView tv_desc;
    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;
    private ImageView iv_bind;

    // SINA.
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY"; // 替换为开发者的appkey
    /**
     * Passed together with CONSUMER_KEY to Weibo.getInstance in initViewsValue.
     */
    private static final String REDIRECT_URL = "http://www.weibo.com";

    private Weibo mWeibo;
    private static final int REQUEST_CODE = 1;
    /**
     * Static, so every instance of this screen shares it; every checkTokenValid call and every
     * completed login overwrite it.
     */
    public static Oauth2AccessToken accessToken;

    public static final String TAG = "PMGActivitySnsView";
    /**
     * Null until the first doSsoLogin; onActivityResult forwards results only after it is created.
     */
    private SsoHandler mSsoHandler;
    private TextView mDialogText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initViewsValue, which shows displayTitle; the value is null if the extra
        // is absent.
        getIntentFromThirdPartApp();
        initFindViews();
        initViewsEvent();
        initViewsValue();

    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 得到显示的标题
     */
    private void getIntentFromThirdPartApp()
    {
        displayTitle = getIntent().getStringExtra(ActivityPackageList.PARAM_DISPLAY_TITLE);
    }

    @Override
    public void initViewsValue()
    {
        content_title.setText(displayTitle);
        tv_desc.setText("(微博接口审核中 预计最晚2013.1月10日可用) @sample_dev ");
        // Must exist before any click can reach doSsoLogin, which passes mWeibo to SsoHandler.
        mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);

        // Shows the rebind image when a stored session is still valid and the bind image
        // otherwise; after this, only AuthDialogListener changes it.
        setBindStatus(checkTokenValid());

        tv_01.setText("关注官方微博");
        tv_02.setText("摇一摇 二维码");

    }

    @Override
    public void initFindViews()
    {
        // The content view is set here rather than in onCreate, so this method has to run before
        // any view lookup.
        setContentView(R.layout.pmg_activity_sns);

        btnShowMenu = findViewById(R.id.ly_home);
        content_title = findViewById(R.id.content_title);
        ly_top = findViewById(R.id.ly_top);
        ly_op_01 = findViewById(R.id.ly_op_01);
        ly_op_02 = findViewById(R.id.ly_op_02);
        ly_op_03 = findViewById(R.id.ly_op_03);
        iv_bind = findViewById(R.id.iv_bind);
        tv_01 = findViewById(R.id.tv_01);
        tv_02 = findViewById(R.id.tv_02);
        tv_03 = findViewById(R.id.tv_03);
        tv_desc = findViewById(R.id.tv_desc);

    }

    @Override
    public void initViewsEvent()
    {
        btnShowMenu.setOnClickListener(this);
        ly_top.setOnClickListener(this);
        ly_op_01.setOnClickListener(this);
        ly_op_02.setOnClickListener(this);
        ly_op_03.setOnClickListener(this);
    }

    private void setSummeryView()
    {

    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(btnShowMenu))
        {
            Intent intent = new Intent();
            intent.putExtra(ActivityHomeMain.PARAM_ORDER_TYPE, ActivityHomeMain.ORDER_TYPE_BACK_BTN);
            intent.setAction("android.intent.action.SendOrder2Menu");
            sendBroadcast(intent);
        }
        else if (v.equals(ly_top))
        {
            // Each tap rereads the stored token, so a token that has expired since the screen
            // opened leads to a fresh login.
            if (!checkTokenValid())
            {
                doSsoLogin();
            }
            else
            {
                reBindAccount();
            }
        }
        else if (v.equals(ly_op_01))
        {
            // When no account is bound, the top-row handling runs first and starts login, but the
            // client call below is still made at once, without waiting for login to finish.
            if (!checkTokenValid())
            {
                onClick(ly_top);
            }

            try
            {
                // Any exception from this call, such as when the client is not installed, brings
                // up the download prompt instead.
                ActivityInvokeAPI.openUserInfoByUid(this, "1234567890");

            }
            catch (Exception e)
            {
                doDownloadSinaClient();

            }

        }
        else if (v.equals(ly_op_02))
        {
            if (!checkTokenValid())
            {
                onClick(ly_top);
            }
            try
            {
                ActivityInvokeAPI.openShake(this);

            }
            catch (Exception e)
            {

                doDownloadSinaClient();

            }

        }
        else if (v.equals(ly_op_03))
        {

            if (!checkTokenValid())
            {
                onClick(ly_top);
            }

            try
            {
                String sharecontent = "我通过Android应用 [" + getString(R.string.app_name)
                        + "] ,可以 1.检测恶意推送广告, 如airpush,xapush,optout 2.友好展现正在运行的进程,服务列表；3.查看开机启动应用列表；4. 检测包含消息推送的应用列表。推荐你也安装 https://play.google.com/store/search?q=sample_dev @sample_dev ";

                // Opens the client's compose screen with the prepared text and fixed location
                // arguments; the null and empty arguments are passed as they are.
                ActivityInvokeAPI.openSendWeibo(this, sharecontent, null, "", "理想国际大厦", "116.39794", "39.90817");

            }
            catch (Exception e)
            {

                doDownloadSinaClient();

            }

        }

    }

    /**
     * 执行登录
     */
    private void doSsoLogin()
    {
        try
        {
            // Checks that the SSO class can be loaded before using it; if it cannot, the download
            // prompt is shown instead.
            Class.forName("com.weibo.sdk.android.sso.SsoHandler");
            mSsoHandler = new SsoHandler(this, mWeibo);
            // Results reach AuthDialogListener; when the client app handles login, they return
            // through onActivityResult.
            mSsoHandler.authorize(new AuthDialogListener());
        }
        catch (ClassNotFoundException e)
        {
            doDownloadSinaClient();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (mSsoHandler != null)
        {
            // Forwards every result, whatever its requestCode, once a login has been started.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    // 读取保存的OAuth2AccessToken
    private boolean checkTokenValid()
    {
        // isSessionValid is called on the result directly, so readAccessToken is expected to
        // return an object even when nothing is saved.
        accessToken = AccessTokenKeeper.readAccessToken(this);

        boolean hasBinded = false;
        if (accessToken.isSessionValid())
        {
            // Only with a valid session does it update the SDK's static Wi-Fi flag and probe for
            // the WeiboAPI class; a missing class is only logged and the account still counts as
            // bound.
            Weibo.isWifi = Utility.isWifi(this);
            try
            {
                Class.forName("com.weibo.sdk.android.api.WeiboAPI");
            }
            catch (ClassNotFoundException e)
            {
                Log.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
            }
            hasBinded = true;
        }

        return hasBinded;
    }

    private void setBindStatus(boolean hasBind)
    {
        if (hasBind)
        {
            iv_bind.setImageResource(R.drawable.setting_rebind_normal);
        }
        else
        {
            iv_bind.setImageResource(R.drawable.setting_bind_normal);
        }
    }

    /**
     * 提示重新绑定账户
     */
    private void reBindAccount()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Confirming runs SSO login again, which replaces the saved token if it succeeds; the
        // negative button only dismisses the dialog.
        alertDialog.setTitle("提示").setMessage("是否重新执行账户绑定操作").setPositiveButton("重新绑定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                doSsoLogin();

            }
        }).setNegativeButton("稍后再说", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });
        alertDialog.create().show();

    }

    private void doDownloadSinaClient()
    {
        // Shared fallback, used when the SSO class is missing and when any client call throws.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("提示").setMessage("检测到您没有安装新浪微博客户端，或当前版本过旧，建议下载最新的客户端，以获得更好的登录体验。")
                .setPositiveButton("前往下载", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        doDownload();

                    }
                }).setNegativeButton("稍后再说", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }
                });
        alertDialog.create().show();

    }

    private void doDownload()
    {
        // Opens the download page in the in-app browser, which reads only the "url" extra; if the
        // page links to an .apk, the browser's own dialog offers it to an external viewer.
        Intent destIntent = new Intent(this, ActivityWebkitBrowser.class);
        String url = "http://down.sina.cn/weibo/default/system/soft_id/1/mid/0?sid=2";
        destIntent.putExtra("title", url);
        destIntent.putExtra("showMenuBtn", false);
        destIntent.putExtra("url", url);
        startActivity(destIntent);
    }

    class AuthDialogListener implements WeiboAuthListener
    {
        @Override
        public void onComplete(Bundle values)
        {
            // The token and expiry come from the result bundle; getExpiresTime is then used as
            // epoch milliseconds to format the expiry date shown in the toast.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            PMGActivitySnsView.accessToken = new Oauth2AccessToken(token, expires_in);
            String date = "";
            if (PMGActivitySnsView.accessToken.isSessionValid())
            {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                date = format.format(new Date(PMGActivitySnsView.accessToken.getExpiresTime()));
                Toast.makeText(
                        PMGActivitySnsView.this,
                        "认证成功: \r\n access_token: " + token + "\r\n" + "expires_in: " + expires_in
                                + "\r\n有效期：" + date, Toast.LENGTH_SHORT).show();
                try
                {
                    Class.forName("com.weibo.sdk.android.api.WeiboAPI");
                }
                catch (ClassNotFoundException e)
                {
                    Log.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
                }
                // The token is saved only when its session is valid, so the next checkTokenValid
                // finds it; an invalid token still replaces the static field but leaves the stored
                // copy as it was.
                AccessTokenKeeper.keepAccessToken(PMGActivitySnsView.this, accessToken);
                setBindStatus(true);
            }
            else
            {

                setBindStatus(false);
            }

        }

        @Override
        public void onError(WeiboDialogError e)
        {
            // Error, cancel and SDK-exception callbacks only show a toast; the bind icon and the
            // stored token stay unchanged.
            Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel()
        {
            Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onWeiboException(WeiboException e)
        {
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

}
