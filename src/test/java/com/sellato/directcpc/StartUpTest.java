/*
 * A single Robolectric test that starts MainActivity offline with the GPS and network providers
 * off. It checks for the permission request with code 888, the no-network dialog, and the
 * location-settings dialog whose positive button opens the system location settings. The six
 * bundled stations still load. A landscape configuration change must leave the banner container
 * holding exactly one ad view, a new one.
 */
package com.sellato.directcpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@Test
	public void offlineAndNoLocationStartAsksForItAll() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network is what MyUtility.checkInternet treats as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		assertEquals(888, shadowOf(activity).getLastRequestedPermission().requestCode);
		AlertDialog settings = null;
		List<String> messages = new ArrayList<String>();
		// All dialog messages are collected so a failed assert prints them; the location dialog is
		// kept so its button can be pressed.
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			if (messages.get(messages.size() - 1).equals("系統之 位置服務 未啟動，是否前往設定？"))
				settings = (AlertDialog) dialog;
		}
		assertTrue(messages.toString(), messages.contains("網路無法連線，請確認您的網路設定"));
		// Clears the activities started during setup, so the next one read is the settings screen.
		shadowOf(activity).clearNextStartedActivities();
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(0);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		AppRun.waitLoaded(activity);
		assertEquals(6, AppRun.map(activity).getMarkers().size());

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		Object before = activity.mAdView;
		// The same activity object is checked afterwards. Its ad view must have been replaced, and
		// the container must not hold the old view beside the new one.
		controller.configurationChange(landscape);
		RelativeLayout banner = (RelativeLayout) activity.findViewById(R.id.adviewcontainer);
		assertEquals(1, banner.getChildCount());
		assertSame(activity.mAdView, banner.getChildAt(0));
		assertNotSame(before, activity.mAdView);
	}
}
