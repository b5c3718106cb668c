/*
 * Robolectric tests for the options menu and the back key. They cover the filter dialog, the About
 * text and the apps item's icon, and the price prediction dialog fed by a loopback server. They
 * also cover the web fallback for an apps item, the toast when no mail app exists, and the
 * double-back exit. Each test starts from AppRun.start, so the six bundled stations are on the map
 * first.
 */
package com.sellato.directcpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Opens the filter dialog, toggles the box tagged with the token, presses OK and waits for the
	 * rebuilt markers. Calling it twice with one token turns that filter on, then off.
	 */
	static void filter(MainActivity activity, String token) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		AppRun.idle(0);
		View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FilterDialogFragment")).getView();
		((CheckBox) dialog.findViewWithTag(token)).toggle();
		dialog.findViewById(R.id.btn_ok).performClick();
		AppRun.idle(0);
		AppRun.waitLoaded(activity);
	}

	@Test
	public void filterDialogRebuildsTheMarkers() throws Exception {
		MainActivity activity = AppRun.start();
		filter(activity, "diy_oil");
		// Only diy_oil is checked, so the stored string is that single tag with no comma.
		assertEquals("diy_oil", MainActivity.settings.getString("filterstrng", null));
		// Two bundled stations pass the diy_oil filter; clearing it brings back all six.
		assertEquals(2, AppRun.map(activity).getMarkers().size());
		filter(activity, "diy_oil");
		assertEquals("", MainActivity.settings.getString("filterstrng", null));
		assertEquals(6, AppRun.map(activity).getMarkers().size());
	}

	@Test
	public void aboutShowsTheVersionAndTheAppsItemItsIcon() throws Exception {
		MainActivity activity = AppRun.start();
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		CharSequence apps = menu.findItem(R.id.action_apps).getTitle();
		// Exactly one ImageSpan covers the title's first character, which is where the item's icon
		// sits.
		assertEquals(1, ((SpannableStringBuilder) apps).getSpans(0, 1, ImageSpan.class).length);
		shadowOf(activity).clickMenuItem(R.id.action_about);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("關於直營中油讚：1.0\n"));
	}

	/**
	 * Serves one table row of 21 cells: cell 0 the date, cell 6 the price shown in tv_95, cell 20
	 * the change with a percent sign, the rest dashes. The server stops once the click returns, so
	 * the fetch must finish within the click. The arrow's resource id, or null when it is hidden,
	 * is stored in the price view's tag so that one value carries both.
	 */
	static TextView predict(MainActivity activity, String delta) throws Exception {
		StringBuilder html = new StringBuilder("<table><tr>");
		String[] cells = new String[21];
		java.util.Arrays.fill(cells, "-");
		cells[0] = "2026/12/17";
		cells[6] = "30.0";
		cells[20] = delta + "%";
		for (String cell : cells)
			html.append("<td>").append(cell).append("</td>");
		HttpServer server = AppRun.serve(new int[] { 200 }, new String[] { html + "</tr></table>" }, new String[1]);
		try {
			shadowOf(activity).clickMenuItem(R.id.action_predict);
		} finally {
			server.stop(0);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("30.0", ((TextView) dialog.findViewById(R.id.tv_95)).getText().toString());
		assertEquals("上次預測時間：2026/12/17", ((TextView) dialog.findViewById(R.id.tv_update)).getText().toString());
		ImageView arrow = (ImageView) dialog.findViewById(R.id.iv_arrow);
		Integer shown = arrow.getVisibility() == View.VISIBLE ? shadowOf(arrow.getDrawable()).getCreatedFromResId() : null;
		TextView price = (TextView) dialog.findViewById(R.id.tv_price);
		price.setTag(shown);
		return price;
	}

	@Test
	public void pricePredictionShowsTheChangeOrThePage() throws Exception {
		MainActivity activity = AppRun.start();
		TextView up = predict(activity, "1.0"), down = predict(activity, "-1.0"), none = predict(activity, "0.5");
		// A rise shows red with the up arrow and a fall shows green with the down arrow. A 0.5%
		// change shows "+-0" with the arrow hidden.
		assertEquals("0.2", up.getText().toString());
		assertEquals(Color.parseColor("#C00000"), up.getCurrentTextColor());
		assertEquals(R.drawable.ic_arrow_up, up.getTag());
		assertEquals("0.2", down.getText().toString());
		assertEquals(Color.parseColor("#00B050"), down.getCurrentTextColor());
		assertEquals(R.drawable.ic_arrow_down, down.getTag());
		assertEquals("+-0", none.getText().toString());
		assertEquals(null, none.getTag());

		// With an empty delta, the predict item opens the CPC mobile page in a
		// WebViewDialogFragment instead of the dialog.
		activity.pricenode.delta = "";
		shadowOf(activity).clickMenuItem(R.id.action_predict);
		AppRun.idle(0);
		DialogFragment page = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment");
		assertEquals("http://new.cpc.com.tw/mobile/Home/", shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void appsFallBackToTheWebAndFeedbackToastsWithoutMail() throws Exception {
		MainActivity activity = AppRun.start();
		// checkActivities(true) makes startActivity fail for any intent nothing resolves. So only
		// the browser registered below can take the web link, and no mail app exists for feedback.
		shadowOf(activity.getApplication()).checkActivities(true);
		String web = "https://play.google.com/store/apps/details?id=com.sellato.tvnews";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(activity).clickMenuItem(R.id.action_tvnews);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

		shadowOf(activity).clickMenuItem(R.id.action_feedback);
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity activity = AppRun.start();
		// The first press only shows the prompt toast.
		activity.onBackPressed();
		assertEquals("再按一次返回鍵離開", ShadowToast.getTextOfLatestToast());
		// Waiting 2.1 s lets the two-second window lapse. The next press only prompts again, and
		// the one right after it, inside the new window, finishes.
		ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
