/*
 * Renders one row per WXBJ_InfoBean with an avatar, the sender name, the content and a send time
 * formatted by JsonUtils.zqDate. The avatar URL is loaded through ImageDownloader, with
 * R.drawable.zwtp as the placeholder. Tapping the avatar opens GRZX_Activity with type "taren" and
 * the sender's id and name when AppInstance's login flag is "yes". Otherwise it opens
 * User_Login_Activity.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.bean.AppInstance;
import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.JsonUtils;
import com.midalor.yxgactivitys.GRZX_Activity;
import com.midalor.yxgactivitys.R;
import com.midalor.yxgactivitys.User_Login_Activity;

import java.util.List;

public class RepairPricesDP_ListViewAdapter extends ArrayAdapter<WXBJ_InfoBean> {
	/**
	 * Reassigned from getContext() on every getView call, and read by the avatar click listener.
	 * The adapter's context must be an Activity, or the cast throws ClassCastException.
	 */
	private Activity activity;
	
	
	public RepairPricesDP_ListViewAdapter(Context context,List<WXBJ_InfoBean> rpListBeans){
		// Resource id 0 is passed because getView inflates wxbjdp_listview_item itself.
		super(context,0,rpListBeans);
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();
		// Declared final so the anonymous click listener captures this row's bean.
		final WXBJ_InfoBean rpBean=getItem(position);
		ViewHolder viewHolder;
		if(rowView==null){
			rowView=activity.getLayoutInflater().inflate(R.layout.wxbjdp_listview_item, null);
			viewHolder=new ViewHolder();
			viewHolder.imgHead=(ImageView) rowView.findViewById(R.id.imgHead);
			viewHolder.txtUName=(TextView) rowView.findViewById(R.id.txtUName);
			viewHolder.txtContent=(TextView) rowView.findViewById(R.id.txtContent);
			viewHolder.txtShiJian=(TextView) rowView.findViewById(R.id.txtShiJian);	
			rowView.setTag(viewHolder);
        }else{
        	viewHolder=(ViewHolder) rowView.getTag();
	        }
		//头像
		String url=rpBean.getAvatar();
		// getAvatar must be non-null. An empty string skips the download and shows the
		// placeholder. Each bind creates a new ImageDownloader.
		if(!url.equals("")){
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(url, viewHolder.imgHead, R.drawable.zwtp);
		}else{
			viewHolder.imgHead.setImageResource(R.drawable.zwtp);
		}
			viewHolder.txtUName.setText(rpBean.getSendUserName());
			viewHolder.txtContent.setText(rpBean.getContent());//评论内容
			viewHolder.txtShiJian.setText(JsonUtils.zqDate(rpBean.getSendTime()));
			
			// A new listener replaces the old one on every bind, so a recycled row's avatar opens
			// the user at its current position.
			viewHolder.imgHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (AppInstance.instance().getLoginflage().equals("yes")) {
						Intent intent = new Intent(activity, GRZX_Activity.class);
						intent.putExtra("type", "taren");
						intent.putExtra("userId", rpBean.getSendUserId());
						intent.putExtra("friendsname", rpBean.getSendUserName());
						activity.startActivity(intent);
					}else{
						Intent intent = new Intent(activity, User_Login_Activity.class);
						activity.startActivity(intent);
					}
					
				}
			});
		
		return rowView;
	}
	
	
static class ViewHolder {
		
		ImageView imgHead;//头像
		TextView txtUName;//名称
		TextView txtContent;//内容
		TextView txtShiJian;//发布时间
		 
	}

	
}
