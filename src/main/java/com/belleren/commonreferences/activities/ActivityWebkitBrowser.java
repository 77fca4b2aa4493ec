/*
 * Shows one web page, taken from the "url" intent extra, in an in-app WebView with a title bar and
 * a progress bar. onCreate sets the layout, then finds views, wires clicks and configures the
 * WebView, in that order, because each step uses fields the one before it filled. The url field is
 * shared: gotoUrl loads it, the WebViewClient overwrites it when a link is followed or a page
 * finishes, and the refresh view reloads it. Links ending in .apk, .zip or .rar are not loaded; a
 * dialog offers them to an external viewer instead. The progress bar is shown when a link is
 * followed and hidden by a handler message two seconds after a page finishes.
 */
package com.belleren.commonreferences.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.belleren.common.R;
import com.belleren.commonreferences.interfaces.InitInterface;
import com.belleren.commonreferences.widgets.HFActivity;

import java.lang.reflect.Field;

public class ActivityWebkitBrowser extends HFActivity implements InitInterface, View.OnClickListener
{

	protected Button btnReturn;

	protected ImageButton homeBtn;
	protected WebView webview;
	protected TextView content_title;
	/**
	 * Address treated as the current page: set from the intent, replaced on navigation and page
	 * finish, and reloaded by refresh.
	 */
	protected String url;
	protected ProgressBar pb;
	protected View wv_layout;
	private LinearLayout btnShowMenu;
	private RelativeLayout ly_refresh;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must be set before initFindViews, since findViewById searches it.
		setContentView(R.layout.webkit_browser);
		initFindViews();
		initViewsEvent();
		initViewsValue();

	}

	@Override
	public void initFindViews()
	{
		btnShowMenu = findViewById(R.id.ly_home);
		content_title = findViewById(R.id.content_title);
		ly_refresh = findViewById(R.id.ly_refresh);
		wv_layout = findViewById(R.id.wv_layout);
		webview = findViewById(R.id.wv_detail);
		pb = findViewById(R.id.manager_progress);

	}

	/**
	 * 通过反射替换 WebView 的缩放控制器，隐藏缩放按钮
	 */
	public void setZoomControlGone(View view)
	{
		Field field;
		try
		{
			// Looks up a private WebView field by name; if it is absent, NoSuchFieldException is
			// caught and printed and nothing is replaced.
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			// A new controller bound to the view has its zoom widget hidden before it is stored,
			// so zoom stays enabled by setBuiltInZoomControls while the buttons stay off screen.
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);

			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

			try
			{
				field.set(view, mZoomButtonsController);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void initViewsEvent()
	{
		btnShowMenu.setOnClickListener(this);
		ly_refresh.setOnClickListener(this);
		content_title.setOnClickListener(this);
	}

	@Override
	public void initViewsValue()
	{
		// getStringExtra returns null when the extra is missing; the value goes straight to
		// loadUrl.
		url = getIntent().getStringExtra("url");

		webview.getSettings().setJavaScriptEnabled(true);// 是否要有java script

		// Lays the page out at its declared viewport width, then zooms out so the whole width fits
		// the screen.
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(true);

		setZoomControlGone(webview);

		gotoUrl(url);
		webview.setWebViewClient(new HelloWebViewClient());
		webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				// Replaces the "Loading..." placeholder that gotoUrl set.
				content_title.setText(title);
				super.onReceivedTitle(view, title);

			}

			/**
			 * 设置进度
			 */
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// The progress value runs from 0 to 100.
				pb.setProgress(progress);
			}

		});

		webview.requestFocus();

	}

	@Override
	public void onClick(View v)
	{
		// The clicked view is matched against the stored views. The menu view broadcasts a
		// back-button order under a custom action, the refresh view reloads url, and the title
		// does nothing.
		if (v.equals(btnShowMenu))
		{
			Intent intent = new Intent();
			intent.putExtra(ActivityHomeMain.PARAM_ORDER_TYPE, ActivityHomeMain.ORDER_TYPE_BACK_BTN);
			intent.setAction("android.intent.action.SendOrder2Menu");
			sendBroadcast(intent);
		}
		else if (v.equals(ly_refresh))
		{
			refresh();
		}
		else if (v.equals(content_title))
		{

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView history and closes the activity only when there is none;
		// both branches consume the event, and other keys return false without calling the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webview.canGoBack()))
		{
			webview.goBack();
			return true;
		}
		else if ((keyCode == KeyEvent.KEYCODE_BACK) && (!webview.canGoBack()))
		{
			finish();
			return true;
		}
		return false;
	}

	private void refresh()
	{
		gotoUrl(url);

	}

	private void gotoUrl(String toUrl)
	{
		content_title.setText("Loading...");
		webview.loadUrl(toUrl);
	}

	private class HelloWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Message 0 hides the progress bar two seconds later; shouldOverrideUrlLoading removes
			// it when a new link is followed.
			mNotificationHandler.sendEmptyMessageDelayed(0, 2000);
			// The page shown, also after Back, is the one that refresh reloads.
			ActivityWebkitBrowser.this.url = url;

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url)
		{
			// The suffix test is case-sensitive and covers the whole URL, so a link with a query
			// string or an uppercase extension goes to the else branch.
			if (url.endsWith(".apk") || url.endsWith(".zip") || url.endsWith(".rar"))
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityWebkitBrowser.this);
				alertDialog.setTitle("应用提示").setMessage("使用外部浏览器打开 :" + "[" + url + "]" + " ?")
						.setPositiveButton("是", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Hands the link to whatever app handles ACTION_VIEW for it; the
								// negative button only dismisses the dialog.
								Intent intent_install = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(intent_install);

							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						}).create();
				alertDialog.show();
			}
			else
			{
				// A hide still pending from the previous page must not hide this one's bar.
				mNotificationHandler.removeMessages(0);
				pb.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				ActivityWebkitBrowser.this.url = url;
			}
			// Returning true in both branches stops the WebView navigating by itself; the else
			// branch loads the link itself after showing the bar and recording url.
			return true;
		}

	}

	/**
	 * Created while the activity is built, so it runs on the UI thread; any message, whatever its
	 * code, hides the bar.
	 */
	private Handler mNotificationHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			pb.setVisibility(View.GONE);
		}

	};

}
