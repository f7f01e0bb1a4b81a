/*
 * Shows one category's videos as a list that grows by ten as the user scrolls to its end.
 * onCreateView reads the category URL and name from the arguments, resets the paging state and
 * sends the first request. Each reply arrives in OnRestExecute, which parses the VIDEOS array into
 * videoList and advances listOffset. The first reply also creates the adapter and the scroll
 * listener that asks for more; later replies only refresh the adapter. Tapping a row swaps in a
 * detail fragment for that video.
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

public class CategoryFragment extends ListFragment implements OnExecuteRest{
	
	private String categoryName,urlCategory;
	private VideoListAdapter videoAdapter;
	/**
	 * isLoading stops a second page request while one is pending; isFirstTime marks that the
	 * adapter and scroll listener are not yet set up.
	 */
	private boolean isLoading,isFirstTime;
	/**
	 * Counts the videos parsed so far and is sent as the start index of the next page.
	 */
	private int listOffset;
	List<CustomVideoItem> videoList;

	public CategoryFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Fragment videoFragment = new VideoDetailFragment();

		CustomVideoItem videoItem = videoAdapter.getItem(position);
		// Create fragment and give it an argument specifying the video it should show
        Bundle args = new Bundle();
        // The item id is held as a string and must parse as an integer here.
        args.putInt("idVideo", Integer.valueOf(videoItem.id));
        videoFragment.setArguments(args);
		
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The back stack entry lets the back button return to this list.
        fragmentManager.beginTransaction().replace(R.id.content_frame,videoFragment,"videoDetail").addToBackStack("tutv").commit();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		
		Bundle bundle = this.getArguments();
		
		// The arguments must carry "url" and "name" before the view is created.
		urlCategory = bundle.getString("url");
		categoryName = bundle.getString("name");
        videoList = new ArrayList<CustomVideoItem>();
        isLoading = false;
        isFirstTime = true;
        listOffset = 0;
        
		getCategoryVideos();
		
		((MainActivity) getActivity()).setActionBarTitle(categoryName);
		((MainActivity) getActivity()).refreshAdView();
		
        // The default ListFragment view is returned empty; rows appear when the first reply is
        // handled.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	public void OnRestExecute(RestClient client) {
		// On any other status nothing is parsed, but the adapter setup below still runs and
		// isLoading is still cleared, so a later scroll can retry.
		if(client.getResponseCode()==200)
	    {
	    	String jsonResponse = client.getResponse();

	    	try {
	    		JSONObject obj 				  = new JSONObject(jsonResponse);
	    		JSONArray mCategoryVideos     = obj.getJSONArray("VIDEOS");
	    		
            	for(int i=0;i<(mCategoryVideos.length());i++){
            		
            		CustomVideoItem videoItem = new CustomVideoItem(
							mCategoryVideos.getJSONObject(i).getString("id"),
							mCategoryVideos.getJSONObject(i).getString("title"),
							mCategoryVideos.getJSONObject(i).getString("urlTitle"),
							mCategoryVideos.getJSONObject(i).getString("length"),
							mCategoryVideos.getJSONObject(i).getString("views"),
							Integer.parseInt(mCategoryVideos.getJSONObject(i).getString("private")),
							Integer.parseInt(mCategoryVideos.getJSONObject(i).getString("idUser")),
							Integer.parseInt(mCategoryVideos.getJSONObject(i).getString("uploadDate")),
							mCategoryVideos.getJSONObject(i).getString("nick"),
							mCategoryVideos.getJSONObject(i).getString("userImageThumb"),
							mCategoryVideos.getJSONObject(i).getString("urlThumb"),
							mCategoryVideos.getJSONObject(i).getString("urlImage"),
							Integer.parseInt(mCategoryVideos.getJSONObject(i).getString("idCategory")),
							mCategoryVideos.getJSONObject(i).getString("description"),
							Integer.parseInt(mCategoryVideos.getJSONObject(i).getString("censored")),
							"",0);
            		
            		videoList.add(videoItem);	
            		// After a first page of 10 items the offset is 10, so the next request asks
            		// for items starting at 10.
            		listOffset++;
            	}	
	    		
	    	} 
	    	catch
	    	(JSONException e) {
	    		// Items added before the failing one stay in the list and in the offset count.
	    		e.printStackTrace();
			}
	    }
    	
  		if(isFirstTime){
  			
  		    videoAdapter = new VideoListAdapter(getActivity(), R.layout.video_item_row, videoList);
  			setListAdapter(videoAdapter);
              
  			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
  				
  				@Override
  				public void onScrollStateChanged(AbsListView view, int scrollState) {}
  				
  				@Override
  				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
  					// True when the last row is on screen, e.g. first visible 5 plus 5 visible
  					// equals a total of 10; the non-zero check keeps an empty list from firing.
  					if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0)) {
  			             if (!isLoading) {
  			            	 // Set before the request so that further scroll events during it send
  			            	 // no duplicate page requests.
  			            	 isLoading = true;
  			            	 
  			            	 getCategoryVideos();
  		                }
  					}
  				}
  			});
  			
  			isFirstTime = false;
  			
  			// Set divider height to 0 if you want the list to act like a gallery.  
              ListView listView = getListView();
              listView.setDivider(new ColorDrawable(Color.WHITE));
              listView.setDividerHeight(10);
  			
  		} else{
  			// The adapter already wraps videoList, so new items only need a refresh.
  			videoAdapter.notifyDataSetChanged();
  		}	     
        
        isLoading = false;
        
	}
	
	private void getCategoryVideos(){
		
		// The path carries the device country code, the category URL name, the offset and a page
		// size of 10.
		String url = "https://api.tu.tv/rest/json/getCategoryVideosByCategoryUrlName/"+ Utils.getDeviceCountryIsoCode()+"/" + urlCategory + "/" + listOffset + "/" + "10";
		RestClient client = new RestClient(url, getActivity().getApplicationContext());
				
		try {
			client.setRequestMethod(RestClient.RequestMethod.GET);
			// Registers this fragment so that the reply is handed to OnRestExecute.
			client.setOnExecuteRest(this);
			
			// execute the request, onExecuteRest interfaces to receive the result
			client.execute(url);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onStart() {		
		super.onStart();
		((MainActivity) getActivity()).sendViewAnalytics("category/"+urlCategory);
	}
}
