/* Stand-in for Google Maps' SupportStreetViewPanoramaFragment (see StreetViewPanorama): a plain view. */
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

public class SupportStreetViewPanoramaFragment extends Fragment {
	private final StreetViewPanorama panorama = new StreetViewPanorama();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(120, 144, 156));
		return view;
	}

	public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Hands out the same panorama on every call, whether or not the fragment's view
				// exists yet, unlike the real fragment.
				callback.onStreetViewPanoramaReady(panorama);
			}
		});
	}
}
