/*
 * Shows each car series as one list row holding only its name, reusing recycled rows through a
 * holder kept in the row's tag so the TextView is looked up once per row.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midalor.bean.BrandCarTypeItem_Item;
import com.midalor.yxgactivitys.R;

import java.util.List;

/**
 * 车系列表Adapter
 * */
public class CarType_Adapter extends ArrayAdapter<BrandCarTypeItem_Item> {
	private Activity activity;

	public CarType_Adapter(Context context, List<BrandCarTypeItem_Item> items) {
		super(context, 0, items);
	}

	public View getView(int position, View rowView, ViewGroup parent) {
		// The context is cast to Activity on every call, so the adapter must be built with an
		// Activity context.
		activity = (Activity) getContext();
		ViewHolder viewHolder = null;
		if (rowView == null) {
			viewHolder = new ViewHolder();
			rowView = activity.getLayoutInflater().inflate(R.layout.city_list_item, null);
			viewHolder.txtsubType = (TextView) rowView
					.findViewById(R.id.typeName);
			rowView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder that was attached when it was first
			// inflated.
			viewHolder = (ViewHolder) rowView.getTag();
		}

		viewHolder.txtsubType.setText(getItem(position).getName());
		return rowView;
	}

	static class ViewHolder {
		TextView txtsubType;
	}

}
