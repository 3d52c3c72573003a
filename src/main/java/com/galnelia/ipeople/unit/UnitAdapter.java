/*
 * Supplies list rows for units, each showing the unit name, the legal representative and the
 * address. The unit id is kept in a TextView inside the row.
 */
package com.galnelia.ipeople.unit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnelia.ipeople.R;
import com.galnelia.ipeople.models.UnitInfo;

import java.util.List;

public class UnitAdapter extends BaseAdapter {
	
	private Context  context  = null;
	private List<UnitInfo> list = null;
	
	
	public UnitAdapter(Context context, List<UnitInfo> list) {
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
		// Returns the position, not the unit id; the id is held in the row's textViewId.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is never reused. With a null parent,
		// the layout params on the XML root are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.unit_list_item, null);

		if ( view != null ) {
			
			TextView textViewUnitName  = (TextView)view.findViewById(R.id.textViewUnitName);
			TextView textViewLegalName = (TextView)view.findViewById(R.id.textViewLegalName);
			TextView textViewNowAddr   = (TextView)view.findViewById(R.id.textViewNowAddr);
			
			// 此控件用于存储公司ID的值
			TextView textViewId = (TextView)view.findViewById(R.id.textViewId);
			textViewId.setText(list.get(position).id);
			
			textViewUnitName.setText( list.get(position).unitName );
			// When legalStatus is "1", the row shows firstName.surname, so firstName "A" and
			// surname "B" give "法人:A.B"; any other value shows legalName instead.
			if ( list.get(position).legalStatus.equals("1") ) {
				textViewLegalName.setText("法人:" + list.get(position).firstName + "." + list.get(position).surname);
			} else {
				textViewLegalName.setText("法人:" + list.get(position).legalName);
			}
			textViewNowAddr.setText( list.get(position).unitAddr );
		}
		
		
		return view;
	}
	

}
