/*
 * Fills the drawer list from MenuAdapter in single-choice mode and marks row 0 as selected. On a
 * tap it closes the drawer and replaces the content frame with the chosen screen, added to the
 * back stack.
 */
package com.fendalio.tutv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.classes.CustomMenuItem;
import com.fendalio.tutv.classes.MenuAdapter;

public class MenuFragment extends ListFragment {

	private MenuAdapter menuAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuAdapter = new MenuAdapter(getActivity(), R.layout.menu_item_row);
		setListAdapter(menuAdapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		selectShowOption();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CustomMenuItem item = menuAdapter.getItem(position);
		// An item with an empty url is not a screen, so taps on it do nothing.
		if (item.url.equals("")) {
			return;
		}
		((MainActivity) getActivity()).closeDrawer();

		Fragment fragment;
		if (item.url.equals("home")) {
			fragment = new ShowFragment();
		} else if (item.url.equals("history")) {
			fragment = new HistoryFragment();
		} else {
			// Any other url names a category; it is passed with the item's title to
			// CategoryFragment as the "url" and "name" arguments.
			fragment = new CategoryFragment();
			Bundle args = new Bundle();
			args.putString("url", item.url);
			args.putString("name", item.title);
			fragment.setArguments(args);
		}
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("tutv").commit();
	}

	public void selectShowOption() {
		// Needs the list view, so it can only run after the fragment's view has been created.
		getListView().setItemChecked(0, true);
	}
}
