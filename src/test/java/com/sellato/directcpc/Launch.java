/*
 * Starts MainActivity through AppRun and prints, asserting nothing: the action bar title, the
 * loading window's state and text, and the station counts before and after the filter. It then
 * prints each kept station, every displayed marker with clusters shown by size, any dialog
 * messages and the latest toast.
 */
package com.sellato.directcpc;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The README's start command: launches MainActivity from the real manifest and prints what its screen shows.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		MainActivity activity = AppRun.start();
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Loading window: " + (activity.rl_loadingwindow.getVisibility() == View.VISIBLE ? "shown" : "hidden")
				+ ", text \"" + activity.tv_loading.getText() + "\"");
		System.out.println("Stations: " + activity.totalvendorlist.size() + ", after the filter: " + activity.vendorlist.size());
		for (VendorInfo v : activity.vendorlist)
			System.out.println("  " + v.name + "  " + v.city + v.area + v.addr + "  " + v.time);
		// getMarkers counts every marker added. getDisplayedMarkers lists only what is drawn now,
		// where nearby stations may be one cluster.
		System.out.println("Markers: " + AppRun.map(activity).getMarkers().size() + ", on the map now:");
		for (Marker m : AppRun.map(activity).getDisplayedMarkers())
			System.out.println("  " + (m.isCluster() ? "cluster of " + m.getMarkers().size() : m.getTitle()) + " at " + m.getPosition());
		for (Dialog d : ShadowDialog.getShownDialogs())
			System.out.println("Dialog: " + ((TextView) d.findViewById(android.R.id.message)).getText());
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
