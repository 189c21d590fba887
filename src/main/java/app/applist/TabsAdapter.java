/*
 * Pager adapter over fragments and their tab titles, held in two parallel lists that only
 * addFragment fills.
 */
package app.applist;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsAdapter extends FragmentPagerAdapter {

	public final List<Fragment> fragments;
	public final List<String> titles;

	public TabsAdapter(FragmentManager fm) {
		super(fm);
		fragments = new ArrayList<>();
		titles = new ArrayList<>();
	}

	/**
	 * Both lists grow together, so one index reaches a fragment and its title.
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	public <T extends Fragment> T getFragment(int position) {
		// Unchecked cast: if the caller's expected type differs from the fragment at this
		// position, a ClassCastException is thrown at the assignment.
		return (T) getItem(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
