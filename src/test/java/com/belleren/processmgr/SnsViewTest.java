/*
 * Robolectric tests of the Weibo binding page that ActivityHomeMain embeds. open saves a token
 * first when asked, launches home through Start.launch, taps the sns menu item and takes the page
 * from the LocalActivityManager; click and icon then work in the page's own view tree through
 * Start.page, and idle runs what the taps posted. Sign-in goes through the SsoHandler stub, which
 * starts the client's sign-in activity only after clientInstalled makes it resolvable, and the
 * tests answer it with receiveResult. The ops test relies on Robolectric recording started
 * activities until checkActivities is turned on.
 */
package com.belleren.processmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.belleren.common.R;
import com.belleren.commonreferences.activities.ActivityHomeMain;
import com.belleren.commonreferences.activities.ActivityWebkitBrowser;
import com.belleren.commonreferences.activities.PMGActivitySnsView;
import com.belleren.commonreferences.controller.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnsViewTest {

	/**
	 * Set by open; click and icon need it to find the embedded page.
	 */
	private ActivityHomeMain home;

	private PMGActivitySnsView open(boolean withToken) throws InterruptedException {
		if (withToken) {
			// Saved before launch, so the page finds a token valid for 3600 seconds when it first
			// shows.
			AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), new Oauth2AccessToken("tok", "3600"));
		}
		home = Start.launch();
		home.findViewById(R.id.ly_item_sns).performClick();
		// Runs the work the tap posted, so the sns page is the current activity before it is read.
		idle();
		return (PMGActivitySnsView) home.getLocalActivityManager().getCurrentActivity();
	}

	private void click(int id) {
		// The page's views live in a view tree of their own, so they are looked up there rather
		// than in home.
		Start.page(home).findViewById(id).performClick();
		idle();
	}

	private int icon() {
		// getCreatedFromResId gives the id of the resource the drawable was loaded from, so the
		// bind state compares as R.drawable ids.
		return shadowOf(((ImageView) Start.page(home).findViewById(R.id.iv_bind)).getDrawable()).getCreatedFromResId();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clientInstalled() {
		// Makes the client's sign-in activity resolvable; without it the SsoHandler stub calls
		// onWeiboException and starts nothing.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(new ComponentName("com.sina.weibo", "com.sina.weibo.SSOActivity"));
	}

	private Intent signIn(Activity page) {
		click(R.id.ly_top);
		// The started intent is kept because receiveResult needs it to find the request code the
		// page used.
		Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("com.sina.weibo.SSOActivity", started.getComponent().getClassName());
		return started;
	}

	@Test
	public void validTokenShowsRebindAndTapAsksToBindAgain() throws Exception {
		open(true);
		// A valid token is expected to show the rebind icon, and a tap to ask for confirmation
		// rather than start sign-in.
		assertEquals(R.drawable.setting_rebind_normal, icon());
		click(R.id.ly_top);
		assertEquals("是否重新执行账户绑定操作", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void signInResultIsKeptAndTurnsIconToRebind() throws Exception {
		clientInstalled();
		PMGActivitySnsView page = open(false);
		assertEquals(R.drawable.setting_bind_normal, icon());
		Intent started = signIn(page);
		// An OK result with token and expiry is turned into onComplete by the SsoHandler stub; the
		// page is expected to save the token and switch the icon.
		shadowOf(page).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "abc").putExtra("expires_in", "3600"));
		idle();
		Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(RuntimeEnvironment.getApplication());
		assertTrue(kept.isSessionValid());
		assertEquals("abc", kept.getToken());
		assertEquals(R.drawable.setting_rebind_normal, icon());
	}

	@Test
	public void signInCancelOrErrorToastsAndKeepsIcon() throws Exception {
		clientInstalled();
		PMGActivitySnsView page = open(false);
		// A cancelled result reaches onCancel and an OK result with an error extra reaches
		// onError; both are expected to show a toast and save nothing.
		shadowOf(page).receiveResult(signIn(page), Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
		shadowOf(page).receiveResult(signIn(page), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		idle();
		assertEquals("Auth error : denied", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.setting_bind_normal, icon());
		assertFalse(AccessTokenKeeper.readAccessToken(page).isSessionValid());
	}

	@Test
	public void opsOpenClientOrOfferDownload() throws Exception {
		// With a token and no activity check, each op's intent is recorded even though nothing
		// handles sinaweibo uris.
		PMGActivitySnsView page = open(true);
		click(R.id.ly_op_01);
		assertEquals("sinaweibo://userinfo?uid=1234567890", shadowOf(page).getNextStartedActivity().getDataString());
		click(R.id.ly_op_02);
		assertEquals("sinaweibo://shake", shadowOf(page).getNextStartedActivity().getDataString());
		click(R.id.ly_op_03);
		String content = shadowOf(page).getNextStartedActivity().getData().getQueryParameter("content");
		assertTrue(content.contains(page.getString(R.string.app_name)));

		// From here on an intent that resolves to no activity makes startActivity throw
		// ActivityNotFoundException, as on a device without the client; each op is then expected
		// to show a prompt whose positive button opens the download page in the app's own browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (int id : new int[] {R.id.ly_op_01, R.id.ly_op_02, R.id.ly_op_03}) {
			// Cleared so that a missing prompt gives null here instead of the previous round's
			// dialog.
			ShadowDialog.reset();
			click(id);
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(shadowOf(prompt).getMessage().toString().startsWith("检测到您没有安装新浪微博客户端"));
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent browser = shadowOf(page).getNextStartedActivity();
			assertEquals(ActivityWebkitBrowser.class.getName(), browser.getComponent().getClassName());
			assertTrue(browser.getStringExtra("url").startsWith("http://down.sina.cn/"));
		}
	}
}
