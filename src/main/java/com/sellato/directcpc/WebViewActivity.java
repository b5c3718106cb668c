package com.sellato.directcpc;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.net.URLEncoder;

public class WebViewActivity extends FragmentActivity{
	/**
	 * Static so updateWebViewUrl can reach the current view; null before onCreate and after
	 * onDestroy.
	 */
	public static WebView webview;
	/**
	 * Static, so the value set before launch is what onCreate loads, and it persists between
	 * launches.
	 */
	public static String url="";
    public static String title="";
    Button btn_favorite;

    AdView mAdView = null;
    Boolean bFavoriteChanged = false;
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webviewactivity);
		webview= (WebView) findViewById(R.id.webview);
  		
		SetupAD();        
	    
		webview.setWebChromeClient(new WebChromeClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.loadUrl(url);
		webview.getSettings().setBuiltInZoomControls(true);

        webview.setWebViewClient(new WebViewClient(){
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {      
            	if(url.contains("intent://"))
            	{
                	if(url.contains("maps.google.com.tw/maps"))
                    {
                	url = url.replace("intent://", "https://");// switch to https
                        	
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	// Targets the Maps app directly instead of letting the system pick a handler.
                	intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"); 
                	startActivity(intent); 
                			
                	return true;
                    }
                	
                	view.loadUrl(url);   
                	return true;
                }                      
            	
                // Opens the dialer with the number filled in rather than placing the call.
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                    startActivity(intent);

                    return true;
                }
                if(url.endsWith(".pdf")) {
                	// PDFs are shown through the Google Docs viewer, with the PDF address
                	// URL-encoded as its url parameter.
                	view.loadUrl("https://docs.google.com/gview?embedded=true&url="+URLEncoder.encode(url));
                	return true;
                }
                
                if (Uri.parse(url).getScheme().equals("market"))
                {
                  try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    
                    startActivity(intent);
                    return true;
                  } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse(url);
                    view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                    // Returning false hands the original market URL back to the WebView after the
                    // fallback page load was requested.
                    return false;
                  }
                }
                
                // Other links load in this same WebView instead of an external browser; returning
                // true marks them as handled.
                view.loadUrl(url);          
                return true;
            }       
        });
       
		super.onCreate(savedInstanceState);
	}
	
	public static void updateWebViewUrl(String urls){
        // A null view is skipped and exceptions are swallowed, so a call while no activity is open
        // does nothing.
        try {
            if(webview!=null){
                 webview.loadUrl(urls);
            }
        } catch (Exception e) {
        }
 	}
	
	@Override
	public void onPause() {
      // The WebView and the banner are paused and resumed together with the activity.
      if(webview != null)      
		  webview.onPause();

	  mAdView.pause();
	  super.onPause();
	}

	@Override
	public void onResume() {
      if(webview != null)      
		    webview.onResume();

	  mAdView.resume();		
	  super.onResume(); 
	}

	@Override
	protected void onDestroy() {
	  // The static reference is cleared after destroying so updateWebViewUrl no longer reaches
	  // this view.
	  webview.destroy();
	  webview = null;
	  mAdView.destroy();
	  super.onDestroy();
	}
		
	/**
	 * Writes the statics, so the values apply to whichever instance next runs onCreate, not only
	 * this one.
	 */
	public void setData(String name,String addr)
	{
        title 	= name;
        url 		= addr;    
	}
	
	public int DPPixels(int dp)
	{
		// dp times density plus 0.5, truncated; e.g. 3 dp at density 1.5 gives 5 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
		
	void SetupAD()
	{
		// Builds a centred full-width banner, adds it to adviewcontainer and starts loading; the
		// layout must already be set, and the request registers test devices.
		mAdView = new AdView(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mAdView.setLayoutParams(layoutParams);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("");
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.adviewcontainer);
		ll.addView(mAdView);
		// Create an ad request with the test devices registered.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("")
				.addTestDevice("")
				.addTestDevice("").build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
	}
}
