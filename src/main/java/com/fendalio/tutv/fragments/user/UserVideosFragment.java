/*
 * Shows the signed-in user's videos as a list that loads ten at a time, with a drop-down list in
 * the action bar choosing which list to show. Picking a drop-down item clears the list and asks
 * for the first page. Item 0 asks for pending videos, and any other item asks for uploaded videos
 * with that position sent as the filter. Answers reach OnRestExecute, which adds the items, moves
 * listOffset forward and, on the first answer, sets up the adapter and a scroll listener that asks
 * for the next page. isLoading stops a second page from being asked for while one is still
 * loading.
 */
package com.fendalio.tutv.fragments.user;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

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

public class UserVideosFragment extends ListFragment implements OnExecuteRest, ActionBar.OnNavigationListener {
	
	private VideoListAdapter videoAdapter;
	/**
	 * This list is shared with the adapter, so items added here show up after
	 * notifyDataSetChanged.
	 */
	List<CustomVideoItem> videoList = new ArrayList<CustomVideoItem>();
	private String userId;
	private int listOffset;
	private boolean isLoading;
	private boolean isFirstTime;
	private int totalVideos;
	private int videosFilterType;
	// the page asked for last: the answer of a list no longer chosen is left out
	private RestClient lastRestClient;
	


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		// Only the uploaded-videos request uses this id.
		userId = Utils.getPreferencesItem(getActivity(), "userId");
    	
    	isLoading = false;
		isFirstTime = true;
		listOffset = 0;	
		totalVideos = 0;
		// The fragment keeps its fields when its view is rebuilt, so the paging state is reset
		// here. No page is asked for here; loading starts from the drop-down callback.
		videoList.clear();
		
