/*
 * Shows paged search results for the query passed in the arguments, and opens a video's detail
 * screen when a row is tapped. Creating the view resets the paging state and requests the first
 * page. Each REST response appends the parsed videos to videoList and advances listOffset by the
 * number received. The first response builds the adapter, the divider style and a scroll listener.
 * That listener requests the next page once the list end is visible, and isLoading keeps only one
 * such request pending at a time.
 */
package com.fendalio.tutv.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.classes.CustomVideoItem;
import com.fendalio.tutv.classes.VideoListAdapter;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends ListFragment implements
		OnExecuteRest {

	private String query;
	
	/**
	 * Holds every video received so far, in arrival order. It is handed to the adapter, and later
	 * pages are appended here before notifyDataSetChanged is called.
	 */
	List<CustomVideoItem> videoList = new ArrayList<CustomVideoItem>();
	private VideoListAdapter videoAdapter;
	
	/**
	 * Counts the videos parsed so far and is sent as the offset of the next request; for example,
	 * after two responses of 10 items each it is 20.
	 */
	private int listOffset;
	/**
	 * True while a next-page request started by the scroll listener is pending; it is cleared at
	 * the end of every response.
	 */
	private boolean isLoading;
	/**
	 * Stays true until the first response has built the adapter and attached the listeners.
	 */
	private boolean isFirstTime;
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        
		Fragment videoFragment = new VideoDetailFragment();
		CustomVideoItem videoItem = videoAdapter.getItem(position);
		 
		Bundle args = new Bundle();
		// The detail fragment receives the video id as an int under idVideo, so the id text must
		// parse as a number.
		args.putInt("idVideo", Integer.valueOf(videoItem.id));
		videoFragment.setArguments(args);        		
		
    	FragmentManager fragmentManager = getActivity().getSupportFragmentManager();		
		// Replacing content_frame and adding to the back stack lets Back return to this search,
		// which then recreates its view and reloads from offset 0.
		fragmentManager.beginTransaction().replace(R.id.content_frame, videoFragment, "videoDetail" ).addToBackStack("tutv").commit();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Requires arguments that carry a query string; the same text is used for the title, the
		// request URL and analytics.
		this.query = this.getArguments().getString("query");
		((MainActivity) getActivity()).setActionBarTitle(query);
		
		isLoading = false;
		isFirstTime = true;
		listOffset = 0;
		// Clearing the list and the offset here means each new view starts from the first page
		// rather than appending to results kept from an earlier view.
		videoList.clear();
		
		getSearchVideos();
		
		((MainActivity) getActivity()).refreshAdView();
		
        // Returns the ListFragment's default view; the adapter is attached only when the first
        // response arrives.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	public void OnRestExecute(RestClient result) {
		// Drops a response that arrives after the view is gone, since getListView and
		// setListAdapter below need a live view.
		if (getView() == null) {
			return;
		}
		
		// On a non-200 code nothing is parsed, but the first-time setup and the isLoading reset
		// below still run.
		if (result.getResponseCode() == 200)	{
			
			String jsonResponse = result.getResponse();					
			
			try {
				JSONObject obj = new JSONObject(jsonResponse);
				JSONArray mSearchVideos = obj.getJSONArray("VIDEOS");

				for (int i = 0; i < mSearchVideos.length(); i++) {

					CustomVideoItem videoItem = new CustomVideoItem(
							mSearchVideos.getJSONObject(i).getString("id"), 
							mSearchVideos.getJSONObject(i).getString("title"), 
							mSearchVideos.getJSONObject(i).getString("urlTitle"), 
							mSearchVideos.getJSONObject(i).getString("length"), 
							mSearchVideos.getJSONObject(i).getString("views"), 
							Integer.parseInt(mSearchVideos.getJSONObject(i).getString("private")), 
							Integer.parseInt(mSearchVideos.getJSONObject(i).getString("idUser")), 
							Integer.parseInt(mSearchVideos.getJSONObject(i).getString("uploadDate")), 
							mSearchVideos.getJSONObject(i).getString("nick"), 
							mSearchVideos.getJSONObject(i).getString("userImageThumb"), 
							mSearchVideos.getJSONObject(i).getString("urlThumb"), 
							mSearchVideos.getJSONObject(i).getString("urlImage"), 
							Integer.parseInt(mSearchVideos.getJSONObject(i).getString("idCategory")), 
							mSearchVideos.getJSONObject(i).getString("description"), 
							Integer.parseInt(mSearchVideos.getJSONObject(i).getString("censored")),
							"", 0);
					videoList.add(videoItem);
					
					listOffset++;
				}
				
			} catch (JSONException e) {
				// A malformed item stops the parsing; videos added before it stay in the list and
				// still count toward listOffset.
				e.printStackTrace();
			}
		}
		
		if (isFirstTime) {
			videoAdapter = new VideoListAdapter(getActivity(), R.layout.video_item_row, videoList);
        	setListAdapter(videoAdapter);
        	
        	getListView().setOnScrollListener(new AbsListView.OnScrollListener() {			
    			@Override
    			public void onScrollStateChanged(AbsListView view, int scrollState) {
    			}
    			@Override
    			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    				// Load the next page once the end of the list is visible
    				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
    					// With firstVisibleItem 5, visibleItemCount 5 and totalItemCount 10, the
    					// end is reached; the nonzero check keeps an empty list from triggering.
    					// isLoading stops repeated onScroll calls at the end from starting a
    					// second request before the first returns.
    					if (!isLoading) {
    						isLoading = true;
    						getSearchVideos();
    					}
    				}
    			}
    		});	
			
        	isFirstTime = false;
        	
        	ListView listView = getListView();			
			listView.setDivider(new ColorDrawable(Color.WHITE));
			listView.setDividerHeight(10);
		}
		else videoAdapter.notifyDataSetChanged();
		
		// Cleared last, so a scroll event can request the next page only after this page is in the
		// adapter.
		isLoading = false;
	}
	
	private void getSearchVideos() {
		// The path carries the device country code, the URL-encoded query and the current
		// listOffset, so each call continues after the videos already received.
		String url = "https://api.videosite.example/rest/json/getSearchVideos/" + Utils.getDeviceCountryIsoCode() + "/" + Utils.UrlEncodeString(query) + "/" + listOffset + "/10/0";
		RestClient client = new RestClient(url, getActivity()	.getApplicationContext());
	 	try {
			client.setRequestMethod(RestClient.RequestMethod.GET);
			// Registers this fragment so that the response comes back through OnRestExecute.
			client.setOnExecuteRest(this);
			client.execute(url);
		} catch (Exception e) {
			// Failures while starting the request are only logged.
			e.printStackTrace();
		} 
	}
	
	/**
	 * Reports the screen as search/ followed by the query each time the fragment starts.
	 */
	@Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).sendViewAnalytics("search/" + query);
    }
}
