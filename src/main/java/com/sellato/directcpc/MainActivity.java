/*
 * Shows fuel stations as clustered markers on a map, with per-station detail dialogs, a fuel-type
 * filter and a scraped price forecast. onCreate sets up preferences, permissions, analytics and
 * ads, then asks for the map asynchronously; the map-ready callback registers location updates,
 * configures the map and starts AsyncTask_getTotalInfo. That task downloads or loads the station
 * JSON on a background thread into totalvendorlist, then on the UI thread FetchInfo_CPC filters it
 * into vendorlist and starts AsyncTask_InitApp. AsyncTask_InitApp clears the map and posts one
 * marker per station back to the UI thread. The static map, the two station lists and the shared
 * preferences are the state these steps pass between each other, so the map must exist before any
 * list is turned into markers.
 */
package com.sellato.directcpc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.sellato.directcpc.ImageLoader.ImageLoader;
import com.sellato.directcpc.ImageLoader.ImageLoader_myHttpClient;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives the extended map through the callback passed in InitMapFragment; this class's own
 * onMapReady only logs. As a LocationListener it recentres the camera on every network fix it
 * receives.
 */
public final class MainActivity extends AppCompatActivity
		implements OnMapReadyCallback, LocationListener {
	/**
	 * Null until the extended map is delivered in InitMapFragment; updateClustering returns early
	 * while it is null.
	 */
	private static GoogleMap			googlemap;
	/**
	 * Stays null when Play services are missing, since SetupGA runs only when they are present;
	 * both GA_ helpers then only log.
	 */
	public static Tracker			gTracker;
	SupportMapFragment				mapFragment;
	View							mapView;
	/**
	 * Holds the raw station JSON under "allstationinfo", its download time in milliseconds under
	 * "allstationinfo_timestamp", and the filter string "filterstrng" read by FetchInfo_CPC.
	 */
	public static SharedPreferences	settings;				// 儲存使用者資訊
	/**
	 * Minimum interval in milliseconds between network location updates, used with MIN_DISTANCE
	 * (metres) in every requestLocationUpdates call here.
	 */
	private static final long		MIN_TIME		= 400;
	private static final float		MIN_DISTANCE	= 1000f;
	private LocationManager			locationManager;
	public ProgressDialog			mpDialog;
	/**
	 * Passed to updateClustering; true enables clusters of CLUSTERSIZE with the custom cluster
	 * icons, false turns clustering off.
	 */
	boolean							bMapCluster		= true; // 開關：地圖物件叢聚
	final int						CLUSTERSIZE		= 40;
	/**
	 * Applied as minMarkersCount whether or not clustering is enabled.
	 */
	final int						CLUSTERSIZEMINSIZE	= 2;
	ImageLoader imageloader;
	boolean							bGooglePlayServices	= false;
	private ProgressBar				progressbar_load;
	RelativeLayout rl_loadingwindow;
	TextView tv_loading;
	/**
	 * Refers to the most recent marker-loading task; addMarkersToMap checks that task's
	 * cancellation before each station.
	 */
	AsyncTask asynctask_InitApp = null;
	public AdView					mAdView;							// 廣告
	/**
	 * Filtered subset rebuilt by FetchInfo_CPC; the marker runnables read its size on the UI
	 * thread to compute progress.
	 */
	public ArrayList<VendorInfo> vendorlist	= new ArrayList<VendorInfo>();		// 特約商店清單
	/**
	 * Every station parsed from the JSON, cleared and refilled by ParseStationInfo on the download
	 * task's background thread.
	 */
	public ArrayList<VendorInfo> totalvendorlist	= new ArrayList<VendorInfo>();		// 特約商店清單
	/**
	 * Filled by FetchOilPrice and read by OilPredict; all fields stay empty strings until a scrape
	 * succeeds.
	 */
	PriceInfo pricenode = new PriceInfo();
	boolean bFirstLocationChanged		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		
		// The same loader instance fetches station photos for every info window.
		imageloader = new ImageLoader(MainActivity.this);
		// 在 Android 6.0 中,需要處理運行權限
		RequestPermission();
		// 儲存使用者設定(很多種)
		settings = getSharedPreferences("directcpc_Preference", MODE_PRIVATE);
		// Loading bar
		progressbar_load = (ProgressBar) findViewById(R.id.pb_load);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		// Marker物件加入地圖的時間，以進度條表示
		rl_loadingwindow = (RelativeLayout) findViewById(R.id.rl_loadingwindow);
		// Hidden until AsyncTask_InitApp.onPreExecute shows it while markers are being added.
		rl_loadingwindow.setVisibility(View.GONE);

		// 檢查網路
		if (!MyUtility.checkInternet(this)) {
			// Only informs the user; startup continues, and FetchStationInfo later falls back to
			// cached or bundled data when the request fails.
			new AlertDialog.Builder(this)
					.setTitle("直營中油讚")
					.setIcon(R.drawable.ic_launcher)
					.setMessage("網路無法連線，請確認您的網路設定")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
		// 開線上網限制解除
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// permitAll lifts the thread policy so that network calls made on the main thread,
			// such as FetchOilPrice from the menu, are not rejected by StrictMode.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// 檢查Google Play服務
		bGooglePlayServices = MyUtility.checkGooglePlayServices(this);
		// Without Play services gTracker stays null and analytics calls become log-only.
		if (bGooglePlayServices)
			SetupGA();
		// 確認定位功能已開啟
		CheckLocationEnable();
		SetupAD();
		
		
		
		// The station download is not started here but from the map-ready callback, because the
		// markers need the map.
		InitMapFragment();
		// rating
		AppRate.with(this).setInstallDays(0)
				.setLaunchTimes(3)
				.setRemindInterval(2)
				.setShowLaterButton(true)
				.setDebug(false)
				.setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
					@Override
					public void onClickButton(int which) {
						Log.d(MainActivity.class.getName(),
								Integer.toString(which));
					}
				}).monitor();
		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);
	}

	// 獲得所有資訊
	void FetchStationInfo() {
		// Runs on AsyncTask_getTotalInfo's background thread. Every path, including the exception
		// handler, ends in a ParseStationInfo call, from the fresh download, the cached copy or
		// the bundled resource.
		String dbfilelink = "http://data.example/tab_cpc2.json";

		// 下載最新的json
		HttpClient httpclient = ImageLoader_myHttpClient.getNewHttpClient();
		HttpGet request = new HttpGet(dbfilelink);
		try {
			// 檢查有沒有新的版本file(json)
			long savetimestamp = settings.getLong(
					"allstationinfo_timestamp", 0);

			// Conditional request: sends the time of the last successful download. With nothing
			// stored, the default 0 formats as the start of the Unix epoch, so a server honouring
			// the header treats its copy as newer and replies 200.
			request.setHeader("If-Modified-Since", DateUtils.formatDate(
					new Date(savetimestamp), "EEE, d MMM yyyy HH:mm:ss 'GMT'"));

			// 取得回傳資訊
			HttpResponse response = httpclient.execute(request);
			// 200 means new content that gets stored and parsed; 304 means the cached copy is
			// still current; any other status uses the bundled file. For example, a second start
			// with an unchanged server file yields 304 and parses "allstationinfo".
			int iResponseCode = response.getStatusLine().getStatusCode();
			// 如果網站上資訊較新，或Local沒資料，則解析網路上的資訊
			if (iResponseCode == HttpStatus.SC_OK) {
				String strInfo = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				// An empty 200 body is not cached; the previous cache and timestamp stay as they
				// were and the bundled file is parsed instead.
				if (!strInfo.equals("")) {
					// Two separate synchronous commits; the stored timestamp is the device clock
					// at download time, not a date sent by the server.
					settings.edit()
							.putString("allstationinfo", strInfo).commit();
					settings.edit()
							.putLong("allstationinfo_timestamp", new Date().getTime())
							.commit();
					ParseStationInfo(strInfo);
				} else {// 網路解析失敗
					ParseStationInfo(LoadDefaultStationInfo());
				}
			} else if (iResponseCode == HttpStatus.SC_NOT_MODIFIED) { // 如果網站上資訊沒比較新
				// A 304 with no cached copy, for instance after the preferences were cleared,
				// falls back to the bundled file.
				String strInfo = settings.getString("allstationinfo", "");
				if (!strInfo.equals("")) {
					ParseStationInfo(strInfo);
				} else {// 沒有本機資訊
					ParseStationInfo(LoadDefaultStationInfo());
				}
			} else {
				// 網路解析失敗 ，直接拿本機
				ParseStationInfo(LoadDefaultStationInfo());
			}
		} catch (Exception e) {
			// 網路解析失敗
			// 呼叫內建檔案
			ParseStationInfo(LoadDefaultStationInfo());
		}
	}

	// 讀取預設儲存的"站台資料"
	String LoadDefaultStationInfo() {
		// Concatenates lines without separators, which keeps valid JSON valid because line breaks
		// between tokens are only whitespace. On a read error it returns whatever was read so far,
		// possibly empty, which ParseStationInfo then fails to parse.
		StringBuilder text = new StringBuilder("");
		InputStream inputStream;
		try {
			// The reader below uses the platform default charset for this raw resource.
			inputStream = this.getResources().openRawResource(R.raw.tab_cpc2);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String str = in.readLine();
			while (str != null) {
				text.append(str);
				str = in.readLine();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text.toString();
	}

	// 讀入資料庫json檔
	void ParseStationInfo(String strInfo) {
		try {
			// Cleared before parsing, so invalid input such as an empty string leaves the list
			// empty, and an error at entry n keeps the n entries parsed before it.
			totalvendorlist.clear();
			// 資料回傳格式
			JSONObject jsonObj = new JSONObject(strInfo);
			JSONArray jArray = jsonObj.getJSONArray("results");
			// getString coerces non-string JSON values such as numbers, so coordinates may be
			// stored either way; a missing required key throws and ends the loop for all later
			// entries.
			for (int i = 0; i < jArray.length(); i++) {
				VendorInfo node = new VendorInfo();
				node.name = jArray.getJSONObject(i).getString("name");
				node.detailurl = jArray.getJSONObject(i).getString("detailurl");
				node.latitude = jArray.getJSONObject(i).getString("latitude");
				node.longitude = jArray.getJSONObject(i).getString("longitude");
				node.phone = jArray.getJSONObject(i).getString("phone");
				node.addr = jArray.getJSONObject(i).getString("addr");
				node.city = jArray.getJSONObject(i).getString("city");
				node.area = jArray.getJSONObject(i).getString("area");
				node.addr = jArray.getJSONObject(i).getString("addr");
				node.code = jArray.getJSONObject(i).getString("code");
				node.time = jArray.getJSONObject(i).getString("time");
				node.type = jArray.getJSONObject(i).getString("type");
				node.easycard = jArray.getJSONObject(i).getString("easycard");

				// Optional flags: a missing key or JSON null leaves the field at the value
				// VendorInfo initialises it to; FetchInfo_CPC compares these flags with "y".
				if (!jArray.getJSONObject(i).isNull("oil_98"))
					node.oil_98 = jArray.getJSONObject(i).getString("oil_98");
				if (!jArray.getJSONObject(i).isNull("oil_95"))
					node.oil_95 = jArray.getJSONObject(i).getString("oil_95");
				if (!jArray.getJSONObject(i).isNull("oil_92"))
					node.oil_92 = jArray.getJSONObject(i).getString("oil_92");
				if (!jArray.getJSONObject(i).isNull("oil_alcohol"))
					node.oil_alcohol = jArray.getJSONObject(i).getString(
							"oil_alcohol");

				if (!jArray.getJSONObject(i).isNull("oil_diesel"))
					node.oil_diesel = jArray.getJSONObject(i).getString(
							"oil_diesel");

				if (!jArray.getJSONObject(i).isNull("diy_oil"))
					node.diy_oil = jArray.getJSONObject(i).getString("diy_oil");

				if (!jArray.getJSONObject(i).isNull("diy_diesel"))
					node.diy_diesel = jArray.getJSONObject(i).getString(
							"diy_diesel");

				if (!jArray.getJSONObject(i).isNull("vip"))
					node.vip = jArray.getJSONObject(i).getString("vip");

				if (!jArray.getJSONObject(i).isNull("easycard"))
					node.easycard = jArray.getJSONObject(i).getString("easycard");
				totalvendorlist.add(node);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 檢查定位功能是否開啟
	void CheckLocationEnable() {
		// A local manager used only to probe providers; the field used by onPause and onResume is
		// not touched here.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		// isProviderEnabled is wrapped in its own try, so a failure of either probe counts as that
		// provider being disabled.
		try {
			gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// Prompts only when both GPS and network location are off; either one alone is enough to
		// skip the dialog.
		if (!gps_enabled && !network_enabled) {
			// notify user
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("系統之 位置服務 未啟動，是否前往設定？");
			dialog.setPositiveButton("設定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 移至定位設定畫面
							Intent myIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(myIntent);
						}
					});
			dialog.setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.show();
		}

	}

	// 廣告
	void SetupAD() {
		// Any failure while creating or attaching the banner is printed and skipped, so the rest
		// of onCreate still runs.
		try {
			mAdView = new AdView(this, "YOUR_PLACEMENT_ID",
					AdSize.BANNER_HEIGHT_90);

			// Find the Ad Container
			RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adviewcontainer);
			// Add the ad view to your activity layout
			adContainer.addView(mAdView);

			// Set an ad listener to get notified when an ad has been loaded.
			AdListener adListener = new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
				}

				@Override
				public void onAdLoaded(Ad ad) {
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
			};
			// Initiate a request to load an ad.
			mAdView.loadAd(mAdView.buildLoadAdConfig()
					.withAdListener(adListener).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The field is null until location updates were registered in the map callback or after a
		// permission answer, so there is nothing to remove before then.
		if (locationManager != null)
			locationManager.removeUpdates(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume comes before the map is ready, so the field is still null and
		// registration is left to InitMapFragment's callback.
		if (locationManager != null)
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
	}

	// 將特約商店清單更新至vendorlist
	// 將parse結果儲存
	void FetchInfo_CPC() {
		// Runs on the UI thread from AsyncTask_getTotalInfo.onPostExecute, after totalvendorlist
		// has been rebuilt.
		vendorlist.clear();

		// 檢查filter
		String strfilter = settings.getString("filterstrng", "");
		
		if ( !strfilter.equals("") )
			Toast.makeText(this, "加油站篩選已開啟", Toast.LENGTH_SHORT).show();
		
		// Each category named anywhere in the filter string must be "y" for the station; an empty
		// filter keeps every station. For example, "oil_98,easycard" keeps only stations with both
		// oil_98 and easycard equal to "y", and "service_24h" requires the hours to be exactly
		// "00:00-24:00".
		for (int j = 0; j < totalvendorlist.size(); j++) {
			if ((!strfilter.contains("oil_98") || totalvendorlist.get(j).oil_98
					.equals("y"))
					&& (!strfilter.contains("oil_95") || totalvendorlist.get(j).oil_95
							.equals("y"))
					&& (!strfilter.contains("oil_92") || totalvendorlist.get(j).oil_92
							.equals("y"))
					&& (!strfilter.contains("oil_alcohol") || totalvendorlist
							.get(j).oil_alcohol.equals("y"))
					&& (!strfilter.contains("oil_diesel") || totalvendorlist
							.get(j).oil_diesel.equals("y"))
					&& (!strfilter.contains("diy_oil") || totalvendorlist.get(j).diy_oil
							.equals("y"))
					&& (!strfilter.contains("diy_diesel") || totalvendorlist
							.get(j).diy_diesel.equals("y"))
					&& (!strfilter.contains("service_24h") || totalvendorlist
							.get(j).time.equals("00:00-24:00"))
					&& (!strfilter.contains("easycard") || totalvendorlist.get(j).easycard
							.equals("y")))
				vendorlist.add(totalvendorlist.get(j));
		}
		
		//Init App
		asynctask_InitApp = new AsyncTask_InitApp().execute("");
	}

	// 特約商店Marker資訊
	private void addMarkersToMap(AsyncTask task) {
		// Runs on the background thread: options are built here and each add is posted to the UI
		// thread. A cancel stops further posting, but runnables already queued still add their
		// markers.
		for (int i = 0; i < vendorlist.size(); i++) {
			if (task.isCancelled())
			{
				Log.d("ct", "break addMarkersToMap");
				return;
			}

			// 基本資料
			LatLng latlng;
			// Coordinates that fail to parse place the marker at latitude 0, longitude 0 rather
			// than skipping the station.
			try {
				latlng = new LatLng(
						Double.parseDouble(vendorlist.get(i).latitude.trim()),
						Double.parseDouble(vendorlist.get(i).longitude.trim()));
			} catch (Exception e) {
				latlng = new LatLng(0, 0);
			}
			String title = vendorlist.get(i).name;
			String info = "營業時間：" + vendorlist.get(i).time + "\n"
					+ vendorlist.get(i).city + vendorlist.get(i).area
					+ vendorlist.get(i).addr + "\n" + vendorlist.get(i).phone;
			MarkerOptions markeroptions = null;
			// The DIY icon is chosen if either the DIY fuel flag or the DIY diesel flag is "y";
			// any other value, such as "n", gets the regular icon.
			if (vendorlist.get(i).diy_diesel.equals("y") ||
					vendorlist.get(i).diy_oil.equals("y")) {

				markeroptions = (new MarkerOptions()).position(latlng)
						.title(title).snippet(info)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cpc_diy));
			} else {
				markeroptions = (new MarkerOptions()).position(latlng)
						.title(title).snippet(info)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cpc));
			}

			// 以Runnable帶入index與資料，於UI執行緒加入Marker

			class AddMarker_Runnable implements Runnable {
				VendorInfo vinfo;
				int index;
				MarkerOptions markeroptions;

				public void setData(VendorInfo site, int index,
						MarkerOptions markeroptions) {
					this.vinfo = site;
					this.index = index;
					this.markeroptions = markeroptions;
				}

				@Override
				public void run() {
					// Percent from the zero-based index: with 200 stations, index 50 gives 25 and
					// the last index 199 gives 99, so the bar never reaches 100 before the overlay
					// hides.
					progressbar_load.setProgress(index * 100
							/ vendorlist.size());
					// The VendorInfo attached here is read back through getData by the info window
					// adapter and the click listener.
					googlemap.addMarker(markeroptions).setData(vinfo);
					tv_loading.setText("特約商店資訊載入中：  ("+index+"/"+vendorlist.size()+")");
				}
			}
			AddMarker_Runnable add_marker_runnable = new AddMarker_Runnable();
			add_marker_runnable.setData(vendorlist.get(i), i, markeroptions);
			runOnUiThread(add_marker_runnable);

		}
	}

	// Map
	void InitMapFragmentxxxxx() {
		// Alternative setup that registers the plain-map callback and reads the extended map right
		// away, then runs the same location, clustering and detail steps; SetupMapDetail runs only
		// if a map was returned.
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		googlemap = mapFragment.getExtendedMap();

		// 再次檢查定位功能
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
					this);
		}
		// 叢聚
		updateClustering(bMapCluster);

		if (googlemap != null) {
			SetupMapDetail();
		}
	}

	// Map
	void InitMapFragment() {
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Everything map-dependent happens in this callback, once the map exists.
		mapFragment.getExtendedMapAsync(new com.androidmapsextensions.OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Published to the static field before the other setup steps, since
				// updateClustering, SetupMapDetail and the later marker task all read it.
				googlemap = googleMap;
				// 再次檢查定位功能
				if (ActivityCompat.checkSelfPermission(MainActivity.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(MainActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Updates are requested only with fine or coarse location granted, since the
					// request needs one of them; the field is set here so onPause and onResume
					// manage the same registration.
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
							MainActivity.this);
				}
				// 叢聚
				updateClustering(bMapCluster);

				if (googlemap != null) {
					SetupMapDetail();
				}
				// The markers need the map, so the download starts once it is delivered.
				new AsyncTask_getTotalInfo().execute("");// 重新下載，並直接呈現
			}
		});
	}

	// MapReady
	public void SetupMapDetailxxx() {
		// Variant of SetupMapDetail that always frames four fixed points with 50 px padding after
		// the first layout, without consulting the last known location.
		googlemap.getUiSettings().setZoomControlsEnabled(true);
		googlemap.getUiSettings().setMyLocationButtonEnabled(true);
		googlemap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		googlemap.setOnInfoWindowClickListener(new InfoWindowClickListener());
		googlemap.setMyLocationEnabled(true);
		// adjusting bounds
		final View mapView = getSupportFragmentManager().findFragmentById(
				R.id.map).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							Criteria criteria = new Criteria();
							LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
							String provider = lm.getBestProvider(criteria,
									true);

							try {

								// newLatLngBounds needs the map view's size, which is why this
								// runs inside the layout listener rather than immediately.
								LatLngBounds mbounds = new LatLngBounds.Builder()
										.include(new LatLng(
												24.174212,
												120.723473))
										.include(new LatLng(
												24.11124,
												120.637127))
										.include(new LatLng(
												25.6,
												121.5))
										.include(new LatLng(
												21.8,
												120.2))
										.build();

								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									mapView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									mapView.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}

								googlemap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(mbounds, 50));
								Log.d("ct", "onGlobalLayout");
							} catch (Exception e) {
							}
						}
					});
		}
	}

	// MapReady
	public void SetupMapDetail() {
		// Configures controls, the custom info windows and the click handler, then positions the
		// camera once the map view has been laid out.
		googlemap.getUiSettings().setZoomControlsEnabled(true);
		googlemap.getUiSettings().setMyLocationButtonEnabled(true);
		googlemap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		googlemap.setOnInfoWindowClickListener(new InfoWindowClickListener());
		// Enabling the my-location layer throws without location permission; it is caught so setup
		// continues, and onRequestPermissionsResult tries again after the user answers.
		try {
			googlemap.setMyLocationEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		// adjusting bounds
		mapView = getSupportFragmentManager().findFragmentById(R.id.map)
				.getView();
		// The camera move waits for the first global layout because bounds-based updates need a
		// measured view; the listener removes itself so it runs only once.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Criteria criteria = new Criteria();
					LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// An empty Criteria with enabledOnly true may yield null when no provider is
					// enabled; getLastKnownLocation then throws, which is caught and leaves
					// location null.
					String provider = lm.getBestProvider(criteria, true);

					LatLngBounds mbounds = new LatLngBounds.Builder()
							.include(new LatLng(24.9945632, 121.2992173))
							.include(new LatLng(24.9925503, 121.3019425))
							.build();

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

					// 再次檢查定位功能
					if (ActivityCompat.checkSelfPermission(MainActivity.this,
							Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							|| ActivityCompat.checkSelfPermission(MainActivity.this,
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

					}

					Location location = null;
					try {
						location = lm.getLastKnownLocation(provider);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Without a last fix the camera fits the two fixed points with 50 px padding;
					// with one it centres on the fix at zoom 17.
					if (location == null) {
						googlemap.moveCamera(CameraUpdateFactory.newLatLngBounds(mbounds, 50));
					}else {
						googlemap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));
					}
				}
			});
		}
	}

	/**
	 * The local ClusteringSettings named settings hides the static preferences field inside this
	 * method.
	 */
	void updateClustering(boolean clustered) {
		if (googlemap == null) {
			return;
		}
		ClusteringSettings settings = new ClusteringSettings();
		settings.addMarkersDynamically(true);
		settings.minMarkersCount( CLUSTERSIZEMINSIZE );
		if (clustered) {
			// Clustered mode uses the custom cluster icons and groups markers within CLUSTERSIZE,
			// while markers are added dynamically in both modes.
			settings.clusterOptionsProvider(new MyClusterOptionsProvider(
					getResources(),this));
			settings.clusterSize( CLUSTERSIZE );
		} else {
			settings.enabled(false);
		}
		googlemap.setClustering(settings);
	}

	// 地圖就緒
	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
		Log.d("ct", "onMapReady");
	}

	class InfoWindowClickListener implements
			GoogleMap.OnInfoWindowClickListener {

		// if on marker is clicked
		@Override
		public void onInfoWindowClick(Marker marker) {

			// A single station opens its detail dialog directly; a cluster opens a chooser listing
			// its member stations.
			if (!marker.isCluster()) {
				GoOfficalWebsite(marker.getData());
			} else {

				final List<Marker> mlist = marker.getMarkers();
				String[] marray_site = new String[mlist.size()];
				// Kept in the same order as the labels, so the clicked row's position maps back to
				// its marker and station; labels are numbered from 1, for example "(1) name".
				final Marker[] options_marker = new Marker[mlist.size()];
				for (int i = 0; i < mlist.size(); i++) {
					Marker ms = mlist.get(i);
					VendorInfo node = ms.getData();
					marray_site[i] = "(" + (i + 1) + ") " + node.name;
					options_marker[i] = ms;
				}
				ListView modeList = new ListView(MainActivity.this);
				ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(
						MainActivity.this,
						android.R.layout.select_dialog_item, marray_site);
				modeList.setAdapter(modeAdapter);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 進入直營中油網站
						GoOfficalWebsite(options_marker[position].getData());
					}
				});
				// The chooser title includes the member count, and the neutral button only closes
				// the dialog.
				builder.setTitle("請選擇直營站(共" + mlist.size() + "家)");
				builder.setView(modeList);
				builder.setNeutralButton("返回", null);
				builder.setCancelable(true);
				builder.show();

			}
		}
	}

	

	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Sorts titles with the default locale's collation rules; null titles sort after every
		 * non-null title and two nulls compare equal.
		 */
		private Collator collator = Collator.getInstance();
		private Comparator<Marker> comparator = new Comparator<Marker>() {
			// null safe compare
			@Override
			public int compare(Marker m1, Marker m2) {

				String s1 = m1.getTitle();
				String s2 = m2.getTitle();
				if (s1 == null && s2 == null) {
					return 0;
				}
				if (s1 == null) {
					return 1;
				}
				if (s2 == null) {
					return -1;
				}
				return collator.compare(s1, s2);
			}
		};
		/**
		 * Both views are inflated once per adapter and reused for every marker, so each call
		 * overwrites the previous marker's text and image.
		 */
		private final View mWindowView;
		private final View mContentView;

		CustomInfoWindowAdapter() {
			mWindowView = getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			mContentView = getLayoutInflater().inflate(
					R.layout.custom_info_contents, null);
		}

		// 單點時自行繪製整個視窗，叢聚時回傳null改畫Content
		@Override
		public View getInfoWindow(Marker marker) {

			// Single markers get a fully custom window; returning null for clusters makes the map
			// fall back to getInfoContents.
			if (!marker.isCluster()) {

				String name = marker.getTitle();
				TextView tvTitle = ((TextView) mWindowView.findViewById(R.id.title));
				if (name != null) {
					SpannableString titleText = new SpannableString(name);
					titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
							titleText.length(), 0);
					tvTitle.setText(titleText);
					tvTitle.setTextSize(18);
				} else {
					tvTitle.setText("");
				}

				String info = marker.getSnippet();
				TextView tvSnippet = ((TextView) mWindowView.findViewById(R.id.snippet));
				tvSnippet.setText(info);

				// 顯示站台圖片
				ImageView iv = ((ImageView) mWindowView.findViewById(R.id.badge));
				// The launcher icon is shown as a placeholder until the image loader delivers the
				// station photo built from the station code.
				iv.setImageResource(R.drawable.ic_launcher);

				imageloader.ScaleForReady = ImageView.ScaleType.FIT_CENTER;
				imageloader.DisplayImage("https://vipmember.tmtd.cpc.com.tw/DSM/STN/" + ((VendorInfo) marker.getData()).code + ".jpg", iv, marker);

				return mWindowView;
			} else {
				return null;
			}
		}

		@Override
		public View getInfoContents(Marker marker) {

			// Reached only for clusters, because getInfoWindow returns null only in that case.
			TextView tvTitle = ((TextView) mContentView.findViewById(R.id.title));
			tvTitle.setText("該區域中油直營站資訊：");
			TextView tvSnippet = (TextView) mContentView.findViewById(R.id.snippet);
			String ret = "";
			List<Marker> markers = marker.getMarkers();

			int iShow = 0;
			// Repeatedly takes the smallest title by the comparator and removes it, listing at
			// most three. Because nulls sort last, a null minimum means every remaining title is
			// null, so the loop stops.
			while (iShow < 3 && markers.size() > 0) {
				Marker min = Collections.min(markers, comparator);
				String name = min.getTitle();
				if (name == null) {
					break;
				}
				iShow++;
				ret = ret + "(" + iShow + ") " + name + "\n";
				markers.remove(min);
			}

			// For example, five named stations list three lines followed by a count of the two
			// others; with exactly three, the trailing newline is trimmed instead.
			if (ret.length() != 0) {
				// Chop off final newline
				if (markers.size() > 0) {
					ret += "以及其它 " + markers.size() + "個店家...";
				} else {
					ret = ret.substring(0, ret.length() - 1);
				}
			}
			tvSnippet.setText(ret);

			return mContentView;
		}

		/**
		 * Fills the given view with the launcher badge, a black title or an empty one, and the
		 * marker's snippet.
		 */
		private void render(Marker marker, View view) {
			// 預設用ICON
			int badge = R.drawable.ic_launcher;

			ImageView bdg = ((ImageView) view.findViewById(R.id.badge));
			bdg.setImageResource(badge);

			String name = marker.getTitle();
			TextView tvTitle = (TextView) view.findViewById(R.id.title);
			if (name != null) {
				SpannableString titleText = new SpannableString(name);
				titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
						titleText.length(), 0);
				tvTitle.setText(titleText);
			} else {
				tvTitle.setText("");
			}

			String info = marker.getSnippet();
			TextView tvSnippet = ((TextView) view.findViewById(R.id.snippet));
			tvSnippet.setText(info);
		}
	}

	// Google Analytics 追蹤螢幕停留
	public static void GA_SendScreen(String strScreen){
		// Static so other classes can report screens; the hit is sent only when a tracker exists.
		Log.d("ct", "GA_SendScreen:" + strScreen);
		if ( gTracker != null ) {
			gTracker.setScreenName(strScreen);
			gTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	// Google Analytics 事件統計
	public static void GA_SendEvent(String strCategory, String strAction, String strLabel){
		Log.d("ct", "GA_SendEvent:" + strCategory + "/" + strAction + "/" + strLabel);
		if ( gTracker != null )
			gTracker.send(new HitBuilders.EventBuilder().setCategory(strCategory).setAction(strAction).setLabel(strLabel).build());
	}
	// Google Analytics 設定
	void SetupGA() {
		// Creates the tracker from the global_tracker XML configuration and turns on
		// advertising-ID collection.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		if (analytics != null) {
			gTracker = analytics.newTracker(R.xml.global_tracker);
			gTracker.enableAdvertisingIdCollection(true);
		}
	}

	// 開啟站台內容
	void GoOfficalWebsite(VendorInfo vendor) {
		// Opens the detail dialog only while WebViewDialogFragment.bCreated is false, passing both
		// the name and URL and the whole station record.
		if (!WebViewDialogFragment.bCreated) {
			WebViewDialogFragment wfragment = new WebViewDialogFragment();
			wfragment.setData(vendor.name, vendor.detailurl);
			wfragment.setData(vendor);
			wfragment.show(getSupportFragmentManager(),
					"WebViewDialogFragment");
		}
	}

	// 加油站篩選作業
	void SetupFilter() {
		// Opens the filter dialog only while FilterDialogFragment.bCreated is false.
		if (!FilterDialogFragment.bCreated) {
			FilterDialogFragment fragment = new FilterDialogFragment();
			fragment.show(getSupportFragmentManager(),
					"FilterDialogFragment");
		}
	}

	// Toolbar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 左邊有個BACK
		getSupportActionBar().setHomeButtonEnabled(true);

		getMenuInflater().inflate(R.menu.main, menu);
		// For the item whose title contains the recommendation label, the first character (span 0
		// to 1) is replaced by a 20 dp icon, for example 60 px at density 3.
		for (int i = 0; i < menu.size(); i++) {

			if (menu.getItem(i).getTitle().toString()
					.contains("● APP推薦")) {
				Drawable d = getResources().getDrawable(
						R.drawable.ic_menu_upvote);
				SpannableStringBuilder ssb = new SpannableStringBuilder(menu
						.getItem(i).getTitle().toString());
				d.setBounds(0, 0, DPPixels(20), DPPixels(20));
				ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				menu.getItem(i).setTitle(ssb);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every branch returns true, including ids not handled here.
		int id = item.getItemId();

		// Handle item selection
		if (id == R.id.action_about) {
			String strver = "";
			try {
				PackageInfo pi = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				strver = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			new AlertDialog.Builder(this)
					.setTitle("直營中油讚")
					.setIcon(R.drawable.ic_launcher)
					.setMessage(
							"關於直營中油讚："+strver
									+ "\n\n"
									+ "1.本APP主要是服務加油只加中油，而且是指定要中油直營站的車主。為此，本APP將中油所有的直營站呈現在地圖上，方便車主前往加油。 \n\n"
									+ "2.本APP所提供之中油相關資訊，為台灣中油公司全球資訊網站之公開資訊。 \n\n"
									+ "3.其它："
									+ "本程式使用Google Analytics工具，以匿名方式搜集本APP各功能使用狀況、當機毀損狀況以及特約商店狀態等資訊，做為未來改版參考。")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			return true;
		} else if (id == R.id.action_refresh) {
			// A manual refresh repeats the whole chain: download, filter, then rebuild the
			// markers.
			new AsyncTask_getTotalInfo().execute("");
		} else if (id == R.id.action_filter) {
			SetupFilter();
		} else if (id == R.id.action_predict) {
			OilPredict();
		} else if (id == R.id.action_tvnews) {
			// Tries the store app's market scheme first and opens the store web page only when no
			// activity handles that scheme; the following store links work the same way.
			final String link =
					"market://details?id=com.sellato.tvnews";
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(link)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri
						.parse("https://play.google.com/store/apps/details?id=com.sellato.tvnews")));
			}
		} else if (id == R.id.action_smalltv) {
			final String link1 = "market://details?id=com.sellato.ytfind";
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(link1)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.sellato.ytfind")));
			}
		} else if (id == R.id.action_govtravel) {
			final String link2 = "market://details?id=com.sellato.govtravel";
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(link2)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.sellato.govtravel")));
			}
		} else if (id == R.id.action_price) {
			if (!WebViewDialogFragment.bCreated) {
				WebViewDialogFragment wfragment = new WebViewDialogFragment();
				wfragment.setData("最新官方油價", "https://new.cpc.com.tw/mobile/Home/");
				wfragment.show(getSupportFragmentManager(),
						"WebViewDialogFragment");
			}
		} else if (id == R.id.action_member) {
			Intent it3 = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://vipmember.tmtd.cpc.com.tw/VIPMember/Query1.aspx"));
			startActivity(it3);
		} else if (id == R.id.action_recite) {
			final String link5 = "market://details?id=com.sellato.recite";
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(link5)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.sellato.recite")));
			}
		} else if (id == R.id.action_jprecite) {
			final String link6 = "market://details?id=com.sellato.jprecite";
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(link6)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.sellato.jprecite")));
			}
		} else if (id == R.id.action_krrecite) {
			final String link7 = "market://details?id=com.sellato.krrecite";
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(link7)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id=com.sellato.krrecite")));
			}
		} else if (id == R.id.action_feedback) {
			// 問題回饋或建議
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to mail-capable apps, and a missing mail
			// client shows a toast instead of crashing.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			i.putExtra(Intent.EXTRA_SUBJECT, "直營中油站各式問題回報");
			try {
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "There are no email clients installed.",
						Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix animates the camera to zoom 12 on it; with MIN_DISTANCE set to 1000, further
		// fixes follow only after a move of about a kilometre.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(location.getLatitude(), location.getLongitude()), 12);
		googlemap.animateCamera(cameraUpdate);
		Log.d("ct", "onLocationChanged");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	public int DPPixels(int dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Rounds to the nearest pixel: 20 dp at density 2.625 is 52.5, plus 0.5 gives 53.0, which
		// truncates to 53.
		int px = (int) (dp * metrics.density + 0.5f);
		return px;
	}

	// 載入特約商店
	private class AsyncTask_InitApp extends AsyncTask<String, Integer, Integer> {
		/**
		 * Marker building runs off the UI thread; the actual adds are posted back to it inside
		 * addMarkersToMap.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			if (!this.isCancelled()) {
				addMarkersToMap(this);
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			// Clears every existing marker before the new load and shows the progress overlay on
			// the UI thread.
			googlemap.clear();
			rl_loadingwindow.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A cancelled task leaves the overlay in place.
			if (!isCancelled()) {
				rl_loadingwindow.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	private class AsyncTask_getTotalInfo extends
			AsyncTask<String, Integer, Integer> {
		/**
		 * Downloads and parses on the background thread; onPostExecute then runs FetchInfo_CPC on
		 * the UI thread, so the filter reads the list only after parsing has finished.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			if (!this.isCancelled()) {
				FetchStationInfo();
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(getApplicationContext(), "資訊更新中,請稍候...",
					Toast.LENGTH_SHORT).show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (!isCancelled()) {
				FetchInfo_CPC();
			}
			super.onPostExecute(result);
		}
	}

	void FetchOilPrice2()
	{
		try {

			// Fetches the page with a desktop user agent, then goes over each li element with a
			// 100 ms pause between items.
			Document doc = Jsoup
					.connect("https://gas.goodlife.tw/")
					.userAgent("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.80 Safari/537.36")
					.get();

			Elements news = doc.select("li");
			for (int i = 0; i < news.size(); i++) {
				Elements news_item = news.get(i).select("li");
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	void FetchOilPrice()
	{
		try {

			// Runs synchronously on the calling thread; OilPredict calls it from the menu handler.
			// Any failure leaves pricenode unchanged.
			Document doc = Jsoup
					.connect("http://www.taiwanoil.org/z.php?z=oiltw")
					.userAgent("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.80 Safari/537.36")
					.get();

			Elements news = doc.select("td");
			if ( news.size() >= 20 ) {

				for (int i = 0; i < news.size(); i++) {
					Element item = news.get(i);

					// Cell positions map to fields: 0 is the time, 4, 6 and 8 are the three
					// grades, 10 is diesel and 20 is the percentage change with "%" removed. With
					// exactly 20 cells, index 20 is never reached and delta keeps its earlier
					// value.
					if ( i == 0 )
						pricenode.time = item.select("td").get(0).text();
					else if ( i == 4 )
						pricenode.oil_98 = item.select("td").get(0).text();
					else if ( i == 6 )
						pricenode.oil_95 = item.select("td").get(0).text();
					else if ( i == 8 )
						pricenode.oil_92 = item.select("td").get(0).text();
					else if ( i == 10 )
						pricenode.oil_diesel = item.select("td").get(0).text();
					else if ( i == 20 ) {
						pricenode.delta = item.select("td").get(0).text();
						pricenode.delta = pricenode.delta.replace("%", "");
					}
				}

				Log.d("ct", "");

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	void OilPredict() {

		// The scrape finishes before the dialog is built, so the dialog shows whatever pricenode
		// holds afterwards.
		FetchOilPrice();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		try {

			final Dialog dialog = new Dialog(MainActivity.this);


			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// get and set a custom layout
			dialog.setContentView(
					R.layout.priceprediction);
			dialog.setCancelable(true);
			// Tapping anywhere on the root layout dismisses the dialog.
			LinearLayout lrparent = (LinearLayout) dialog.findViewById(R.id.rootcontainer);
			
			
			//設定資訊
			( (TextView)dialog.findViewById(R.id.tv_98) ).setText(pricenode.oil_98);
			( (TextView)dialog.findViewById(R.id.tv_95) ).setText(pricenode.oil_95);
			( (TextView)dialog.findViewById(R.id.tv_92) ).setText(pricenode.oil_92);
			( (TextView)dialog.findViewById(R.id.tv_diesel) ).setText(pricenode.oil_diesel);
			((TextView) dialog.findViewById(R.id.tv_update)).setText("上次預測時間：" + pricenode.time);
			
			
			lrparent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The forecast is 60 percent of the percentage change applied to the 95 price: at 30.0
			// with delta 2.0 this gives 30.0 × 2.0 × 0.6 / 100 = 0.36, an upward change shown as
			// "0.4". Empty or unparsable strings throw here, before show(), so control passes to
			// the fallback below.
			float delta = Float.parseFloat(pricenode.delta);
			float fdiff = (Float.parseFloat(pricenode.oil_95) * delta * 0.6f) /*預計60%*/  /100;

			// Changes of 0.1 or more show a red up arrow and changes of −0.1 or less a green down
			// arrow; anything in between hides the arrow and shows "+-0" in white.
			if ( fdiff >= 0.1 )
			{
				dialog.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
				((ImageView) dialog.findViewById(R.id.iv_arrow)).setImageResource(R.drawable.ic_arrow_up);

				float f = Math.abs(fdiff);
				((TextView) dialog.findViewById(R.id.tv_price)).setTextColor(Color.parseColor("#C00000") );
				// Formats with the default locale, so the decimal separator follows the device's
				// language settings.
				final String strdelta = String.format("%.1f", f);
				((TextView) dialog.findViewById(R.id.tv_price)).setText(strdelta);

			}
			else if ( fdiff <= -0.1 )
			{
				dialog.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
				((ImageView) dialog.findViewById(R.id.iv_arrow)).setImageResource(R.drawable.ic_arrow_down);

				float f = Math.abs(fdiff);
				((TextView) dialog.findViewById(R.id.tv_price)).setTextColor(Color.parseColor("#00B050") );
				final String strdelta = String.format("%.1f", f);
				((TextView) dialog.findViewById(R.id.tv_price)).setText(strdelta);
			}
			else
			{
				dialog.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
				((TextView) dialog.findViewById(R.id.tv_price)).setTextColor(Color.parseColor("#FFFFFF") );
				((TextView)dialog.findViewById(R.id.tv_price)).setText("+-0");
			}

			dialog.show();

		}
		catch(Exception ex)
		{//無法自動預測油價，則導致官方網站

			// When the forecast cannot be computed, the official price page opens in the web
			// dialog instead, if no such dialog is already marked as created.
			if (!WebViewDialogFragment.bCreated) {

				final String linkUrl = "http://new.cpc.com.tw/mobile/Home/";
				WebViewDialogFragment wfragment = new WebViewDialogFragment();
				wfragment.setData("油價預測資訊", linkUrl);
				wfragment.show(getSupportFragmentManager(),
						"WebViewDialogFragment");


			}
		}

	}


	/**
	 * Scraped values stay text; delta holds a percentage without the "%" sign and is parsed only
	 * in OilPredict.
	 */
	class PriceInfo
	{
		String time = "";
		String oil_98 = "";
		String oil_95 = "";
		String oil_92 = "";
		String oil_diesel = "";
		String delta = "";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		View fll = findViewById(R.id.adviewcontainer);
		// mAdView's parent is the container SetupAD added it to, so removing it detaches the old
		// banner and SetupAD then builds and attaches a fresh one.
		RelativeLayout rla = (RelativeLayout) mAdView.getParent();

		rla.removeView(mAdView);
		rla.removeView(fll);
		SetupAD();
	}

	private void RequestPermission()
	{
		// Asks for both coarse and fine location with request code 888; the answer arrives in
		// onRequestPermissionsResult.
		String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		if (!EasyPermissions.hasPermissions(this, perms)) {
			EasyPermissions.requestPermissions(this, "地圖定位功能需要您的授權，才能啟用所在位置定位功能。",888, perms);
		}
	}
	public void RequestPermission2()
	{
		// Uses the same permissions and request code 888 as RequestPermission.
		String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		if (EasyPermissions.hasPermissions(this, perms)) {
			Intent it = new Intent();

			this.startActivity(it);

		} else {

			EasyPermissions.requestPermissions(this, "地圖定位功能需要您的授權，才能啟用所在位置定位功能。",888, perms);

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// After the permission answer, this retries enabling the my-location layer and the location
		// updates. It fails harmlessly, and is caught, if the map is not ready or access was denied;
		// a map that comes later registers the updates itself.
		try {
			googlemap.setMyLocationEnabled(true);
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
			// Assigned only after the request succeeds, so onPause and onResume handle updates
			// only once they have actually been registered.
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Forwards the result to EasyPermissions with this activity as the receiver.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, MainActivity.this);
	}

	boolean doubleBackToExitPressedOnce = false;
	@Override
	public void onBackPressed() {
		// A second press within two seconds of the first finishes the activity; otherwise the
		// press only shows a toast.
		if (doubleBackToExitPressedOnce) {
			finish();
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "再按一次返回鍵離開", Toast.LENGTH_SHORT).show();
		// The Handler is created on the main thread and clears the flag 2000 ms later, so a slower
		// second press counts as a new first press.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce=false;
			}
		}, 2000);
	}

}
