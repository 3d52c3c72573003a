/*
 * Supplies DicInfo entries to an adapter view, one inflated dic_item row each, showing the id and
 * a line of id plus name. It also finds an entry's position by id. A null list counts as empty.
 */
package com.galnelia.ipeople.address.dic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.models.DicInfo;

import java.util.List;

public class AddressAdapter extends BaseAdapter{
	
	private Context context;		
	private List<DicInfo> list;

	public AddressAdapter(Context context, List<DicInfo> list) {		
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {		
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	/**
	 * Returns the index of the first entry whose id equals key, or 0 when none matches or the list
	 * is null or empty. With ids A, B, C, key B gives 1, while key Z ends the loop at 3, which is
	 * then reset to 0.
	 */
	public int getPosition(String key){
		int i=0;
		if(list!=null){
			int count = getCount();
			if(count>0){								
				for(i=0;i<count;i++){
					if(list.get(i).id.equals(key)){
						break;
					}
				}	
				if(i>=count){
					i=0;
				}
			}
		}		
		return i;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//返回的视图容器
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new row is inflated on every call; convertView is never reused.
		View view = inflater.inflate(R.layout.dic_item, null);
		if (null == view) 
			return view;
		TextView textViewDicKey = (TextView) view.findViewById(R.id.textViewDicKey);
		TextView textViewDicValue = (TextView) view.findViewById(R.id.textViewDicValue);		
		// Position -1 gives a row with both texts blank.
		if(position==-1){
			textViewDicKey.setText("");
			textViewDicValue.setText("");
		}else{
			textViewDicKey.setText(list.get(position).id);
			textViewDicValue.setText(list.get(position).id+" "+list.get(position).name);
		}
		return view;
	}	
}
