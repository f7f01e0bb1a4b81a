/*
 * Shows a paged list of a user's uploaded videos and opens a detail fragment for a tapped one.
 * onCreateView resets paging state and requests the first page. Each REST response reaches
 * OnRestExecute, which appends parsed items to videoList and advances listOffset by the number
 * received. The first response creates the adapter, the divider styling and a scroll listener;
 * later responses only notify the adapter. The listener asks for the next page when the last row
 * becomes visible while isLoading is false.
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

public class UserFragment extends ListFragment implements OnExecuteRest {
	private int userId;
	/**
	 * Set by the scroll listener before it requests a page and cleared when a response is handled,
	 * so repeated scroll callbacks at the list end start only one request.
	 */
	private boolean isLoading;
	private boolean isFirstTime;
	private int listOffset;
	/**
	 * Shared with the adapter, so appending here and then calling notifyDataSetChanged makes new
	 * pages appear.
	 */
	List<CustomVideoItem> videoList = new ArrayList<CustomVideoItem>();
	private VideoListAdapter videoAdapter;
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment videoFragment = new VideoDetailFragment();
		CustomVideoItem videoItem;
		
		videoItem = videoAdapter.getItem(position);
		Bundle args = new Bundle();
        args.putInt("idVideo", Integer.valueOf(videoItem.id));
        videoFragment.setArguments(args);
        
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
        		.replace(R.id.content_frame, videoFragment, "videoDetail")
                .addToBackStack("tutv")
                .commit();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		userId = getArguments().getInt("userId"); 
		
		// Returning from the back stack recreates the view and calls this again. Without this
		// reset, the reloaded first page would be appended to the old items at a stale offset.
		isLoading = false;
		isFirstTime = true;
		listOffset = 0;
		videoList.clear();
		
		getUserVideos();
		
		((MainActivity)getActivity()).refreshAdView();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void OnRestExecute(RestClient client) {
		if (getView() == null) {
			return;
		}
		String jsonResponse;
		
		CustomVideoItem videoItem;
		
		// Only a 200 response is parsed. Any other code still reaches the adapter setup below, so
		// the first load shows an empty list rather than nothing.
		if (client.getResponseCode() == 200) {
			jsonResponse = client.getResponse();
			try {
				JSONObject jsonRootObject = new JSONObject(jsonResponse);
				JSONArray mUserVideos = jsonRootObject.getJSONArray("VIDEOS");
				
				// A missing key throws JSONException, which ends the loop but keeps the items
				// already added.
				for (int i = 0; i < mUserVideos.length(); i++) {
					videoItem = new CustomVideoItem(
							mUserVideos.getJSONObject(i).getString("id"),
							mUserVideos.getJSONObject(i).getString("title"),
							mUserVideos.getJSONObject(i).getString("urlTitle"),
							mUserVideos.getJSONObject(i).getString("length"), "", 0, 0,
							Integer.parseInt(mUserVideos.getJSONObject(i).getString("uploadDate")),
							mUserVideos.getJSONObject(i).getString("nick"),
							mUserVideos.getJSONObject(i).getString("userImageThumb"),
							mUserVideos.getJSONObject(i).getString("urlThumb"), "", 0, "", 0, "", 0
					);
					
					videoList.add(videoItem);
					// The offset grows per item added. A full page of 10 moves the next request
					// from offset 0 to 10, and a shorter page moves it less.
					listOffset++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (isFirstTime) {
			videoAdapter = new VideoListAdapter(getActivity(), R.layout.video_item_row, videoList);
			setListAdapter(videoAdapter);
			
			//Agregar listener para obtener mas videos al llegar al final de la lista
			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(
						AbsListView view,
						int firstVisibleItem,
						int visibleItemCount,
						int totalItemCount) {
						
					//Tamaño maximo alcanzado
					if (firstVisibleItem + visibleItemCount == totalItemCount) { 
		                // The zero check skips an empty list, where 0 + 0 == 0 would otherwise
		                // keep firing requests.
		                if (totalItemCount != 0 && isLoading == false) {
		                	isLoading = true;
		                	getUserVideos();
		                }
					}
				}
			});
			
			isFirstTime = false;
			//Separador de items del listino
			ListView listView = getListView();
			listView.setDivider(new ColorDrawable(Color.WHITE));
			listView.setDividerHeight(10);
			
		} else {
			videoAdapter.notifyDataSetChanged();
		}
		
		isLoading = false;
	}
	
	private void getUserVideos() {
		// The path segments are the device country code, the user id, the current offset and a
		// page size of 10.
		String url = "http://api.videoportal.example/rest/json/getUserUploadedVideos/" + Utils.getDeviceCountryIsoCode() + "/" + String.valueOf(userId) + "/" + String.valueOf(listOffset) + "/10";
	    RestClient client = new RestClient(url, getActivity().getApplicationContext());
	    try {
	    	client.setRequestMethod(RestClient.RequestMethod.GET);
	    	client.setOnExecuteRest(this);
	    	client.execute(url);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
}
