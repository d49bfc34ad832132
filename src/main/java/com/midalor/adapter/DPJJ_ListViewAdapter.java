package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midalor.yxgactivitys.R;

import java.util.List;

/**
 * 店铺简介列表Adapter
 * */
public class DPJJ_ListViewAdapter extends ArrayAdapter<String> {
	private String typeName;
	private Activity activity;
	public DPJJ_ListViewAdapter(Context context, List<String> typeStrs) {
		super(context, 0, typeStrs);
	}

	/**
	 * Shows one shop-intro string per row; the context must be an Activity or the cast fails.
	 */
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();
		ViewHolder viewHolder = null;
		// This field is overwritten on every bind and only holds the last row drawn.
		typeName = getItem(position);
		// first check to see if the view is null. if so, we have to inflate it.
		if (rowView == null) {
			viewHolder = new ViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.dpjj_list_item, null);
			viewHolder.txtsubType = (TextView) rowView
					.findViewById(R.id.typeName);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		viewHolder.txtsubType.setText(typeName);

		// finally return the View to the ListView we were working on, and
		// populate is with the list data.
		return rowView;
	}

	/**
	 * 设置视图
	 * */
	static class ViewHolder {
		TextView txtsubType;
	}

}
