/*
 * Shows the logged-in user's favorite videos as a paged list, asking the REST service for ten
 * items at a time starting at listOffset. onCreateView resets the paging state and requests the
 * first page. OnRestExecute, registered as the request listener, parses each page into videoList
 * and advances listOffset. On its first call it attaches the adapter and a scroll listener that
 * requests the next page once the last row is visible. isLoading keeps scrolling from sending a
 * second request while one is pending, and an empty first page swaps in a no-results screen.
 */
package com.fendalio.tutv.fragments.user;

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
import com.fendalio.tutv.fragments.NoResultsFragment;
import com.fendalio.tutv.fragments.VideoDetailFragment;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFavoriteVideosFragment extends ListFragment implements OnExecuteRest{

	private String userId;
	private VideoListAdapter videoAdapter;
	/**
	 * Shared with the adapter: pages are appended to this same list, so notifyDataSetChanged is
	 * enough to show them.
	 */
	List<CustomVideoItem> videoList = new ArrayList<CustomVideoItem>();
	/**
	 * Set by the scroll listener before a page request; cleared at the end of every handled
	 * response, including failed ones.
	 */
	private boolean isLoading;
	private boolean isFirstTime;
	/**
	 * Count of items received so far, sent as the offset of the next request; after two full pages
	 * it is 20, so the URL ends in /20/10.
	 */
	private int listOffset;
	/**
	 * Server-side total from TOTALVIDEOS; the scroll listener stops requesting once the list holds
	 * this many rows.
	 */
	private int totalVideos;
	
	
	/**
	 * Opens the tapped item by its id, parsed to an int for "idVideo"; adding the replacement to
	 * the back stack lets Back return to this list.
	 */
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Fragment videoFragment = new VideoDetailFragment();
        CustomVideoItem videoItem = videoAdapter.getItem(position);
		
		Bundle args = new Bundle();
		args.putInt("idVideo",Integer.valueOf(videoItem.id)); 
		videoFragment.setArguments(args);
        FragmentManager frgManager = getActivity().getSupportFragmentManager();
        frgManager.beginTransaction().replace(R.id.content_frame, videoFragment, "videoDetail").addToBackStack("tutv").commit();
    }
	
	/**
	 * Paging state is reset on every view creation because videoList is a field built once per
	 * instance; without clear() a recreated view would show items twice.
	 */
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		userId = Utils.getPreferencesItem(getActivity(),"userId");
		isLoading = false;
		isFirstTime = true;
		listOffset = 0;
		totalVideos = 0;
		videoList.clear();
		// The response may come back before the list view exists; OnRestExecute returns early
		// while getView() is null.
		getUserFavoriteVideos();
		
		((MainActivity)getActivity()).setActionBarTitle("Mis vídeos favoritos");
		((MainActivity)getActivity()).goneAdView();
		
		return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void OnRestExecute(RestClient resty) {
		// After the view is gone the callback does nothing, and isLoading is left unchanged.
		if (getView() == null) {
			return;
		}
		
		// A non-200 response skips parsing but still reaches the adapter setup and the isLoading
		// reset below.
		if (resty.getResponseCode()==200) {
			String jsonResponse = resty.getResponse();
			try {
				JSONObject obj = new JSONObject(jsonResponse);

			    JSONArray mFavoriteVideos = obj.getJSONArray("VIDEOS");
			    totalVideos = obj.getInt("TOTALVIDEOS");
			    
		    	if (mFavoriteVideos.length() > 0) {
		    		for (int i=0;i < mFavoriteVideos.length();i++) {
					    CustomVideoItem videoItem = new CustomVideoItem(mFavoriteVideos.getJSONObject(i).getString("id"),
					    		mFavoriteVideos.getJSONObject(i).getString("title"),
					    		mFavoriteVideos.getJSONObject(i).getString("urlTitle"),
					    		mFavoriteVideos.getJSONObject(i).getString("length"),
					    		mFavoriteVideos.getJSONObject(i).getString("views"),
					    		Integer.parseInt(mFavoriteVideos.getJSONObject(i).getString("private")),
					    		Integer.parseInt(mFavoriteVideos.getJSONObject(i).getString("idUser")),
					    		Integer.parseInt(mFavoriteVideos.getJSONObject(i).getString("uploadDate")),
					    		mFavoriteVideos.getJSONObject(i).getString("nick"),
					    		mFavoriteVideos.getJSONObject(i).getString("userImageThumb"),
					    		mFavoriteVideos.getJSONObject(i).getString("urlThumb"),
					    		mFavoriteVideos.getJSONObject(i).getString("urlImage"),
					    		Integer.parseInt(mFavoriteVideos.getJSONObject(i).getString("idCategory")),
					    		mFavoriteVideos.getJSONObject(i).getString("description"),
					    		Integer.parseInt(mFavoriteVideos.getJSONObject(i).getString("censored")),
					    		"",
					    		0);
					    
					    videoItem.setVideoType(4);
					    videoList.add(videoItem);
					    // Counting the items actually received keeps the next offset correct even
					    // when a page holds fewer than ten.
					    listOffset++;
		    		}
		    	}
		    	else if (listOffset == 0) {
		    		Fragment noResultsFragment = new NoResultsFragment();
			    	
					Bundle args = new Bundle();
					args.putString("image", "creatividad_videos_favoritos"); 
					noResultsFragment.setArguments(args);
					FragmentManager frgManager = getActivity().getSupportFragmentManager();
					// The top back-stack entry is popped first, so the no-results screen takes its
					// place instead of stacking on top of it.
					frgManager.popBackStack();
					frgManager.beginTransaction().replace(R.id.content_frame, noResultsFragment, "noresults").addToBackStack("tutv").commit();
		    	}
			    
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Setup happens here rather than in onCreateView because getListView needs the content
		// view, which exists only after onCreateView has returned.
		if (isFirstTime) {
			videoAdapter = new VideoListAdapter(getActivity(),R.layout.user_uploaded_video_item_row,videoList);
			setListAdapter(videoAdapter);
			
			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) { }
	            
	            @Override
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	            	// With totalVideos 25 and 10 rows loaded, rows 4 to 9 visible give 4 + 6 = 10,
	            	// equal to totalItemCount and below 25, so offset 10 is fetched; at 25 rows
	            	// the check fails and paging stops.
	            	if( (firstVisibleItem+visibleItemCount) == totalItemCount && totalItemCount!=0 && totalItemCount < totalVideos)
		            {
		    			if (!isLoading) {
		    				isLoading = true;
		    				getUserFavoriteVideos();
		                }
		            }
	            }
			});
			
			ListView list = getListView();
			list.setDivider(new ColorDrawable(Color.WHITE));
			list.setDividerHeight(10);
			isFirstTime = false;
		}
		else {
			// Later pages were already added to videoList, so the adapter only needs to be told to
			// redraw.
			videoAdapter.notifyDataSetChanged();
		}
		isLoading = false;
	}
	
	/**
	 * Builds the request from the device country code, userId, the current offset and a fixed page
	 * size of 10. A failure while sending is only printed, and isLoading stays as it was set.
	 */
	private void getUserFavoriteVideos() {
		String url = "https://api.videoportal.example/rest/json/getUserFavoriteVideos/"+Utils.getDeviceCountryIsoCode()+"/"+userId+"/"+listOffset+"/10";
		RestClient resty = new RestClient(url,getActivity().getApplicationContext());
		try {
			resty.setRequestMethod(RestClient.RequestMethod.GET);
			resty.setOnExecuteRest(this);
			resty.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	
}
