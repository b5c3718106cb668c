/*
 * Shows a dialog listing news items scraped from a web search results page, with a banner ad.
 * onCreateView inflates the layout, adds the banner, wires the back button and starts
 * AsyncTask_LoadData, whose background step calls FetchVendorPictures to refill NewsList from the
 * parsed HTML. onPostExecute then attaches ContentViewAdapter to the ListView; the adapter reads
 * NewsList by position and hands each row's picture to ImageLoader. Tapping a row opens its link
 * in a WebViewDialogFragment, and the static bCreated flag stays true from onCreate until
 * onDestroy.
 */
package com.sellato.directcpc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.sellato.directcpc.ImageLoader.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RelatedNewsFragment extends DialogFragment {
	/**
	 * Static, so it is shared by every instance and readable from other classes; set in onCreate
	 * and cleared in onDestroy.
	 */
	public static boolean bCreated = false;
	TextView tv_summary;
	ListView listview;
	
	/**
	 * Created with the fragment but attached to the list only in onPostExecute, after NewsList has
	 * been filled.
	 */
	ContentViewAdapter contentadapter = new ContentViewAdapter();
	Button btn_back;
	View m_view;
	ImageLoader imageloader;
	AsyncTask_LoadData asynctask;
	/**
	 * Shared between the background fetch, which clears and appends to it, and the adapter, which
	 * reads it by position on the UI thread.
	 */
	ArrayList<NewsNode> NewsList = new ArrayList<NewsNode>();
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {

		bCreated = true;
        super.onCreate(savedInstanceState);                
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before the dialog's content is set, which
		// DialogFragment does after onCreateView returns; the transparent background lets the
		// inflated layout draw its own frame.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_view = inflater.inflate(R.layout.relatednews, container, false);

		// SetupAD looks up the ad container inside m_view, so it has to run after the inflate
		// above.
		SetupAD();
		mLayoutInflater = inflater;
		btn_back = (Button) m_view.findViewById(R.id.btn_back);
		tv_summary = (TextView) m_view.findViewById(R.id.tv_summary);				
		listview = (ListView) m_view.findViewById(R.id.listview_result);
		btn_back.setOnClickListener(new ClickListener_back());
		
		imageloader = new ImageLoader(getActivity());
		imageloader.stub_id = R.drawable.img_news;

		tv_summary.setText("");
        // The task handle is kept so onDestroyView can cancel it.
        asynctask = (AsyncTask_LoadData) new AsyncTask_LoadData().execute("");
        MainActivity.GA_SendScreen("");
		return m_view;
	}
	
	@Override
	public void onDestroyView() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the adapter is not
		// attached to a view that is being torn down.
		if(asynctask != null)
			asynctask.cancel(true);

		listview.setAdapter(null);
		m_view = null;
		mAdView.destroy();

		super.onDestroyView();
	}
	
	public class ClickListener_back implements View.OnClickListener
    {
		@Override
		public void onClick(View view) {
			listview.setAdapter(null);
			m_view = null;
			// Removing the fragment through the activity's manager closes the dialog;
			// onDestroyView then does the remaining cleanup.
			getActivity().getSupportFragmentManager().beginTransaction().remove(RelatedNewsFragment.this).commit();
		}
    }
	
	public int DPPixels(int dp)
	{
		// Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * One scraped result; pic stays empty when the result block has no image.
	 */
	class NewsNode
	{
		String title = "";
		String pic = "";
		String date = "";
		String src = "";
		String url = "";
		String content = "";
	}
	
	class RelatedLinkInfo
	{
		String name = "";
		String url = "";
		String comment = "";
	}
	
	public class ContentViewAdapter extends BaseAdapter
	{
		String iconType;

		@Override
		public int getCount() {
			return NewsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a NewsNode; the row code indexes NewsList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {   
	        ViewHolder viewHolder;  
			// Child views are looked up only when a row is first inflated; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView==null) {  
				viewHolder = new ViewHolder();  
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
				convertView = inflater.inflate(R.layout.relatednews_item, null);   
	
				viewHolder.tvA0 = (TextView) convertView.findViewById(R.id.tvA0);
				viewHolder.tvA1 = (TextView) convertView.findViewById(R.id.tvA1);
				viewHolder.tvA2 = (TextView) convertView.findViewById(R.id.tvA2);
				viewHolder.tvA3 = (TextView) convertView.findViewById(R.id.tvA3);
				viewHolder.posterA = (ImageView) convertView.findViewById(R.id.posterA);	  
				
				convertView.setTag(viewHolder);  
			} else {  
				viewHolder = (ViewHolder) convertView.getTag();  
			}  
			
			// tvA2 receives the snippet and tvA3 the source, so the view ids do not follow the
			// field order.
			viewHolder.tvA0.setText(NewsList.get(position).title);
			viewHolder.tvA1.setText(NewsList.get(position).date);
			viewHolder.tvA3.setText(NewsList.get(position).src);
			viewHolder.tvA2.setText(NewsList.get(position).content);
			
			// Runs on every bind, including recycled rows, so the image view is re-pointed at this
			// row's picture.
			imageloader.DisplayImage(NewsList.get(position).pic, viewHolder.posterA);			
	
			// A new listener is set on each bind and captures position, so a tap opens the URL of
			// the row currently shown.
			convertView.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						GoWebsite("",NewsList.get(position).url);						
					}
				});

	        return convertView;  
	    }  
		
		class ViewHolder {
			TextView tvA0;
			TextView tvA1;
			TextView tvA2;
			TextView tvA3,tvA4;
			Button btnA;
			RelativeLayout relativelayoutA;
			ImageView posterA;
			
			TextView tvB0;
			TextView tvB1;
			TextView tvB2;
			TextView tvB3,tvB4;
			TextView tv_section;
			Button btnB;
			RelativeLayout relativelayoutB;
			ImageView posterB;
		}
		
	}
	
    private class AsyncTask_LoadData extends AsyncTask<String, Integer, Integer> {  
    	 @Override 
    	 protected void onPreExecute() 
    	 { 
    		 Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        	  super.onPreExecute(); 
    	 }          
   
         @Override          
         protected Integer doInBackground(String... params) {  
    		 // Skips the network request when onDestroyView cancelled the task before it began
    		 // running.
    		 if(isCancelled() == false)
             {
	    		// The term is passed raw; FetchVendorPictures URL-encodes it.
	    		FetchVendorPictures("\u7333\u57fa \u7c53\u8296\u3044\u7333");
             }
    		 // The data travels through NewsList, not through this return value.
    		 return 0;
         }          
   
         @Override          
         
         protected void onPostExecute(Integer result) {     
        	 if(isCancelled() == false)
             {
                 String summary = "" + NewsList.size() + "";
	        	 tv_summary.setText(summary);
	        	 tv_summary.setVisibility(View.GONE);
	        	 // Attaching the adapter here, on the UI thread, is what makes the list show the
	        	 // rows collected in the background.
	        	 listview.setAdapter(contentadapter);
             }
    		 super.onPostExecute(result);        	       	 
    		             
         }  
    }
    
	// Scrapes the search result entries into NewsList.
	void FetchVendorPictures(String name)
	{
		Connection conn;
		Document doc;
		Elements elems,subelems;
		NewsNode node;
		
		
		try {
			// The one-argument encode uses the platform default charset and turns spaces into '+'.
			String encode = URLEncoder.encode(name);
			
			conn = Jsoup.connect("" + encode).userAgent("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.80 Safari/537.36");
			// Blocking network call, so this method runs only from doInBackground; if it throws,
			// NewsList keeps its old contents because clear() comes after it.
			doc = conn.get();
			

			NewsList.clear();
			// Each div.g element is treated as one result block.
			elems = doc.select("div.g");   


			for(int x=0;x < elems.size();x++)
			{
				// Any exception while reading one block drops only that block, e.g. fewer than
				// three spans under div.slp or no div.st; a node is added only after all its text
				// fields were read.
				try {
					node = new NewsNode();
					Element rt = elems.get(x);
					Element r;

					Elements subelem = rt.select("");
					// Takes the first match when exactly one element matched, otherwise the
					// second.
					if(subelem.size() == 1)
					{
						r = rt.select("").get(0);					
					}
					else
					{
						r = rt.select("").get(1);					
					}
					
					node.title = r.text();
					node.url = r.attr("href");
					
					// The first span is taken as the source and the third as the date; the second
					// is skipped.
					subelems = rt.select("div.slp span");
					node.src = subelems.get(0).text();
					node.date = subelems.get(2).text();
					node.content = rt.select("div.st").get(0).text();
				
					
					if(rt.select("img").size() > 0)
					{
						// attr on an Elements list returns the src of the first matched img that
						// has one.
						node.pic = rt.select("img").attr("src");
					}

					
					NewsList.add(node);
					
				} catch (Exception e) {
				}		
				
				Log.d("", "");
			}

		} catch (IOException | IllegalArgumentException e) {
			// Connection failures and rejected URLs are only logged; the task still finishes and
			// shows whatever NewsList holds.
			e.printStackTrace();
		}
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
	public void onDestroy() {  
	    bCreated = false;  
		super.onDestroy();  
	} 
	
	LayoutInflater mLayoutInflater = null;
	
	void GoWebsite(String title,String url)
	{
		WebView webview = new WebView(getActivity());  
		webview.getSettings().setJavaScriptEnabled(true);  
		
    	// A new dialog is shown only while WebViewDialogFragment.bCreated is false, so taps while
    	// it is set do nothing.
    	if(WebViewDialogFragment.bCreated == false)
        {
			WebViewDialogFragment newFragment = new WebViewDialogFragment();
			newFragment.setData(title, url);
        	newFragment.show(getActivity().getSupportFragmentManager(), "WebViewDialogFragment");
        	
        }
	}
	
	AdView mAdView = null;
	
	void SetupAD()
	{
		// Builds a centred, full-width banner in code, adds it to the adviewcontainer layout
		// inside m_view and starts loading an ad; m_view must already be inflated.
		mAdView = new AdView(getActivity());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mAdView.setLayoutParams(layoutParams);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("");
		RelativeLayout ll = (RelativeLayout) m_view.findViewById(R.id.adviewcontainer);
		ll.addView(mAdView);
		// Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuild the ad banner for the new configuration
		View ad = m_view.findViewById(R.id.adviewcontainer);
		RelativeLayout ll = (RelativeLayout) mAdView.getParent();
		ll.removeView(mAdView);
		ll.removeView(ad);
		// The old banner is destroyed before SetupAD replaces mAdView, so no live banner is left
		// without a reference.
		mAdView.destroy();

		SetupAD();
    }
}
