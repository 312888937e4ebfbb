/*
 * Fills the list from the category_names array once the activity exists. A tap builds a
 * GridFragment whose url argument comes from category_urls and swaps it into frame_container.
 */
package com.garrivia.cookbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.garrivia.Italianrecipes.R;

/**
 * The recipe categories. A tap opens GridFragment on that category's list url, on the back stack.
 */
public class HomeFragment extends SherlockListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.category_names)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment frag = new GridFragment();
		Bundle args = new Bundle();
		// category_names and category_urls are parallel arrays indexed by the tapped position, so
		// both must keep the same length and order.
		args.putString("url", getResources().getStringArray(R.array.category_urls)[position]);
		frag.setArguments(args);
		getFragmentManager().beginTransaction().replace(R.id.frame_container, frag)
				.addToBackStack(null).commit();
	}
}
