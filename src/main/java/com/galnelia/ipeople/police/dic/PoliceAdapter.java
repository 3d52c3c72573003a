/*
 * Adapter that shows a list of UserInfo in dic_item rows, with policeId as the key text and
 * "policeId name" as the value text. A null list behaves as empty. getPosition maps a policeId
 * back to its index.
 */
package com.galnelia.ipeople.police.dic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.models.UserInfo;

import java.util.List;

public class PoliceAdapter extends BaseAdapter {

	/** 本类的Context */
	private Context context;
	
	/** 字典数据 */
	private List<UserInfo> list;

	/**
	 * 构造方法
	 * @param context 本类的Context
	 * @param list 字典数据
	 */
	public PoliceAdapter(Context context, List<UserInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * 取key值为指定值的数据项
	 * @param key key值
	 * @return 符合条件的数据在list中的索引
	 */
	public int getPosition(final String key) {
		// Returns 0 both for a match at index 0 and when nothing matches. For example, a key
		// absent from 3 items runs the loop to 3, which is then reset to 0.
		int position = 0;

		if (list == null)
			return position;

		int count = getCount();
		if (count > 0) {
			for (position = 0; position < count; position++) {
				if (list.get(position).policeId.equals(key))
					break;
			}
			if (position >= count)
				position = 0;
		}

		return position;
	}
	
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.dic_item,
				null);

		if (view != null) {
			TextView textViewDicKey = (TextView) view
					.findViewById(R.id.textViewDicKey);

			TextView textViewDicValue = (TextView) view
					.findViewById(R.id.textViewDicValue);				

			// Position -1 renders a blank row, with both texts empty.
			if (position == -1) {
				textViewDicKey.setText("");
				textViewDicValue.setText("");				
			} else {
				textViewDicKey.setText(list.get(position).policeId);
				textViewDicValue.setText(list.get(position).policeId + " "+list.get(position).name);
			}
		}

		return view;
	}
}
