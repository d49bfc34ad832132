/*
 * Fills a province list with one row per CityBean, showing the province name and, on the first row
 * of each letter group, a catalog header with that letter. The letter comes from
 * PinyinUtils.converterToFirstSpell, except for "重庆", which is fixed to "C". Each row compares its
 * letter with the previous row's letter, so headers appear once per group only if the list is
 * already sorted by that letter. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midalor.bean.CityBean;
import com.midalor.utils.PinyinUtils;
import com.midalor.yxgactivitys.R;

import java.util.List;

public class Province_ListAdapter extends BaseAdapter {
	private List<CityBean> cityNames;
	private Context context;
	
	public Province_ListAdapter(Context context, List<CityBean> cityNames){
		this.context=context;
		this.cityNames=cityNames;
	}
	@Override
	public int getCount() {
		// The list must be non-null, because its size is read directly.
		return cityNames.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, so rows read cityNames directly instead of going
		// through getItem.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	  @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		  View view=convertView;
		  ViewHolder holder;
		  if(view==null){
			  view = LayoutInflater.from(context).inflate(R.layout.province_list_item, null);
	            holder = new ViewHolder();
	            // The tag is set before the fields are filled, which works because the tag refers
	            // to the same holder object.
	            view.setTag(holder);
	            holder.tv_catalog = (TextView) view.findViewById(R.id.tv_catalog);
	            holder.cityName=(TextView) view.findViewById(R.id.cityName);
		  }else{
		  holder=(ViewHolder) convertView.getTag();
	        }
			 String currentStr;
		        // "重庆" always maps to "C", whatever the converter returns. For other names,
		        // substring(0, 1) needs a non-empty conversion result.
		        if (cityNames.get(position).getProvince().equals("重庆")) {
		        	currentStr = "C";
				} else {
					currentStr = PinyinUtils.converterToFirstSpell(
							cityNames.get(position).getProvince()).substring(0, 1);
				}
	            // For example, letters A, A, B show a header on row 0 and on row 2, and hide it on
	            // row 1.
	            if (position == 0) {
	                holder.tv_catalog.setVisibility(View.VISIBLE);
	                holder.tv_catalog.setText(currentStr);
	            } else {
	                String previewStr;
			        if (cityNames.get(position-1).getProvince().equals("重庆")) {
			        	previewStr = "C";
			        } else {
			        	previewStr = PinyinUtils.converterToFirstSpell(
			        			cityNames.get(position-1).getProvince()).substring(0, 1);
			        }
	                if (currentStr.equals(previewStr)) {
	                    // GONE is set explicitly because a recycled view may still show a header
	                    // from its earlier position.
	                    holder.tv_catalog.setVisibility(View.GONE);
	                } else {
	                    holder.tv_catalog.setVisibility(View.VISIBLE);
	                    holder.tv_catalog.setText(currentStr);
	                }
	            }
	            holder.cityName.setText(cityNames.get(position).getProvince());
	        return view;
	    }
	  
	
	 static class ViewHolder {
	        TextView tv_catalog;
	        TextView cityName;
	    }
	 
}