		((MainActivity)getActivity()).goneAdView();
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The drop down list   
	    SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.videosTypeFilterArray, R.layout.videos_filter_spinner);
	    
	    ((MainActivity)getActivity()).getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter, this);

	    // The list view comes from ListFragment's default layout. No adapter is set until the
	    // first answer arrives.
	    return super.onCreateView(inflater, container, savedInstanceState);

	}
	
	@Override
	public void onDestroyView() {
		// Puts the action bar title and standard navigation back, undoing what onCreateView
		// changed.
		super.onDestroyView();
		
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	
	@Override
	public void OnRestExecute(RestClient client) {		
		// A missing view means the list can't be touched any more. An answer from any client other
		// than the latest one is dropped.
		if (getView() == null || client != lastRestClient) {
			return;
		}
			
		// Any matching answer clears the flag, even a failed one, so scrolling can ask again.
		isLoading = false;
		int responseCode = client.getResponseCode();
		if(responseCode == 200){
			String jsonResponse = client.getResponse();
			
    		try {
				JSONObject obj = new JSONObject(jsonResponse);
				
				if (client.getRestType() == 16) {
					
					// A count below 1 empties the list and sets the total to 0, so the scroll
					// listener never asks for more.
					totalVideos = obj.getInt("TOTALVIDEOS");						
					if (totalVideos < 1) {
						
						videoList.clear();

						totalVideos = videoList.size();							
						
					} else {								
					
						JSONArray mUserVideos = obj.getJSONArray("VIDEOS");
					
							for (int i = 0; i < mUserVideos.length(); i++) {
															
							CustomVideoItem videoItem = new CustomVideoItem(mUserVideos.getJSONObject(i).getString("id"), 
									mUserVideos.getJSONObject(i).getString("title"), 
									mUserVideos.getJSONObject(i).getString("urlTitle"),
									mUserVideos.getJSONObject(i).getString("length"), 
									mUserVideos.getJSONObject(i).getString("views"),
											Integer.parseInt(mUserVideos.getJSONObject(i).getString("private")),
											Integer.parseInt(mUserVideos.getJSONObject(i).getString("idUser")),
											Integer.parseInt(mUserVideos.getJSONObject(i).getString("uploadDate")),
											mUserVideos.getJSONObject(i).getString("nick"),
									mUserVideos.getJSONObject(i).getString("userImageThumb"),
									mUserVideos.getJSONObject(i).getString("urlThumb"),
									mUserVideos.getJSONObject(i).getString("urlImage"),
											Integer.parseInt(mUserVideos.getJSONObject(i).getString("idCategory")),
											mUserVideos.getJSONObject(i).getString("description"),
											Integer.parseInt(mUserVideos.getJSONObject(i).getString("censored")),
											"", 0);
							
							// Tags each item with the drop-down position it was loaded under.
							videoItem.setVideoType(videosFilterType);
							videoList.add(videoItem);
							// listOffset counts the items received, so the next request starts
							// right after them. For example, 10 items bring it from 0 to 10.
							listOffset++;
						
						}
					}
					
				} else if (client.getRestType() == 17) {
					
					totalVideos = obj.getInt("TOTALPENDINGVIDEOS");						
					// If the very first pending answer is empty, the drop-down switches to item 2
					// instead of showing an empty list.
					if ((totalVideos < 1) && (listOffset == 0 && isFirstTime)) {
						((MainActivity)getActivity()).getSupportActionBar().setSelectedNavigationItem(2);
						
					} else if (totalVideos < 1) {
						
						videoList.clear();

						totalVideos = videoList.size();							
						
					} else {								
					
						JSONArray mPendingVideos = obj.getJSONArray("PENDINGVIDEOS");
					
							for (int i = 0; i < mPendingVideos.length(); i++) {
					
							CustomVideoItem videoItem = new CustomVideoItem(mPendingVideos.getJSONObject(i).getString("id"), 
									mPendingVideos.getJSONObject(i).getString("title"), 
									"",
									mPendingVideos.getJSONObject(i).getString("length"), 
									"",
												0,
												0,
												Integer.parseInt(mPendingVideos.getJSONObject(i).getString("uploadDate")),
												"",
									"",
									"",
									mPendingVideos.getJSONObject(i).getString("urlImage"),
												0,
												"",
												0,
												"",
												0);
									
							videoList.add(videoItem);
							listOffset++;	
						
						}
					}
					
				}

			} catch (JSONException e) {				
					// Items parsed before the error stay in the list, and the adapter below is
					// still refreshed.
					e.printStackTrace();
			}
		}		
	
		if (isFirstTime) {
		    // The adapter is built only once and wraps videoList itself. Later answers only call
		    // notifyDataSetChanged.
		    videoAdapter = new VideoListAdapter(getActivity(), R.layout.user_uploaded_video_item_row, videoList);
		    setListAdapter(videoAdapter);  
		    
		    getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
					// Asks for more only when the last row is visible and fewer rows than the
					// server total are loaded. For example, with 0 + 10 == 10 rows and a total of
					// 25, the next page starts at offset 10.
					if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (totalItemCount != 0) && (totalItemCount < totalVideos) && !isLoading) {
						
						isLoading = true;
						// Uses the same rule as onNavigationItemSelected: position 0 loads pending
						// videos, and any other position loads uploaded videos.
						if (videosFilterType == 0) {
							
							getUserPendingVideos();
							
						} else {
							
							getUserVideos();
						}
					}
					
				}
			});
		 
		    // Cleared here, so later answers take the notifyDataSetChanged path instead.
		    isFirstTime = false;
		    
		    // set the divider color and height
		    final ListView listView = getListView();
			    listView.setDivider(new ColorDrawable(Color.WHITE));
			    listView.setDividerHeight(10);
			    
		} else {
			
			videoAdapter.notifyDataSetChanged();
		}

	}

	private void getUserVideos() {
		
    	// The request holds the device country code, the user id, the offset, a page size of 10
    	// and the filter position.
    	String url = "https://api.tu.tv/rest/json/getUserUploadedVideos/"+Utils.getDeviceCountryIsoCode() +"/"+userId+"/"+listOffset+"/10" + "/" + videosFilterType;	
        RestClient restClient = new RestClient(url, getActivity().getApplicationContext());
        try {
        	restClient.setRequestMethod(RestClient.RequestMethod.GET);
        	restClient.setRestType(16);            	
        	restClient.setOnExecuteRest(this);            	
        	 restClient.execute(new String[] { url });
        	// Stored so that OnRestExecute accepts only this request's answer.
        	lastRestClient = restClient;
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
	
	
	private void getUserPendingVideos() {
		
    	// This request sends only the offset and page size, with no user id or filter.
    	String url = "https://api.tu.tv/rest/json/getUserCodificationPendingVideos/" + listOffset + "/10";
        RestClient restClient = new RestClient(url, getActivity().getApplicationContext());
        try {
        	restClient.setRequestMethod(RestClient.RequestMethod.GET);
        	restClient.setRestType(17);            	
        	restClient.setOnExecuteRest(this);            	
        	 restClient.execute(new String[] { url });
        	lastRestClient = restClient;
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		
		videosFilterType = itemPosition;
		listOffset = 0;
		// The offset and the list are reset before the request, so the first page replaces the old
		// list instead of adding to it.
		videoList.clear();

		totalVideos = videoList.size();		
		if (videosFilterType == 0) {
			
			getUserPendingVideos();
		} else {
			
			getUserVideos();
		}
		
		// Returning false reports the event as not handled.
		return false;
	}

}
