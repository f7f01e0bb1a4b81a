/*
 * Shows a category's videos in pages of 10, behind a header row at position 0. Each page is
 * fetched with the category from the "url" argument and the device's country code. Each RestClient
 * reply lands in OnRestExecute, which appends the videos and advances listOffset by the number
 * received; only the first reply builds the adapter and the scroll listener. The listener asks for
 * the next page when the last row is visible, unless a request is in flight or the last reply held
 * fewer than 10 videos.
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

/*
 * Popular videos, with the recently watched videos as the list's first row
 */
public class MainFragment extends ListFragment implements OnExecuteRest {

	private String urlCategory;
	private VideoListAdapter videoAdapter;
	private boolean isLoading, isFirstTime, isLastPage;
	/**
	 * Number of videos received so far, not counting the header; it is the offset sent with the
	 * next request.
	 */
	private int listOffset;
	List<CustomVideoItem> videoList;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Row 0 is the null header item, so there is no video to open.
		if (position == 0) {
			return;
		}
		Fragment videoFragment = new VideoDetailFragment();
		CustomVideoItem videoItem = videoAdapter.getItem(position);
		Bundle args = new Bundle();
		args.putInt("idVideo", Integer.valueOf(videoItem.id));
		videoFragment.setArguments(args);

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, videoFragment, "videoDetail").addToBackStack("tutv").commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		urlCategory = getArguments().getString("url");
		videoList = new ArrayList<CustomVideoItem>();
		// row 0 is the header of the recently watched videos
		videoList.add(null);
		// All paging state is reset here, because a fragment coming back from the back stack
		// builds its view again.
		isLoading = false;
		isFirstTime = true;
		isLastPage = false;
		listOffset = 0;

		getPopularVideos();

		((MainActivity) getActivity()).setActionBarTitle(getArguments().getString("name"));
		((MainActivity) getActivity()).refreshAdView();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void OnRestExecute(RestClient client) {
		// A reply that arrives after the view is destroyed is dropped, since the list can no
		// longer be reached.
		if (getView() == null) {
			return;
		}
		if (client.getResponseCode() == 200) {
			try {
				JSONArray mVideos = new JSONObject(client.getResponse()).getJSONArray("VIDEOS");
				for (int i = 0; i < mVideos.length(); i++) {
					JSONObject video = mVideos.getJSONObject(i);
					videoList.add(new CustomVideoItem(
							video.getString("id"),
							video.getString("title"),
							video.getString("urlTitle"),
							video.getString("length"),
							video.getString("views"),
							Integer.parseInt(video.getString("private")),
							Integer.parseInt(video.getString("idUser")),
							Integer.parseInt(video.getString("uploadDate")),
							video.getString("nick"),
							video.getString("userImageThumb"),
							video.getString("urlThumb"),
							video.getString("urlImage"),
							Integer.parseInt(video.getString("idCategory")),
							video.getString("description"),
							Integer.parseInt(video.getString("censored")),
							"", 0));
					listOffset++;
				}
				// Example: with listOffset at 10, a reply of 7 videos brings it to 17 and sets
				// isLastPage, so scrolling asks for nothing more. A full reply of 10 keeps paging.
				isLastPage = mVideos.length() < 10;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The adapter is built even when the first request failed, so the header row still shows.
		if (isFirstTime) {
			videoAdapter = new VideoListAdapter(getActivity(), R.layout.main_header, R.layout.video_item_row, videoList);
			setListAdapter(videoAdapter);

			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// totalItemCount includes the header row. The check fires whenever the last
					// row is on screen, so isLoading is what stops a second request for the same
					// offset.
					if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0) && !isLastPage) {
						if (!isLoading) {
							isLoading = true;
							getPopularVideos();
						}
					}
				}
			});
			isFirstTime = false;

			ListView listView = getListView();
			listView.setDivider(new ColorDrawable(Color.WHITE));
			listView.setDividerHeight(10);
		} else {
			videoAdapter.notifyDataSetChanged();
		}

		// Cleared after every reply, failed or not, so the next scroll to the bottom can retry.
		isLoading = false;
	}

	private void getPopularVideos() {
		// The page size 10 here must match the 10 used to set isLastPage.
		String url = "https://api.tu.tv/rest/json/getCategoryVideosByCategoryUrlName/" + Utils.getDeviceCountryIsoCode() + "/" + urlCategory + "/" + listOffset + "/" + "10";
		RestClient client = new RestClient(url, getActivity().getApplicationContext());
		client.setRequestMethod(RestClient.RequestMethod.GET);
		client.setOnExecuteRest(this);
		client.execute(url);
	}

	@Override
	public void onStart() {
		super.onStart();
		((MainActivity) getActivity()).sendViewAnalytics("popular");
	}
}
