/*
 * Robolectric tests of two web screens. The first sets WebViewActivity's static url before
 * building the activity. It then feeds the activity's WebViewClient links of several kinds and
 * uses the shadows to check, for each link, which activity starts or which URL the WebView loads
 * instead. The second shows RelatedNewsFragment over the MainActivity that AppRun starts, and
 * polls until the fragment's list gets an adapter. It then checks that the list is empty and that
 * the back button removes the fragment.
 */
package com.sellato.directcpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	@Test
	public void webViewActivityOpensItsUrlAndFollowsItsLinkRules() throws Exception {
		WebViewActivity.url = "https://example.com/page";
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView webview = (WebView) activity.findViewById(R.id.webview);
		assertEquals("https://example.com/page", shadowOf(webview).getLastLoadedUrl());
		WebViewClient client = shadowOf(webview).getWebViewClient();
		ShadowActivity shadow = shadowOf(activity);

		// An intent: link becomes an explicit start of the Maps activity, with its scheme turned
		// into https.
		assertTrue(client.shouldOverrideUrlLoading(webview, "intent://maps.google.com.tw/maps?q=1"));
		Intent maps = shadow.getNextStartedActivity();
		assertEquals("com.google.android.maps.MapsActivity", maps.getComponent().getClassName());
		assertEquals("https://maps.google.com.tw/maps?q=1", maps.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(webview, "tel:0212345678"));
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());

		// A PDF link is not opened directly; it is reloaded through the Google Docs viewer, with
		// the original URL percent-encoded as the url parameter.
		assertTrue(client.shouldOverrideUrlLoading(webview, "https://example.com/a.pdf"));
		assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fexample.com%2Fa.pdf", shadowOf(webview).getLastLoadedUrl());

		assertTrue(client.shouldOverrideUrlLoading(webview, "market://details?id=a.b"));
		assertEquals("market://details?id=a.b", shadow.getNextStartedActivity().getDataString());
		// From here Robolectric throws ActivityNotFoundException for intents that nothing
		// resolves, so the same market link now fails to start and the client falls back to the
		// Play Store web page, returning false.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(client.shouldOverrideUrlLoading(webview, "market://details?id=a.b"));
		assertEquals("http://play.google.com/store/apps/details?id=a.b", shadowOf(webview).getLastLoadedUrl());

		// An ordinary link is loaded in the same WebView and starts no activity.
		assertTrue(client.shouldOverrideUrlLoading(webview, "https://example.com/next"));
		assertEquals("https://example.com/next", shadowOf(webview).getLastLoadedUrl());
		assertNull(shadow.getNextStartedActivity());

		// A static call still reaches the live activity's WebView.
		WebViewActivity.updateWebViewUrl("https://example.com/other");
		assertEquals("https://example.com/other", shadowOf(webview).getLastLoadedUrl());
	}

	@Test
	public void relatedNewsOpensEmptyAndBackRemovesIt() throws Exception {
		MainActivity activity = AppRun.start();
		RelatedNewsFragment news = new RelatedNewsFragment();
		news.show(activity.getSupportFragmentManager(), "RelatedNewsFragment");
		AppRun.idle(0);
		ListView list = (ListView) news.getView().findViewById(R.id.listview_result);
		// The adapter arrives asynchronously, so the test polls up to 200 rounds of idle(25); if
		// the adapter is still null, getCount below fails with a NullPointerException.
		for (int i = 0; i < 200 && list.getAdapter() == null; i++)
			AppRun.idle(25);
		assertEquals(0, list.getAdapter().getCount());
		// An empty result must leave MainActivity open.
		assertFalse(activity.isFinishing());

		// The back button must take the fragment out of the manager once the queued work has run.
		news.getView().findViewById(R.id.btn_back).performClick();
		AppRun.idle(0);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("RelatedNewsFragment"));
	}
}
