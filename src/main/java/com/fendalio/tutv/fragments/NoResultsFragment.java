/*
 * Shows an empty-result picture whose drawable is named by the "image" argument, such as the name
 * UserFavoriteUsersFragment passes.
 */
package com.fendalio.tutv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendalio.tutv.R;

public class NoResultsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.no_results, container, false);
		ImageView noResultsImage = (ImageView) view.findViewById(R.id.noResultsImage);
		// The name is looked up at run time; getIdentifier returns 0 if no drawable in the app's
		// package has that name.
		noResultsImage.setImageResource(getResources().getIdentifier(getArguments().getString("image"), "drawable", getActivity().getPackageName()));
		return view;
	}
}
