/*
 * Supplies adapter rows from the shared App.navis list, showing each entry's name and its icon
 * loaded through App.get().loadImg with the zhanwei drawable as both loading and error
 * placeholders. The constructor stores the App.navis reference itself, so a later reassignment of
 * App.navis is not seen by an existing adapter.
 */
package com.zaltefen.ydzf.henan.jysb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.NaviEntity;

import java.util.ArrayList;
import java.util.List;

public class NaviAdapter extends BaseAdapter{

	List<NaviEntity> navis = new ArrayList<NaviEntity>();
	
	private int[] navi_imgs;
	private String[] navi_titls;
	private LayoutInflater inflater;
	private Context c;
	
	public NaviAdapter(Context c){
		this.navis = App.navis;
		this.inflater=LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		// A null App.navis gives an empty adapter instead of a crash.
		return navis==null?0:navis.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call, and position indexes straight into navis, so it must
		// stay below getCount().
		View v=inflater.inflate(R.layout.view_item_navi, null);
		
		TextView navi_tv=(TextView) v.findViewById(R.id.navi_tv);
		ImageView navi_iv=(ImageView) v.findViewById(R.id.navi_iv);
		navi_tv.setText(navis.get(position).name);
		App.get().loadImg(navis.get(position).icon, navi_iv,R.drawable.zhanwei,R.drawable.zhanwei);
		return v;
	}

}
