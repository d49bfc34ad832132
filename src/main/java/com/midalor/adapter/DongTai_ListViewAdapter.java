package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midalor.bean.DongTaiBean;
import com.midalor.utils.JsonUtils;
import com.midalor.yxgactivitys.R;

import java.util.List;

/**
 * 动态列表Adapter
 * */
public class DongTai_ListViewAdapter extends ArrayAdapter<DongTaiBean> {

	private Activity activity;
	DongTaiBean dongTaiBean;
	
	public DongTai_ListViewAdapter(Context context, List<DongTaiBean> dongTaiBeanList) {
		super(context, 0,dongTaiBeanList);
	}

	public View getView(int position, View rowView, ViewGroup parent) {
		// The context must be an Activity or the cast fails.
		activity=(Activity) getContext();
		ViewHolder viewHolder = null;
		// This field is overwritten on every bind and only holds the last row drawn.
		dongTaiBean = getItem(position);
		 // first check to see if the view is null. if so, we have to inflate it.
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.dongtai_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.txtUNameAndDpName = (TextView) rowView.findViewById(R.id.txt_content);
			viewHolder.txt_day = (TextView) rowView.findViewById(R.id.txt_day);
			viewHolder.txt_year_month=(TextView)rowView.findViewById(R.id.txt_year_month);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		viewHolder.txtUNameAndDpName.setText(dongTaiBean.getContent());
		// zqDate must yield at least three "-"-separated parts; a yyyy-MM-dd value puts dd in
		// txt_day and yyyy.MM in txt_year_month.
		String [] times =JsonUtils.zqDate(dongTaiBean.getUpdateTime()).split("-");
		viewHolder.txt_day.setText(times[2]);
		viewHolder.txt_year_month.setText(times[0]+"."+times[1]);
		
		// finally return the View to the ListView we were working on, and populate is with the list data. 
		return rowView;	
	}
	/**
	 * 设置视图
	 * */
	static class ViewHolder {
		TextView txtUNameAndDpName;
		TextView txt_day;
		TextView txt_year_month;
	}
}
