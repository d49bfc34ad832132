/*
 * Fills each row of a garage's repair-quote list from WXBJ_InfoBean items: avatar, sender name,
 * formatted send time, repair subject, price, review text and a worth mark. Views are looked up
 * once per inflated row, kept in a ViewHolder stored as the row's tag, and all of them are
 * rewritten on every call.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.JsonUtils;
import com.midalor.yxgactivitys.R;

import java.util.List;

//车库维修报价
public class GarageRepairPrices_Adapter extends ArrayAdapter<WXBJ_InfoBean> {

	private Activity activity;
	
	public GarageRepairPrices_Adapter(Context context, List<WXBJ_InfoBean> rpListBeans) {
		super(context, 0,rpListBeans);
	}

	/**
	 * Only a null rowView is inflated; reused rows get their holder back from the tag.
	 */
	public View getView(int position, View rowView, ViewGroup parent) {
		activity=(Activity) getContext();
		ViewHolder viewHolder = null;
		WXBJ_InfoBean rpBean = getItem(position);
		 // first check to see if the view is null. if so, we have to inflate it.
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.garage_repairprices_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.imgHead = (ImageView) rowView.findViewById(R.id.imgHead);
			
			viewHolder.rp_name = (TextView) rowView.findViewById(R.id.rp_name);
			viewHolder.rp_time = (TextView) rowView.findViewById(R.id.rp_time);
			viewHolder.rp_content = (TextView) rowView.findViewById(R.id.rp_content);
			viewHolder.rp_price = (TextView) rowView.findViewById(R.id.rp_price);
			viewHolder.imgZhiOrGui = (TextView) rowView.findViewById(R.id.imgZhiOrGui);
			viewHolder.rp_pingjia = (TextView) rowView.findViewById(R.id.rp_pingjia);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
	String url=	rpBean.getAvatar();
	// A non-empty avatar address is downloaded with zwtp as the placeholder. An empty one sets
	// zwtp directly, so a recycled row never keeps the previous sender's picture.
	if(!url.equals("")){
		ImageDownloader iDownloader=new ImageDownloader();
		iDownloader.download(url, viewHolder.imgHead, R.drawable.zwtp);
	}else{
		viewHolder.imgHead.setImageResource(R.drawable.zwtp);
	}
	// The raw send time is passed through JsonUtils.zqDate before it is shown.
	viewHolder.rp_time.setText(JsonUtils.zqDate(rpBean.getSendTime()));
	viewHolder.rp_name.setText(rpBean.getSendUserName());
	viewHolder.rp_content.setText(rpBean.getRepairSubject());
	viewHolder.rp_price.setText(rpBean.getRepairPrice());
	viewHolder.rp_pingjia.setText(rpBean.getContent());
	// RepairWorthStatus "0" shows 贵; any other value shows 值.
	if(rpBean.getRepairWorthStatus().equals("0")){
		viewHolder.imgZhiOrGui.setText("贵");
	}else{
			viewHolder.imgZhiOrGui.setText("值");
		}
		return rowView;	
	}
	
	/**
	 * 设置视图
	 * */
	static class ViewHolder {
		ImageView imgHead;
		TextView rp_name;
		TextView rp_time;
		TextView rp_content;
		TextView rp_price;
		//0:贵；其余:值
		TextView imgZhiOrGui;
		TextView rp_pingjia;
	}
}
