/*
 * Shows a three-tab pager for quarantine declarations under a heading from resources. initView
 * wires the pager, adapter and tab strip, then fills fragmentList and notifies the adapter.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.content.Intent;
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

public class ActivityJYSB extends BaseActivity{

	private ViewPager pager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	FragPagerAdapter adapter;
	/**
	 * Tab labels, in the same order as the fragments added in getFragmentList; both hold three
	 * entries.
	 */
	String [] titles = {"检疫申报","申报列表","申报统计"};
	PagerSlidingTabStrip tabs;
	
	FragmentJYSB jysb = null; 
	FragmentSBList sbList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sb);
		initView();
	}
	
	public void initView(){
		TextView head = (TextView) findViewById(R.id.def_head_tv);
		head.setText(getResources().getString(R.string.navi_jysb));
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.vp);
		// ViewPager treats a limit below 1 as 1, so neighbouring pages are still kept alive.
		pager.setOffscreenPageLimit(0);
		FragmentManager fm = getSupportFragmentManager();
		adapter = new FragPagerAdapter(fm, fragmentList,titles);
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		// Must run after adapter is assigned, because getFragmentList calls
		// adapter.notifyDataSetChanged.
		getFragmentList();
	}
	
	/**
	 * fragment管理
	 */
	private void getFragmentList() {
		// Clearing first keeps a repeated call from leaving more than three pages.
		fragmentList.clear();
		jysb =  new FragmentJYSB();
		sbList = new FragmentSBList();
		
		fragmentList.add(jysb);
		fragmentList.add(sbList);
		fragmentList.add(new FragmentSBTJ());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 重新打开本页面
	 */
	public void reload(){
		// Starts a fresh instance and finishes this one, so all three fragments are rebuilt from
		// scratch.
		startActivity(new Intent(getApplicationContext(),ActivityJYSB.class));
		finish();
	}
}
