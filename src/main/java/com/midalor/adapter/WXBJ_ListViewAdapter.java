/*
 * Renders one row per WXBJ_InfoBean summarizing a repair entry: a car type image, the sender and
 * belong names, subject, hours, price, content, two reply counts and a 贵/值 label. The image path
 * is appended to MyUrl.com1 and loaded with the zwtp placeholder. The sender name goes through
 * Html.fromHtml, coloured #1fbba6, followed by "在" and the belong name, with &nbsp; entities for
 * spacing. Rows are recycled through a ViewHolder kept in the tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.bean.WXBJ_InfoBean;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.MyUrl;
import com.midalor.yxgactivitys.R;

import java.util.List;

public class WXBJ_ListViewAdapter extends ArrayAdapter<WXBJ_InfoBean> {
	private Activity activity;
	
	
	public WXBJ_ListViewAdapter(Context context,List<WXBJ_InfoBean> rpListBeans){
		super(context,0,rpListBeans);
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// The context must be an Activity, because its layout inflater creates new rows.
		activity = (Activity) getContext();
		WXBJ_InfoBean rpBean=getItem(position);
		ViewHolder viewHolder;
		if(rowView==null){
			rowView=activity.getLayoutInflater().inflate(R.layout.wxbj_listview_item, null);
			viewHolder=new ViewHolder();
			viewHolder.imgHead=(ImageView) rowView.findViewById(R.id.imgHead);
			viewHolder.imgZhiOrGui=(TextView) rowView.findViewById(R.id.imgZhiOrGui);
			viewHolder.txtUNameAndDpName=(TextView) rowView.findViewById(R.id.txtUNameAndDpName);
			viewHolder.txtWXXM=(TextView) rowView.findViewById(R.id.txtWXXM);
			viewHolder.txtWXSC=(TextView) rowView.findViewById(R.id.txtWXSC);
			viewHolder.txtWXFY=(TextView) rowView.findViewById(R.id.txtWXFY);
			viewHolder.txtWXPJZY=(TextView) rowView.findViewById(R.id.txtWXPJZY);
			viewHolder.txtZYPL=(TextView) rowView.findViewById(R.id.txtZYPL);
			viewHolder.txtCYPL=(TextView) rowView.findViewById(R.id.txtCYPL);
			rowView.setTag(viewHolder);
        }else{
        	viewHolder=(ViewHolder) rowView.getTag();
	        }
		String url=rpBean.getCarTypeImg();
		// getCarTypeImg must be non-null. An empty value shows the placeholder instead of
		// downloading MyUrl.com1 alone.
		if(!url.equals("")){
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(MyUrl.com1+url, viewHolder.imgHead, R.drawable.zwtp);
		}else{
			viewHolder.imgHead.setImageResource(R.drawable.zwtp);
		}
		//昵称和店名字在一起显示的字符串
			viewHolder.txtUNameAndDpName.setText(Html.fromHtml("<font color=#1fbba6>&nbsp;&nbsp;"+rpBean.getSendUserName()+"</font>在&nbsp;&nbsp;"+rpBean.getBelongName()));
			// Each value is concatenated after a leading space, so a null getter result displays
			// as the text "null".
			viewHolder.txtWXXM.setText(" "+rpBean.getRepairSubject());//维修项目
			viewHolder.txtWXSC.setText(" "+rpBean.getRepairHours());//维修时长
			viewHolder.txtWXFY.setText(" "+rpBean.getRepairPrice());//维修费用
			viewHolder.txtWXPJZY.setText(" "+rpBean.getContent());//维修评价掌柜
			// The counts go inside parentheses; for example, a professional reply count of 3 shows
			// "专业评论(3)".
			viewHolder.txtZYPL.setText("专业评论("+rpBean.getProReplyCount()+")");//专业评论
			viewHolder.txtCYPL.setText("车友评论("+rpBean.getNormalReplyCount()+")");//车友评论
			// Only "0" shows "贵". Any other status, including an empty one, shows "值", and a null
			// status throws NullPointerException.
			if (rpBean.getRepairWorthStatus().equals("0")) {
				viewHolder.imgZhiOrGui.setText("贵");
			}else{
				viewHolder.imgZhiOrGui.setText("值");
			}
			
	
		
		return rowView;
	}
	
	
static class ViewHolder {
		
		ImageView imgHead;//头像
		TextView txtUNameAndDpName;//昵称和店名字在一起显示的字符串
		/**
		 * Despite its name, this is bound as a TextView holding the 贵 or 值 label.
		 */
		TextView imgZhiOrGui;
		TextView txtWXXM;//维修项目
		TextView txtWXSC;//维修时长
		TextView txtWXFY;//维修费用
		TextView txtWXPJZY;//评价掌柜
		TextView txtZYPL;//专业评论
		TextView txtCYPL;//车友评论
		 
	}

	
}
