/*
 * Spinner adapter for the orgs on the login screen; each row keeps the org id in textViewOrgId, which
 * the login screen reads from the selected row.
 */
package com.galnelia.ipeople.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.models.OrgInfo;

import java.util.List;

public class OrgAdapter extends BaseAdapter {

	private Context context;
	private List<OrgInfo> list;

	public OrgAdapter(Context context, List<OrgInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public OrgInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position of the org with the same id; 0 when none matches.
	 */
	public int getPosition(OrgInfo org) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).id.equals(org.id)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_org, null);
		TextView textViewOrgId = (TextView) view.findViewById(R.id.textViewOrgId);
		TextView textViewOrgName = (TextView) view.findViewById(R.id.textViewOrgName);
		textViewOrgId.setText(list.get(position).id);
		textViewOrgName.setText(list.get(position).name);
		return view;
	}
}
