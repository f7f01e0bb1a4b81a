/*
 * Lists the signed-in user's favorite channels by nick, loading them in pages of 10 for the user
 * id kept in preferences. userIds and userNicks are parallel lists filled together from each
 * reply, so a row's position picks the id and nick handed to UserFragment. A scroll listener asks
 * for more while fewer rows than the server's TOTALUSERS are shown, and isLoading keeps one
 * request in flight. An empty first page swaps this screen for a NoResultsFragment.
 */
package com.fendalio.tutv.fragments.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.fragments.NoResultsFragment;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFavoriteUsersFragment extends ListFragment implements OnExecuteRest {

	private String userId;
	private ArrayAdapter<String> usersAdapter;
	List<String> userNicks = new ArrayList<String>();
	List<String> userIds = new ArrayList<String>();
	private boolean isLoading;
	private int listOffset;
	private int totalUsers;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment userFragment = new UserFragment();
		Bundle args = new Bundle();
		args.putString("userId", userIds.get(position));
		args.putString("nick", userNicks.get(position));
		userFragment.setArguments(args);
		FragmentManager frgManager = getActivity().getSupportFragmentManager();
		frgManager.beginTransaction().replace(R.id.content_frame, userFragment, "userDetail").addToBackStack("tutv").commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		userId = Utils.getPreferencesItem(getActivity(), "userId");
		isLoading = false;
		listOffset = 0;
		totalUsers = 0;
		// The lists are created with the fragment, so they are cleared here to keep a view rebuilt
		// from the back stack from repeating rows.
		userNicks.clear();
		userIds.clear();
		// The adapter shows userNicks directly, so calling notifyDataSetChanged after adding to
		// that list is enough to refresh it.
		usersAdapter = new ArrayAdapter<String>(getActivity(), R.layout.favorite_user_row, R.id.userNick, userNicks);
		setListAdapter(usersAdapter);
		getUserFavoriteUsers();

		((MainActivity) getActivity()).setActionBarTitle("Canales favoritos");
		((MainActivity) getActivity()).goneAdView();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example with TOTALUSERS at 23: after two pages of 10, reaching row 20 requests
				// offset 20. Once the last 3 arrive the count is 23, which is not below 23, so
				// loading stops.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0 && totalItemCount < totalUsers && !isLoading) {
					isLoading = true;
					getUserFavoriteUsers();
				}
			}
		});
	}

	@Override
	public void OnRestExecute(RestClient resty) {
		if (getView() == null) {
			return;
		}
		if (resty.getResponseCode() == 200) {
			try {
				JSONObject obj = new JSONObject(resty.getResponse());
				JSONArray mFavoriteUsers = obj.getJSONArray("USERS");
				// Read from every reply, so the paging limit follows the server's latest count.
				totalUsers = obj.getInt("TOTALUSERS");

				if (mFavoriteUsers.length() > 0) {
					for (int i = 0; i < mFavoriteUsers.length(); i++) {
						userIds.add(mFavoriteUsers.getJSONObject(i).getString("id"));
						userNicks.add(mFavoriteUsers.getJSONObject(i).getString("nick"));
						listOffset++;
					}
					usersAdapter.notifyDataSetChanged();
				} else if (listOffset == 0) {
					// Only an empty first page means there are no favorites; an empty later page
					// leaves the list as it is.
					Fragment noResultsFragment = new NoResultsFragment();
					Bundle args = new Bundle();
					args.putString("image", "creatividad_canales_favoritos");
					noResultsFragment.setArguments(args);
					FragmentManager frgManager = getActivity().getSupportFragmentManager();
					// Pops the top back stack entry before adding the empty-state screen, so Back
					// does not return to this empty list.
					frgManager.popBackStack();
					frgManager.beginTransaction().replace(R.id.content_frame, noResultsFragment, "noresults").addToBackStack("tutv").commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reset even after a failed request, so scrolling can try the same offset again.
		isLoading = false;
	}

	private void getUserFavoriteUsers() {
		String url = "https://api.videoportal.example/rest/json/getUserFavoriteUsers/" + Utils.getDeviceCountryIsoCode() + "/" + userId + "/" + listOffset + "/10";
		RestClient resty = new RestClient(url, getActivity().getApplicationContext());
		resty.setRequestMethod(RestClient.RequestMethod.GET);
		resty.setOnExecuteRest(this);
		resty.execute(url);
	}

	@Override
	public void onStart() {
		super.onStart();
		((MainActivity) getActivity()).sendViewAnalytics("favoriteusers");
	}
}
