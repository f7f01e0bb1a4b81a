package com.fendalio.tutv.fragments.user;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.classes.CustomVideoItem;
import com.fendalio.tutv.classes.VideoListAdapter;
import com.fendalio.tutv.fragments.NoResultsFragment;
import com.fendalio.tutv.fragments.VideoDetailFragment;
import com.fendalio.tutv.utils.ObjectSerializer;
import com.fendalio.tutv.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the videos stored under the "seelatervideos" preference, newest first. When there are
 * none, this screen's back-stack entry is swapped for a no-results screen.
 */
public class UserSeeLaterVideosFragment extends ListFragment{

	private VideoListAdapter videoAdapter;
	List<CustomVideoItem> videoList = new ArrayList<CustomVideoItem>();
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	Fragment videoFragment = new VideoDetailFragment();
		CustomVideoItem videoItem = videoAdapter.getItem(position);
		Bundle args = new Bundle();
		// The item id is held as a string. Integer.valueOf throws NumberFormatException if it is
		// not a whole number.
		args.putInt("idVideo", Integer.valueOf(videoItem.id));
        videoFragment.setArguments(args);
		
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, videoFragment,"videoDetail").addToBackStack("tutv").commit();

    }
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		videoList.clear();
		getSeeLaterVideos();
		
		((MainActivity)getActivity()).setActionBarTitle("Ver más tarde");
		((MainActivity)getActivity()).goneAdView();
		
		setHasOptionsMenu(true);
			
	    return super.onCreateView(inflater, container, savedInstanceState);		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // set the divider color and height
	    final ListView listView = getListView();
	    listView.setDivider(new ColorDrawable(Color.WHITE));
	    listView.setDividerHeight(10);	    
	}
	
	
	private void getSeeLaterVideos() { 
		
		try {
			// The stored list is held in the preference as one serialized string. A null result
			// (nothing stored) is treated as an empty list.
			videoList = (ArrayList<CustomVideoItem>) ObjectSerializer.deserialize(Utils.getPreferencesItem(getActivity().getApplicationContext(), "seelatervideos"));
			if (videoList == null) {
				videoList = new ArrayList<CustomVideoItem>();
			}
			
			if (videoList.size() > 0) {
		    	// Reversed so the last item stored in the list is shown at the top.
		    	Collections.reverse(videoList);
		    	
		        videoAdapter = new VideoListAdapter(getActivity(), R.layout.user_uploaded_video_item_row, videoList);
		        setListAdapter(videoAdapter);     
		
			} else {
				
				Fragment noResultsFragment = new NoResultsFragment();
	    		Bundle args = new Bundle();		    		
	    		args.putString("image", "creatividad_ver_mas_tarde");
	    		noResultsFragment.setArguments(args);
	    		
	            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	    		// The top back-stack entry is popped first, so the no-results screen takes its
	    		// place and back does not return to an empty list.
	    		fragmentManager.popBackStack();	            
	    		fragmentManager.beginTransaction()
	            .replace(R.id.content_frame, noResultsFragment,"noresults").addToBackStack("tutv").commit();
				
			}
								
		} catch (IOException e) {
			// On a read failure the error is only logged, and no adapter is set.
			e.printStackTrace();
		}					
	}
	
	/**
	 * Reads the preference again, so changes made since the view was built show up.
	 */
	public void reloadContent() {
		
		getSeeLaterVideos();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		((MainActivity)getActivity()).sendViewAnalytics("seelater");
	}	


}
