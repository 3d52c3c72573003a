/*
 * List rows for people and workers: the name, with the record id kept in a hidden textViewId that the
 * lists read back on tap and long-press.
 */
package com.galnelia.ipeople.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.models.PeopleBaseInfo;

import java.util.List;

public class PeopleAdapter extends BaseAdapter {

	private Context context;
	private List<PeopleBaseInfo> list;

	public PeopleAdapter(Context context, List<PeopleBaseInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_people, null);
		TextView textViewId = (TextView) view.findViewById(R.id.textViewId);
		TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
		textViewId.setText(list.get(position).id);
		textViewName.setText(list.get(position).name);
		return view;
	}
}
