/*
 * Adapter that shows a list of DicInfo rows as "id name" entries and looks up a list position from
 * an id; a null list behaves as empty.
 */
package com.galnelia.ipeople.dic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.models.DicInfo;

import java.util.List;

public class DicAdapter extends BaseAdapter {

	private Context context;
	private List<DicInfo> list;

	public DicAdapter(Context context, List<DicInfo> list) {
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
	
	/**
	 * Selects the row with this id in a spinner that shows a DicAdapter. A spinner whose dictionary
	 * has not arrived has no adapter yet and is left as it is.
	 */
	public static void select(Spinner spinner, String dicKey) {
		if (spinner.getAdapter() != null)
			spinner.setSelection(((DicAdapter) spinner.getAdapter()).getPosition(dicKey));
	}

	/**
	 * Linear scan by id; an unmatched key or an empty list returns 0, so that result cannot be
	 * told apart from a match at the first position.
	 */
	public int getPosition(String dicKey){
		int intPositon=0;
		if(list!=null){
			int size=this.getCount();
			if(size>0){
				int i=0;
				for(i=0;i<size;i++){
					if(list.get(i).id.equals(dicKey)) {
						break;
					}
				}
				if(i>=size) intPositon=0; else intPositon=i;
				
			}
		}
		return intPositon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.dic_item,	null);
		if (view != null) {
			TextView textViewDicKey = (TextView) view.findViewById(R.id.textViewDicKey);
			TextView textViewDicValue = (TextView) view.findViewById(R.id.textViewDicValue);
			// Position -1 yields blank key and value text instead of indexing the list.
			if(position==-1){
				textViewDicKey.setText("");
				textViewDicValue.setText("");
			}else{
				textViewDicKey.setText(list.get(position).id);
				textViewDicValue.setText(list.get(position).id+" "+list.get(position).name);
			}
		}
		return view;
	}

}
