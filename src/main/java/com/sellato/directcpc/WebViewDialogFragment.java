/*
 * Shows a titleless dialog with a title line, a JavaScript-enabled WebView and Back to close.
 * onCreateView reads title, url and vendor, so setData must be called before the view is created.
 * With a vendor set, a Street View button starts SplitStreetViewPanoramaAndMapActivity with the
 * station's position, name and address. bCreated tracks the instance's life, as in the filter
 * dialog.
 */
package com.sellato.directcpc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class WebViewDialogFragment extends DialogFragment {
	/**
	 * Static and shared by every instance, like FilterDialogFragment.bCreated.
	 */
	public static boolean bCreated = false;
	String title = "";
	String url = "";
	VendorInfo vendor = null;
	View m_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		bCreated = true;
		super.onCreate(savedInstanceState);
	}

	public void setData(String title, String url) {
		this.title = title;
		this.url = url;
	}

	// 直營站：可開啟街景
	public void setData(VendorInfo vendor) {
		this.vendor = vendor;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		m_view = inflater.inflate(R.layout.webviewdialog, container, false);

		((TextView) m_view.findViewById(R.id.tv_title)).setText(title);
		WebView webview = (WebView) m_view.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);

		((Button) m_view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button btn_streetview = (Button) m_view.findViewById(R.id.btn_streetview);
		// Without a vendor the button is removed from the layout (GONE), not just hidden.
		if (vendor == null) {
			btn_streetview.setVisibility(View.GONE);
		} else {
			btn_streetview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SplitStreetViewPanoramaAndMapActivity.class);
					// The keys match what the Street View tests read back; latitude and longitude
					// arrive there as strings.
					intent.putExtra("latitude", vendor.latitude);
					intent.putExtra("longitude", vendor.longitude);
					intent.putExtra("name", vendor.name);
					intent.putExtra("addr", vendor.addr);
					startActivity(intent);
				}
			});
		}
		return m_view;
	}

	@Override
	public void onDestroy() {
		bCreated = false;
		super.onDestroy();
	}
}
