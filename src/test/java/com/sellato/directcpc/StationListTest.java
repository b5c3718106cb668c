/*
 * Robolectric tests of the station list. They cover markers from the bundled stations when no
 * server answers, camera placement from fixed bounds or a last known fix, and FetchStationInfo's
 * handling of 200, 304, empty and 500 answers with its stored copy and timestamp. They also cover
 * the token filter, the DIY marker icons, and live location updates that recentre and cluster,
 * stopping while the activity is paused.
 */
package com.sellato.directcpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {
	/**
	 * A one-station answer in the server's JSON shape; every field, numbers included, is a string.
	 */
	static final String ONE = "{\"results\":[{\"name\":\"S1\",\"detailurl\":\"u\",\"latitude\":\"25\",\"longitude\":\"121\",\"phone\":\"p\","
			+ "\"addr\":\"a\",\"city\":\"c\",\"area\":\"r\",\"code\":\"1\",\"time\":\"t\",\"type\":\"y\",\"easycard\":\"\"}]}";

	/**
	 * Drops the first five characters of each name, which leaves just the final letter of the
	 * bundled names (A to F).
	 */
	static List<String> names(List<VendorInfo> list) {
		List<String> names = new ArrayList<String>();
		for (VendorInfo v : list)
			names.add(v.name.substring(5));
		return names;
	}

	@Test
	public void opensWithAMarkerPerBundledStationWhenTheServerIsAway() throws Exception {
		MainActivity activity = AppRun.start();
		assertEquals(6, activity.totalvendorlist.size());
		assertEquals(6, AppRun.map(activity).getMarkers().size());
		assertEquals("直營中油讚", activity.getSupportActionBar().getTitle());
		LatLng target = AppRun.realMap(activity.mapFragment).getCameraPosition().target; // the fixed bounds' centre
		assertEquals(24.99355675, target.latitude, 1e-6);
		assertEquals(121.3005799, target.longitude, 1e-6);
	}

	@Test
	public void aLastKnownFixCentresTheCamera() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.05);
		fix.setLongitude(121.5);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		CameraPosition camera = AppRun.realMap(AppRun.start().mapFragment).getCameraPosition();
		// A last known fix at start gives zoom 17, centred on the fix.
		assertEquals(17, camera.zoom, 0);
		assertEquals(25.05, camera.target.latitude, 1e-9);
	}

	@Test
	public void fetchFollowsTheServersAnswer() throws Exception {
		MainActivity activity = AppRun.start();
		int[] status = { 200 };
		String[] body = { ONE }, header = { null };
		HttpServer server = AppRun.serve(status, body, header);
		try {
			// 86400000 ms is one day after the epoch, so the request carries If-Modified-Since:
			// Fri, 2 Jan 1970 00:00:00 GMT.
			MainActivity.settings.edit().putLong("allstationinfo_timestamp", 86400000L).commit();
			activity.FetchStationInfo();
			assertEquals("Fri, 2 Jan 1970 00:00:00 GMT", header[0]);
			assertEquals("S1", activity.totalvendorlist.get(0).name);
			assertEquals(ONE, MainActivity.settings.getString("allstationinfo", ""));
			long saved = MainActivity.settings.getLong("allstationinfo_timestamp", 0);
			// The stored timestamp is the time of this fetch, within a minute.
			assertTrue(System.currentTimeMillis() - saved < 60000);

			status[0] = 304; // the cache
			activity.FetchStationInfo();
			// Not modified, so the list is rebuilt from the stored answer and still holds one
			// station.
			assertEquals(1, activity.totalvendorlist.size());

			body[0] = "";
			status[0] = 200; // empty: the bundled list, the cache as it was
			activity.FetchStationInfo();
			assertEquals(6, activity.totalvendorlist.size());
			assertEquals(ONE, MainActivity.settings.getString("allstationinfo", ""));
			assertEquals(saved, MainActivity.settings.getLong("allstationinfo_timestamp", 0));

			// A 500 falls back to the six bundled stations, not the stored one-station copy, even
			// though the body is valid.
			status[0] = 500;
			body[0] = ONE;
			activity.FetchStationInfo();
			assertEquals(6, activity.totalvendorlist.size());

			// With the stored copy removed, a 304 has nothing to read, so the bundled list is
			// used.
			MainActivity.settings.edit().remove("allstationinfo").commit();
			status[0] = 304; // no cache
			activity.FetchStationInfo();
			assertEquals(6, activity.totalvendorlist.size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void filterKeepsTheStationsWithEveryToken() throws Exception {
		MainActivity activity = AppRun.start();
		// A station is kept only if it carries every token in the string, so adding a token can
		// only narrow the list. service_24h keeps A, C and E, and adding diy_oil leaves only E.
		// The empty string keeps all six.
		String[][] cases = { { "service_24h", "[A, C, E]" }, { "diy_oil,service_24h", "[E]" }, { "easycard,oil_diesel", "[A, D]" },
				{ "oil_98", "[A, C, E]" }, { "oil_95,oil_alcohol", "[C]" }, { "oil_92,diy_diesel", "[E]" }, { "", "[A, B, C, D, E, F]" } };
		for (String[] c : cases) {
			MainActivity.settings.edit().putString("filterstrng", c[0]).commit();
			activity.FetchInfo_CPC();
			assertEquals(c[0], c[1], names(activity.vendorlist).toString());
			// Waits for each case's markers to be placed before the next case changes the filter.
			AppRun.waitLoaded(activity);
		}
		MainActivity.settings.edit().putString("filterstrng", "oil_98").commit();
		activity.FetchInfo_CPC();
		// A non-empty filter makes FetchInfo_CPC show the filter-on toast.
		assertEquals("加油站篩選已開啟", ShadowToast.getTextOfLatestToast());
		AppRun.waitLoaded(activity);
	}

	@Test
	public void diyStationsGetTheDiyMarker() throws Exception {
		MainActivity activity = AppRun.start();
		for (com.google.android.gms.maps.model.Marker m : AppRun.realMap(activity.mapFragment).getMarkers()) {
			// The stations titled with a trailing B or C are the DIY ones and get marker_cpc_diy;
			// the rest get marker_cpc.
			boolean diy = m.getTitle().endsWith("B") || m.getTitle().endsWith("C");
			assertEquals(m.getTitle(), diy ? R.drawable.marker_cpc_diy : R.drawable.marker_cpc, m.getIcon().resourceId);
		}
	}

	@Test
	public void aFixRecentresAndNearbyStationsClusterWhileTheMapIsShown() throws Exception {
		// Granting fine location lets the activity register for location updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		AppRun.waitLoaded(activity);
		ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(24.99);
		fix.setLongitude(121.3);
		location.simulateLocation(fix);
		AppRun.idle(0);
		com.google.android.gms.maps.GoogleMap real = AppRun.realMap(activity.mapFragment);
		// A live fix moves the camera to zoom 12 on it, unlike the zoom 17 used for a last known
		// fix at start.
		assertEquals(12, real.getCameraPosition().zoom, 0);
		assertEquals(24.99, real.getCameraPosition().target.latitude, 1e-9);
		int clusters = 0;
		for (Marker m : AppRun.map(activity).getDisplayedMarkers())
			if (m.isCluster()) {
				clusters++;
				assertEquals(3, m.getMarkers().size());
			}
		// At zoom 12 the three stations near the fix merge into a single cluster of three.
		assertEquals(1, clusters);
		// Pausing removes the activity as a location listener, and resuming registers it again.
		controller.pause();
		assertTrue(location.getLocationUpdateListeners().isEmpty());
		controller.resume();
		assertEquals(activity, location.getLocationUpdateListeners().get(0));
	}
}
