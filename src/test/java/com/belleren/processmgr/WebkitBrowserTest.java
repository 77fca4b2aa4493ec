/*
 * Robolectric tests of ActivityWebkitBrowser started with a url extra. Robolectric's WebView loads
 * nothing, so the tests read what was asked of it through its shadow and call the WebViewClient
 * and WebChromeClient that the activity set, as if the page had answered. They check title and
 * progress, the delayed hiding of the progress bar, the prompt for archive links, loading other
 * links in place, refresh and the back key.
 */
package com.belleren.processmgr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleren.common.R;
import com.belleren.commonreferences.activities.ActivityWebkitBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebkitBrowserTest {

	private static final String URL = "http://weibo.com/sampleuser";

	/**
	 * JUnit builds a new instance per test, so each test gets a freshly set-up activity; the view
	 * fields below read it, so it must be declared first.
	 */
	private ActivityWebkitBrowser browser = Robolectric.buildActivity(ActivityWebkitBrowser.class,
			new Intent().putExtra("url", URL)).setup().get();
	private WebView web = browser.findViewById(R.id.wv_detail);
	private ProgressBar bar = browser.findViewById(R.id.manager_progress);
	private TextView title = browser.findViewById(R.id.content_title);

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void loadsUrlShowsTitleAndProgressAndHidesBarAfterPage() {
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertEquals("Loading...", title.getText().toString());
		// Calling the chrome client by hand stands in for the page reporting its title and
		// progress.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Sample");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals("Sample", title.getText().toString());
		assertEquals(40, bar.getProgress());

		shadowOf(web).getWebViewClient().onPageFinished(web, URL);
		// The bar is expected to stay until 2000 ms after the page finishes: still visible at
		// 1900, gone at 2000.
		idleFor(1900);
		assertEquals(View.VISIBLE, bar.getVisibility());
		idleFor(100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void archiveLinksAskOtherLinksLoadInPlaceAndRefreshReloadsPageShown() {
		WebViewClient client = shadowOf(web).getWebViewClient();
		for (String link : new String[] {"http://a.example/x.apk", "http://a.example/x.zip", "http://a.example/x.rar"}) {
			// Each archive link is expected to be taken over without loading, so the last url
			// stays URL, and to show a prompt whose positive button passes the link to an
			// ACTION_VIEW intent.
			assertTrue(client.shouldOverrideUrlLoading(web, link));
			assertEquals(URL, shadowOf(web).getLastLoadedUrl());
			AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(ask.isShowing());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs what the click posted, so the intent is started before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent view = shadowOf(browser).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link, view.getDataString());
		}

		String page = "http://a.example/page.html";
		// Other links are expected to be loaded in the WebView by the client itself.
		assertTrue(client.shouldOverrideUrlLoading(web, page));
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Changes the last loaded url, so the next check shows that refresh reloads the page the
		// client recorded, not whatever the WebView loaded last.
		web.loadUrl("about:blank");
		browser.findViewById(R.id.ly_refresh).performClick();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Back shows the first page again; refresh reloads that one.
		client.onPageFinished(web, URL);
		browser.findViewById(R.id.ly_refresh).performClick();
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backWalksHistoryThenCloses() {
		// With history, back is expected to be consumed, call goBack once and keep the activity;
		// without it, back is consumed too, goBack is not called again and the activity finishes.
		shadowOf(web).setCanGoBack(true);
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(browser.isFinishing());
		shadowOf(web).setCanGoBack(false);
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(browser.isFinishing());
	}
}
