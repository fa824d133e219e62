/*
 * Builds a screen with two swipeable pages, each a FragmentPeixun made from its own identifier
 * string, with a tab strip to switch between them. onCreate runs three steps in a fixed order:
 * find the views, build the fragment list, then join both in an adapter.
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

/**
 * 系统宣传-畜牧局培训信息
 * 
 */
public class ActivityPeiXun extends BaseActivity {
	PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private List<Fragment> fragmentList;
	/**
	 * Titles pair with fragmentList by index, so both must keep the same length and order.
	 */
	String[] titles = { "培训列表", "宣传列表" };// title数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getFragmentList();
		// load runs last because it reads pager, tabs and fragmentList; calling it earlier would
		// hit null fields.
		load();
	}

	/**
	 * 组件初始化
	 */
	private void initView() {
		setContentView(R.layout.activity_peixun);
		((TextView) findViewById(R.id.def_head_tv)).setText(getResources()
				.getString(R.string.navi_pxxc));
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
	}

	private void load() {

		// 实例化adapter以后，把adapter和viewPager组合起来
		FragmentManager fm = getSupportFragmentManager();
		FragPagerAdapter adapter = new FragPagerAdapter(fm, fragmentList,
				titles);
		// The pager gets its adapter before the tab strip is bound to it.
		pager.setAdapter(adapter);
		// 将ViewPager加入PagerSlidingTabStrip
		tabs.setViewPager(pager);
	}

	private void getFragmentList() {
		// 创建fragment的工厂类
		fragmentList = new ArrayList<Fragment>();
		// The list's order sets the order of the pages, so this first fragment sits under the
		// first title.
		fragmentList
				.add(FragmentPeixun.newInstance("AIS-2004000100000001"));
		fragmentList.add(FragmentPeixun.newInstance("AIS-2004000200000001"));
	}
}
