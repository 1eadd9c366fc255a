/*
 * Feeds a ViewPager from a list of fragments. getItem and getCount both read that one list, so
 * page i is fragments.get(i) and the page count is the list size.
 */
package com.dalmerex.zongliao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one per fragment of the list, in list order.
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The caller's own list object is stored, not a copy, so outside changes to it need a
	 * notifyDataSetChanged call.
	 */
	private ArrayList<Fragment> fragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/** Replaces the pages with the given fragments. */
	public void setFragments(ArrayList<Fragment> fragments) {
		this.fragments = fragments;
		// Without this call the pager keeps the old page count and can index past the end of the
		// new list.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
