/*
 * Lists the videos kept in the "historyvideos" preference, read back with ObjectSerializer each
 * time the view is built and shown with the last stored entry first. Tapping a row opens that
 * video's detail screen on the back stack.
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
import android.widget.ListView;

import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.classes.CustomVideoItem;
import com.fendalio.tutv.classes.VideoListAdapter;
import com.fendalio.tutv.utils.ObjectSerializer;
import com.fendalio.tutv.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryFragment extends ListFragment {

	private VideoListAdapter videoAdapter;
	List<CustomVideoItem> videoList;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment videoFragment = new VideoDetailFragment();
		CustomVideoItem videoItem = videoAdapter.getItem(position);
		Bundle args = new Bundle();
		// The id is a string and must hold an integer, or Integer.valueOf throws
		// NumberFormatException.
		args.putInt("idVideo", Integer.valueOf(videoItem.id));
		videoFragment.setArguments(args);

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// Added to the back stack so Back returns to this list.
		fragmentManager.beginTransaction().replace(R.id.content_frame, videoFragment, "videoDetail").addToBackStack("tutv").commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// On an IOException, videoList keeps its previous value; that value is null on first
			// use and is then replaced by an empty list below.
			videoList = (ArrayList<CustomVideoItem>) ObjectSerializer.deserialize(Utils.getPreferencesItem(getActivity(), "historyvideos"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (videoList == null) {
			videoList = new ArrayList<CustomVideoItem>();
		}
		// Reverses the freshly read list in place, so the last stored entry becomes row 0; the
		// stored preference itself is not changed.
		Collections.reverse(videoList);

		videoAdapter = new VideoListAdapter(getActivity(), R.layout.video_item_row, videoList);
		setListAdapter(videoAdapter);

		((MainActivity) getActivity()).setActionBarTitle("Mi actividad");
		((MainActivity) getActivity()).refreshAdView();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here and not in onCreateView, because the list view exists only once
		// super.onCreateView has returned it.
		getListView().setDivider(new ColorDrawable(Color.WHITE));
		getListView().setDividerHeight(10);
	}

	@Override
	public void onStart() {
		super.onStart();
		((MainActivity) getActivity()).sendViewAnalytics("history");
	}
}
