package com.galnorel.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer's list. MainOperationActivity routes the first labels by their text; the
 * last two switch or unregister the user.
 */
public class NavigationDrawerFragment extends Fragment {

	private static final String[] ITEMS = {"设备", "设置", "临时热点", "切换用户", "注销用户"};
	private static final int ITEM_SWITCH_USER = 3;
	private static final int ITEM_UNREGISTER_USER = 4;

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position, String itemName);

		void onSwitchUser();

		void onUnregisterUser();
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, ITEMS));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return listView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	private void selectItem(int position) {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (position == ITEM_SWITCH_USER) {
			mCallbacks.onSwitchUser();
		} else if (position == ITEM_UNREGISTER_USER) {
			mCallbacks.onUnregisterUser();
		} else {
			mCallbacks.onNavigationDrawerItemSelected(position, ITEMS[position]);
		}
	}
}
