/*
 * Spinner adapter for the users of the chosen org on the login screen.
 */
package com.galnelia.ipeople.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.models.UserInfo;

import java.util.List;

/**
 * Keeps the caller's list reference; getCount and getItem treat a null list as empty.
 */
public class UserAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> list;

	public UserAdapter(Context context, List<UserInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public UserInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, not the user's id.
		return position;
	}

	/**
	 * Position of the user with the same id; 0 when none matches.
	 */
	public int getPosition(UserInfo user) {
		// Linear search comparing ids with equals, where the first match wins. No match and an
		// empty list both return 0, the same as a match in the first row, so callers cannot tell
		// these cases apart.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).id.equals(user.id)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used; only the user's name is
		// written into it.
		View view = LayoutInflater.from(context).inflate(R.layout.item_user, null);
		TextView textViewUserName = (TextView) view.findViewById(R.id.textViewUserName);
		textViewUserName.setText(list.get(position).name);
		return view;
	}
}
