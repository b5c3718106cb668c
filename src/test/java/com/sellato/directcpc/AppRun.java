package com.sellato.directcpc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.androidmapsextensions.GoogleMap;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

// What the tests share: MainActivity started the way Android starts it, its maps, and a loopback web server
// (src/test/resources/hosts points the app's hosts at 127.0.0.1).
final class AppRun {
	static MainActivity start() throws Exception {
		WebViewDialogFragment.bCreated = FilterDialogFragment.bCreated = RelatedNewsFragment.bCreated = false;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitLoaded(activity);
		return activity;
	}

	// Until the station list is parsed and its markers placed.
	static void waitLoaded(MainActivity activity) throws Exception {
		for (int i = 0; i < 400 && (activity.vendorlist.isEmpty() || activity.rl_loadingwindow.getVisibility() == View.VISIBLE); i++)
			idle(25);
	}

	static void idle(long millis) throws Exception {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GoogleMap map(MainActivity activity) {
		final List<GoogleMap> map = new ArrayList<GoogleMap>();
		activity.mapFragment.getExtendedMapAsync(new com.androidmapsextensions.OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map.add(googleMap);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return map.get(0);
	}

	// The map under android-maps-extensions: the markers that are really on it.
	static com.google.android.gms.maps.GoogleMap realMap(androidx.fragment.app.Fragment fragment) {
		final List<com.google.android.gms.maps.GoogleMap> map = new ArrayList<com.google.android.gms.maps.GoogleMap>();
		((com.google.android.gms.maps.SupportMapFragment) fragment).getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
			@Override
			public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
				map.add(googleMap);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return map.get(0);
	}

	// Answers every request with the status and body of the moment; headers[0] keeps the last If-Modified-Since.
	static HttpServer serve(final int[] status, final String[] body, final String[] headers) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			headers[0] = exchange.getRequestHeaders().getFirst("If-Modified-Since");
			byte[] bytes = body[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(status[0], bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}
}
