/*
 * Pager adapter that serves fragments straight from the caller's list, with titles by index.
 * getCount reads the list size on every call and returns zero for a null list; titles needs at
 * least as many entries as the list.
 */
package com.zaltefen.ydzf.henan.jysb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Fragment分页适配器 */
public class FragPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;// 调用方的列表，之后添加的页面也能显示
	private String[] titles;

	public FragPagerAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
		super(fm);
		this.list = list;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int i) {
		return list.get(i);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CharSequence getPageTitle(int i) {
		return titles[i];
	}
}
