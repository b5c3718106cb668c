/* Stand-in for Google Maps' SupportMapFragment (see GoogleMap): a plain view that hands its GoogleMap to callbacks. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(170, 211, 223));
		return view;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Needs getView() to be set by then; the real fragment instead waits until its map
				// is ready.
				if (map == null)
					map = new GoogleMap((FrameLayout) getView());
				callback.onMapReady(map);
			}
		});
	}
}
