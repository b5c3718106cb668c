/*
 * Shows a vendor's location as a map and a Street View panorama side by side, with name, address
 * and a banner ad. onCreate reads latitude, longitude, name and address from the launching
 * intent's extras, then requests the panorama and the map asynchronously; both ready callbacks
 * start at the same point, the saved marker position after recreation or the vendor's coordinates
 * otherwise. The map gets a fixed vendor marker and a draggable pegman marker: dragging the pegman
 * moves the panorama, and moving through the panorama moves the pegman, so the two stay in step.
 * The pegman's position is saved across recreation under MARKER_POSITION_KEY.
 */
package com.sellato.directcpc;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class SplitStreetViewPanoramaAndMapActivity extends FragmentActivity
        implements GoogleMap.OnMarkerDragListener, StreetViewPanorama.OnStreetViewPanoramaChangeListener {

    /**
     * Bundle key for the pegman position written by onSaveInstanceState and read back in onCreate.
     */
    private static final String MARKER_POSITION_KEY = "MarkerPosition";
    /**
     * Vendor coordinates parsed from the extras; also what gets saved when the pegman marker does
     * not exist yet.
     */
    LatLng StartPos;
	AdView mAdView;

	/**
	 * Kept as the strings the intent supplies; only latitude and longitude are parsed.
	 */
	String vendor_latitude;
	String vendor_longitude;
	String vendor_name;
	String vendor_addr;
	
    
    private StreetViewPanorama mStreetViewPanorama;
    /**
     * Both markers stay null until the map callback runs; mVendorMarker is fixed at the vendor,
     * mMarker is the draggable pegman.
     */
    private Marker mVendorMarker;
    private Marker mMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        setContentView(R.layout.split_street_view_panorama_and_map);
        // SetupAD needs the ad container from the layout, so it runs after setContentView.
        SetupAD();
		// The extras must carry latitude and longitude strings that Double.parseDouble accepts; a
		// missing key yields null and the parse throws.
		Bundle bundle = this.getIntent().getExtras();  
		
		// read the vendor data passed in the intent
		vendor_latitude = bundle.getString("latitude");
		vendor_longitude = bundle.getString("longitude");
		vendor_name = bundle.getString("name");
		vendor_addr = bundle.getString("addr");
		
		
		// convert to a map LatLng
		StartPos = new LatLng( Double.parseDouble(vendor_latitude), Double.parseDouble(vendor_longitude) );
		
		TextView tv = (TextView)findViewById(R.id.tv_name);
		tv.setText(vendor_name);
		
		TextView tv_addr = (TextView)findViewById(R.id.tv_addr);
		tv_addr.setText(vendor_addr);
		
        // After recreation the saved pegman position wins over the vendor coordinates, so a
        // rotation keeps where the user had walked; it is final so both callbacks can capture it.
        final LatLng markerPosition = savedInstanceState == null
                ? StartPos
                : savedInstanceState.getParcelable(MARKER_POSITION_KEY);
        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment)
                        getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama);
        // The panorama and the map may become ready in either order; each callback needs only
        // markerPosition.
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(
                new OnStreetViewPanoramaReadyCallback() {
                    @Override
                    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                        mStreetViewPanorama = panorama;
                            mStreetViewPanorama.setPosition(markerPosition);
                        // The change listener is registered only once the panorama exists, so
                        // change events cannot arrive before mStreetViewPanorama is set.
                        mStreetViewPanorama.setOnStreetViewPanoramaChangeListener(
                        		SplitStreetViewPanoramaAndMapActivity.this);
                    }
                });
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setOnMarkerDragListener(SplitStreetViewPanoramaAndMapActivity.this);

                // Zoom 17 gives a street-level view centred on the start point.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 17));

                // Both markers start at the same point; only the pegman is draggable, so only it
                // produces drag callbacks.
                mVendorMarker = googleMap.addMarker(new MarkerOptions()
                        .position(markerPosition)
                        .icon(BitmapDescriptorFactory.defaultMarker())
                        .title(vendor_name)
                        .snippet(vendor_addr)
                        .draggable(false));
                // Opens the vendor's name and address bubble without needing a tap.
                mVendorMarker.showInfoWindow();
                mMarker = googleMap.addMarker(new MarkerOptions()
                        .position(markerPosition)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pegman))
                        .draggable(true));
            }
        });
        
        Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		SplitStreetViewPanoramaAndMapActivity.this.finish();
        	}
        });
    }

	void SetupAD()
	{
		mAdView = new AdView(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mAdView.setLayoutParams(layoutParams);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("");
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.adviewcontainer);
		ll.addView(mAdView);
		// Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
	}

	@Override
	public void onPause() {
	  mAdView.pause();
	  super.onPause();
	}

	@Override
	public void onResume() {
	  mAdView.resume();		
	  super.onResume(); 
	}

	@Override
	protected void onDestroy() {
	  mAdView.destroy();
	  super.onDestroy();
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pegman's current spot once the map is ready, otherwise the vendor start point.
        outState.putParcelable(MARKER_POSITION_KEY, mMarker != null ? mMarker.getPosition() : StartPos);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {}

    @Override
    public void onMarkerDrag(Marker marker) {}

    /**
     * Moves the StreetView panorama to the marker's position when the marker
     * has finished being dragged.
     *
     * @param marker dragged marker
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
    	// The 150 is the search radius in metres used to find the nearest panorama to where the
    	// pegman was dropped.
    	mStreetViewPanorama.setPosition(marker.getPosition(), 150);
    }

    /**
     * Updates the position of the marker based on the location of the StreetView
     * panorama, so the marker follows the user's navigation in the panorama.
     *
     * @param streetViewPanoramaLocation new panorama location, may be null
     */
    @Override
    public void onStreetViewPanoramaChange(
            StreetViewPanoramaLocation streetViewPanoramaLocation) {
        // mMarker is null until the map callback has run, so panorama changes before that are
        // ignored.
        if (streetViewPanoramaLocation != null && mMarker != null) {
            mMarker.setPosition(streetViewPanoramaLocation.position);
        }
    }
}
