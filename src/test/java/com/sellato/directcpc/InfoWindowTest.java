/*
 * Robolectric tests of the map's info windows and the Street View screen. They cover a station's
 * window and the pages it opens, a cluster's window text and its chooser, and
 * SplitStreetViewPanoramaAndMapActivity's markers, panorama sync, cancel and saved state. Each map
 * test starts through AppRun, so the stations come from the bundled list unless a test feeds its
 * own JSON. The looper is idled after each action so posted work runs before the asserts.
 */
package com.sellato.directcpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoWindowTest {
	/**
	 * With cluster true, returns the first displayed cluster; otherwise it returns the first
	 * single marker titled with a trailing A. It fails if no such marker is on screen.
	 */
	static Marker marker(MainActivity activity, boolean cluster) {
		for (Marker m : AppRun.map(activity).getDisplayedMarkers())
			if (m.isCluster() == cluster && (cluster || m.getTitle().endsWith("A")))
				return m;
		throw new AssertionError("no such marker");
	}

	static String text(View window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	/**
	 * A network fix at 24.99, 121.3 zooms the camera to 12, where the nearby stations merge into
	 * one cluster whose window is then opened. The window is drawn inside the map fragment's view,
	 * so that view is returned for lookups.
	 */
	static View zoomOut(MainActivity activity) throws Exception {
		Location fix = new Location("network");
		fix.setLatitude(24.99);
		fix.setLongitude(121.3);
		activity.onLocationChanged(fix);
		AppRun.idle(0);
		marker(activity, true).showInfoWindow();
		AppRun.idle(0);
		return activity.mapFragment.getView();
	}

	/**
	 * Finds the open page dialog by its fragment tag and returns the URL its WebView last loaded.
	 */
	static String pageShown(MainActivity activity) {
		DialogFragment page = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment");
		return shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void stationWindowOpensItsPageAndItsStreetView() throws Exception {
		MainActivity activity = AppRun.start();
		marker(activity, false).showInfoWindow();
		// 50 ms gives the image loader's pool thread time to run. The badge is still expected to
		// hold ic_launcher, the drawable ImageLoader uses as its stub.
		AppRun.idle(50);
		View map = activity.mapFragment.getView();
		assertEquals("範例直營站A", text(map, R.id.title));
		assertEquals("營業時間：00:00-24:00\n桃園市桃園區範例路1號\n03-0000001", text(map, R.id.snippet));
		ImageView badge = (ImageView) map.findViewById(R.id.badge);
		assertEquals(R.drawable.ic_launcher, shadowOf(badge.getDrawable()).getCreatedFromResId());

		((View) badge.getParent()).performClick();
		AppRun.idle(0);
		assertEquals("http://data.example/station/1001", pageShown(activity));
		DialogFragment page = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment");
		assertEquals("範例直營站A", text(page.getView(), R.id.tv_title));
		page.getView().findViewById(R.id.btn_streetview).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplitStreetViewPanoramaAndMapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("24.9945", intent.getStringExtra("latitude"));
		assertEquals("121.2992", intent.getStringExtra("longitude"));
		assertEquals("範例直營站A", intent.getStringExtra("name"));
		assertEquals("範例路1號", intent.getStringExtra("addr"));
	}

	@Test
	public void clusterWindowListsThreeNamesThenTheCount() throws Exception {
		MainActivity activity = AppRun.start();
		// With three stations in the cluster, all three names are listed, numbered from 1.
		assertEquals("(1) 範例直營站A\n(2) 範例直營站B\n(3) 範例直營站C", text(zoomOut(activity), R.id.snippet));

		// Five stations at the same point, fed in the order E, C, A, D, B, so one cluster holds
		// them all.
		StringBuilder json = new StringBuilder("{\"results\":[");
		for (String name : new String[] { "E", "C", "A", "D", "B" })
			json.append("{\"name\":\"" + name + "\",\"detailurl\":\"u" + name + "\",\"latitude\":\"24.99\",\"longitude\":\"121.3\",\"phone\":\"\","
					+ "\"addr\":\"\",\"city\":\"\",\"area\":\"\",\"code\":\"\",\"time\":\"\",\"type\":\"\",\"easycard\":\"\"},");
		// deleteCharAt drops the trailing comma left by the loop before the array is closed.
		activity.ParseStationInfo(json.deleteCharAt(json.length() - 1).append("]}").toString());
		// FetchInfo_CPC rebuilds the markers from the newly parsed list, and waitLoaded waits
		// until they are placed.
		activity.FetchInfo_CPC();
		AppRun.waitLoaded(activity);
		View map = zoomOut(activity);
		assertEquals("該區域中油直營站資訊：", text(map, R.id.title));
		// The names come out sorted (A, B, C, though fed E, C, A) and capped at three; the
		// remaining 5 - 3 = 2 are counted on the last line.
		assertEquals("(1) A\n(2) B\n(3) C\n以及其它 2個店家...", text(map, R.id.snippet));
	}

	@Test
	public void clusterWindowClickOpensTheChosenStation() throws Exception {
		MainActivity activity = AppRun.start();
		// The snippet's parent is the window's clickable area; clicking it opens a chooser of the
		// cluster's stations.
		View window = (View) zoomOut(activity).findViewById(R.id.snippet).getParent();
		window.performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("請選擇直營站(共3家)", shadowOf(chooser).getTitle().toString());
		ListView list = (ListView) shadowOf(chooser).getView();
		// Item 1 is the second entry. Its station is not fixed, so only the prefix is checked.
		String item = (String) list.getAdapter().getItem(1);
		assertTrue(item, item.startsWith("(2) 範例直營站"));
		list.performItemClick(null, 1, 1);
		AppRun.idle(0);
		// Maps the item's last letter to a station code: A, B and C index to 0, 1 and 2, plus
		// 1001. For example, C gives "1003".
		String code = "ABC".indexOf(item.charAt(item.length() - 1)) + 1001 + "";
		assertEquals("http://data.example/station/" + code, pageShown(activity));
	}

	/**
	 * The same extras WebViewDialogFragment sends for station A, shared by both Street View tests.
	 */
	static final Intent STATION_A = new Intent().putExtra("latitude", "24.9945").putExtra("longitude", "121.2992")
			.putExtra("name", "範例直營站A").putExtra("addr", "範例路1號");

	@Test
	public void streetViewShowsTheStationAndThePegmanFollowsThePanorama() throws Exception {
		SplitStreetViewPanoramaAndMapActivity activity = Robolectric.buildActivity(SplitStreetViewPanoramaAndMapActivity.class, STATION_A).setup().get();
		AppRun.idle(0);
		assertEquals("範例直營站A", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("範例路1號", ((TextView) activity.findViewById(R.id.tv_addr)).getText().toString());
		// Marker 0 is the station with its window open; marker 1 is the draggable pegman, starting
		// at the station's latitude.
		List<com.google.android.gms.maps.model.Marker> markers = AppRun.realMap(activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMarkers();
		assertEquals(2, markers.size());
		assertEquals("範例直營站A", markers.get(0).getTitle());
		assertTrue(markers.get(0).isInfoWindowShown());
		assertTrue(markers.get(1).isDraggable());
		assertEquals(24.9945, markers.get(1).getPosition().latitude, 1e-9);

		final List<StreetViewPanorama> panorama = new ArrayList<StreetViewPanorama>();
		((SupportStreetViewPanoramaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama))
				.getStreetViewPanoramaAsync(panorama::add);
		AppRun.idle(0);
		// Moving the panorama to 24.995, 121.3 must move the pegman to the same point.
		panorama.get(0).setPosition(new LatLng(24.995, 121.3));
		assertEquals(24.995, markers.get(1).getPosition().latitude, 1e-9);
		assertEquals(121.3, markers.get(1).getPosition().longitude, 1e-9);

		activity.findViewById(R.id.btn_cancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void streetViewMovesAndIsPutAwayBeforeItsMapIsReady() throws Exception {
		ActivityController<SplitStreetViewPanoramaAndMapActivity> controller =
				Robolectric.buildActivity(SplitStreetViewPanoramaAndMapActivity.class, STATION_A).create().start().resume();
		// The panorama moves before setup is completed. The state saved afterwards still holds the
		// station's 24.9945, not the new 24.995.
		controller.get().onStreetViewPanoramaChange(new StreetViewPanoramaLocation(new LatLng(24.995, 121.3)));
		Bundle saved = new Bundle();
		controller.pause().stop().saveInstanceState(saved);
		assertEquals(24.9945, ((LatLng) saved.getParcelable("MarkerPosition")).latitude, 1e-9);
	}
}
