/*
 * Renders a list of string maps as rows. Each row copies eight keyed values (consignee, telephone,
 * sort, num, leave, arrive, date, status) into the matching TextViews of item_sblist. The adapter
 * keeps the caller's list reference, so edits to that list show after the caller calls
 * notifyDataSetChanged.
 */
package com.zaltefen.ydzf.henan.jysb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;

import java.util.List;
import java.util.Map;

public class SBListAdapter extends BaseAdapter{

	LayoutInflater inflater;
	List<Map<String, String>> rs ;
	
	public SBListAdapter(Context c,List<Map<String, String>> rs){
		inflater=LayoutInflater.from(c);
		this.rs=rs;
	}
	
	@Override
	public int getCount() {
		// rs must be non-null, because a null list throws here.
		return rs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v=inflater.inflate(R.layout.item_sblist, null);
		// A key missing from the map yields null, which setText shows as empty text.
		Map<String,String> m=rs.get(position);
		((TextView)v.findViewById(R.id.tv_consignee)).setText(m.get("consignee"));
		((TextView)v.findViewById(R.id.tv_telephone)).setText(m.get("telephone"));
		((TextView)v.findViewById(R.id.tv_sort)).setText(m.get("sort"));
		((TextView)v.findViewById(R.id.tv_num)).setText(m.get("num"));
		((TextView)v.findViewById(R.id.tv_leavellocal)).setText(m.get("leave"));
		((TextView)v.findViewById(R.id.tv_arrivallocal)).setText(m.get("arrive"));
		((TextView)v.findViewById(R.id.tv_inspdatetime)).setText(m.get("date"));
		((TextView)v.findViewById(R.id.tv_status)).setText(m.get("status"));

		return v;
	}

}
