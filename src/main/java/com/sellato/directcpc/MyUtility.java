/*
 * Holds two static checks: whether an active network is connected, and whether Google Play
 * services report success.
 */
package com.sellato.directcpc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class MyUtility {
	// 檢查網路
	public static boolean checkInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network comes back as null, which counts as offline.
		return info != null && info.isConnected();
	}

	// 檢查Google Play服務
	public static boolean checkGooglePlayServices(Context context) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
				context) == ConnectionResult.SUCCESS;
	}
}
