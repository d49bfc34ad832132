/*
 * Binds WXBJ_InfoBean items to pinglun_listview_item rows showing the belong name, the content,
 * and a send time reformatted by JsonUtils.zqDate into a day label and a year.month label. Rows
 * reuse their child views through a ViewHolder stored in the view tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.utils.JsonUtils;
import com.midalor.yxgactivitys.R;

import java.util.List;

public class PingLun_ListViewAdapter extends ArrayAdapter<WXBJ_InfoBean>{
	private Activity activity;
	/**
	 * The current item, overwritten on each getView call and read only within that call.
	 */
	WXBJ_InfoBean pingLunBean;
	
	public PingLun_ListViewAdapter(Context context,List<WXBJ_InfoBean> pingLunBeanList) {
		// Resource id 0 is passed because getView always inflates its own layout.
		super(context, 0,pingLunBeanList);
	
	}


	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity)getContext();
		pingLunBean = getItem(position);
		ViewHolder viewHolder = null;
		if(rowView==null){
			rowView = activity.getLayoutInflater().inflate(R.layout.pinglun_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txtDpName = (TextView) rowView.findViewById(R.id.txt_dpName);
			viewHolder.txt_content = (TextView) rowView.findViewById(R.id.txt_content);
			viewHolder.txt_day = (TextView)rowView.findViewById(R.id.txt_day);
			viewHolder.txt_year_month = (TextView)rowView.findViewById(R.id.txt_year_month);
			rowView.setTag(viewHolder);
		}else{
			viewHolder  = (ViewHolder)rowView.getTag();
		}
		viewHolder.txtDpName.setText(pingLunBean.getBelongName());
		// Split on "-" and read as year, month, day, so "A-B-C" shows "C" and "A.B"; fewer than
		// three parts throws ArrayIndexOutOfBoundsException.
		String[] times = JsonUtils.zqDate(pingLunBean.getSendTime()).split("-");
		viewHolder.txt_day.setText(times[2]);
		viewHolder.txt_year_month.setText(times[0]+"."+times[1]);
		viewHolder.txt_content.setText(pingLunBean.getContent());
		return rowView;
	}

	static class ViewHolder{
		TextView txtDpName,txt_content,txt_day,txt_year_month;
	}
}
