/*
 * Shows a three-tab pager for inspection records under a heading from resources. onCreate must
 * call init, getFragmentList and load in that order: load needs the views found by init and the
 * list built by getFragmentList, and it creates the adapter only once the list is full.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.FragPagerAdapter;
import com.zaltefen.ydzf.henan.jysb.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ActivityJianDu extends BaseActivity{

	private List<Fragment> fragmentList;
	private ViewPager vp;
	PagerSlidingTabStrip tabs;
	/**
	 * Tab labels matching, by position, the three fragments added in getFragmentList.
	 */
	String [] titles= {"检查登记","检查列表","检查统计"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiandu);
		TextView head = (TextView) findViewById(R.id.def_head_tv);
		head.setText(getResources().getString(R.string.navi_jdjc));
		init();
		getFragmentList();
		load();
	}
	
	private void load(){
		FragmentManager fm = getSupportFragmentManager();
		FragPagerAdapter adapter = new FragPagerAdapter(fm, fragmentList, titles);
		vp.setAdapter(adapter);
		tabs.setViewPager(vp);
	}
	
	/**
	 * fragment集合
	 */
	private void getFragmentList() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new FragmentJC());
		// The list page is made through its factory method, while the other two use constructors.
		fragmentList.add(FragmentJCList.newInstance());
		fragmentList.add(new FragmentJCTJ());
	}
	
	private void init(){
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		vp = (ViewPager) findViewById(R.id.vp);
	}
}
