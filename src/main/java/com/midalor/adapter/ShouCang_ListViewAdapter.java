/*
 * Renders one row per KSXC_GarageInfoBean, showing garageName and the distance rounded to one
 * decimal with a "km" suffix. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midalor.bean.KSXC_GarageInfoBean;
import com.midalor.yxgactivitys.R;

import java.util.List;

public class ShouCang_ListViewAdapter extends ArrayAdapter<KSXC_GarageInfoBean> {
	private Activity activity;
	/**
	 * Holds only the bean of the most recently bound position, and is overwritten on each getView
	 * call.
	 */
	KSXC_GarageInfoBean garageInfoBean;
	
	public ShouCang_ListViewAdapter(Context context,List<KSXC_GarageInfoBean> garageInfoBeanList){
		super(context,0,garageInfoBeanList);
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();
		garageInfoBean=getItem(position);
		ViewHolder viewHolder;
		if(rowView==null){
			rowView=activity.getLayoutInflater().inflate(R.layout.shoucang_listview_item, null);
			viewHolder=new ViewHolder();
			viewHolder.txtDpName=(TextView) rowView.findViewById(R.id.txt_dpname);
			viewHolder.txt_juli=(TextView) rowView.findViewById(R.id.txt_juli);//距离
			rowView.setTag(viewHolder);
        }else{
        	viewHolder=(ViewHolder) rowView.getTag();
	        }
		
		viewHolder.txtDpName.setText(garageInfoBean.garageName);//店铺名称
		// The distance arrives as a string and is parsed to float; for example, "3.456" becomes
		// "3.5km". A null distance shows "0km". Text that is not a number throws
		// NumberFormatException. String.format uses the default locale, so the decimal separator
		// can differ.
		if (garageInfoBean.getDistance()!=null) {
		float juli = Float.parseFloat(garageInfoBean.getDistance());//距离
			viewHolder.txt_juli.setText(String.format("%.1f", juli)+ "km");
		}else{
			viewHolder.txt_juli.setText("0km");
		}
		
		return rowView;
	}
	
	
static class ViewHolder {
		

		TextView txtDpName;//店铺名称
		TextView txt_juli;//距离
		 
	}

	
}
