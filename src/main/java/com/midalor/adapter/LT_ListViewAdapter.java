/*
 * Shows a chat conversation in which each LT_listviewBean becomes one liaotian_lv_item row, and
 * isA() picks the friend side (layoutA) or the own side (layoutB) while the other side is hidden.
 * The friend's and own avatar URLs are fixed at construction and applied to every message on their
 * side. A new row is inflated on every call, ignoring convertView, and one ViewHolder instance
 * held in a field is refilled each time instead of being stored in the row tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.bean.LT_listviewBean;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.Logger;
import com.midalor.yxgactivitys.R;

import java.util.List;

public class LT_ListViewAdapter extends BaseAdapter {

	private Activity context;
	private List<LT_listviewBean> listModel;
	private ViewHolder holder;
	/**
	 * Avatar URL used for every friend message; null or empty skips the download.
	 */
	private String haoyouUrl;
	/**
	 * Avatar URL used for every own message, under the same null or empty rule.
	 */
	private String zijiUrl;

	public LT_ListViewAdapter(Activity context,
			List<LT_listviewBean> listModel, String haoyouUrl, String zijiUrl) {
		this.context = context;
		this.listModel = listModel;
		this.haoyouUrl = haoyouUrl;
		this.zijiUrl = zijiUrl;
		holder = new ViewHolder();
	}

	@Override
	public int getCount() {
		return listModel.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through getItem or getItemId; getView indexes listModel by
		// position directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating fresh gives every row both layouts visible at the start, so a side hidden for
		// one message never carries over to another.
		convertView = context.getLayoutInflater().inflate(
				R.layout.liaotian_lv_item, null);
		holder.layoutA = (RelativeLayout) convertView
				.findViewById(R.id.layoutA);
		holder.layoutB = (RelativeLayout) convertView
				.findViewById(R.id.layoutB);
		holder.messageA = (TextView) convertView
				.findViewById(R.id.liaotian_lv_tv1);
		holder.messageB = (TextView) convertView
				.findViewById(R.id.liaotian_lv_tv2);
		holder.haoyou_head = (ImageView) convertView
				.findViewById(R.id.haoyou_head);
		holder.ziji_head = (ImageView) convertView.findViewById(R.id.ziji_head);
		if (listModel.get(position).isA()) {// 好友的消息
			holder.layoutB.setVisibility(View.GONE);
			holder.messageA.setText(listModel.get(position).getMessage());
			Logger.e("好友adapter图", haoyouUrl);
			// The empty check uses "".equals, which returns false for null, and the null check
			// then also skips the download.
			if (!"".equals(haoyouUrl) && haoyouUrl != null)
				new ImageDownloader().download(haoyouUrl, holder.haoyou_head,
						R.drawable.zwtp);
		} else {// 自己的消息

			holder.layoutA.setVisibility(View.GONE);
			holder.messageB.setText(listModel.get(position).getMessage());
			if (!"".equals(zijiUrl) && zijiUrl != null)
				new ImageDownloader().download(zijiUrl, holder.ziji_head,
						R.drawable.zwtp);
		}
		return convertView;
	}

	/**
	 * Non-static inner class whose single instance is shared by all rows and holds references only
	 * during one getView call.
	 */
	class ViewHolder {
		ImageView haoyou_head, ziji_head;
		RelativeLayout layoutA, layoutB;
		TextView messageA, messageB;
	}

}
