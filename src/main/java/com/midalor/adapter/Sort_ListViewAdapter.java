/*
 * Shows a list of plain strings, one per row in the typeName TextView of sort_item, recycling rows
 * through a ViewHolder tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midalor.yxgactivitys.R;

import java.util.List;

public class Sort_ListViewAdapter extends ArrayAdapter<String> {
	private Activity activity;
	
	/**
	 * Holds the string of the position being bound, and is overwritten on each getView call.
	 */
	private String subType;
	
	
	public Sort_ListViewAdapter(Context context,List<String> Strs){
		super(context,0,Strs);
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// The context must be an Activity, because its layout inflater builds new rows.
		activity = (Activity) getContext();

		subType=getItem(position);

		
		ViewHolder viewHolder;

		if(rowView==null){
			viewHolder=new ViewHolder();
			rowView=activity.getLayoutInflater().inflate(R.layout.sort_item, null);
			viewHolder.txtsubType=(TextView) rowView.findViewById(R.id.typeName);
			rowView.setTag(viewHolder);
        }else{
        	viewHolder=(ViewHolder) rowView.getTag();
	        }
		
			viewHolder.txtsubType.setText(subType);
		
		
		return rowView;
	}
	
	
static class ViewHolder {
		TextView txtsubType;
		 
	}

	
}
