/*
 * Builds each friend row from a nickname and a round avatar, reusing recycled rows through a
 * holder kept in the tag; the avatar shows a placeholder first and is then downloaded from the
 * head URL when one is given.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midalor.bean.TencentBean;
import com.midalor.myview.CircleImageView;
import com.midalor.utils.ImageDownloader;
import com.midalor.yxgactivitys.R;

import java.util.List;

/**
 * 腾讯/新浪微博好友列表Adapter：头像和昵称
 * */
public class Tencent_ListViewAdapter extends ArrayAdapter<TencentBean> {
	private Activity activity;

	/** isSina：true 新浪，false 腾讯；两者的头像都是完整地址 */
	public Tencent_ListViewAdapter(Context context, List<TencentBean> list, boolean isSina) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// The inflater comes from this context, so the adapter must be built with an Activity.
		activity = (Activity) getContext();
		TencentBean tencentBean = getItem(position);
		ViewHolder viewHolder = null;

		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(
					R.layout.tencent_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_head = (CircleImageView) rowView
					.findViewById(R.id.img_head);
			viewHolder.txt_name = (TextView) rowView
					.findViewById(R.id.txt_name);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		viewHolder.txt_name.setText(tencentBean.getNick());

		// 加载头像
		String url = tencentBean.getHead();
		// The placeholder is set before any download starts, so a recycled row does not keep the
		// previous friend's picture; when the URL is empty the placeholder stays.
		viewHolder.img_head.setImageResource(R.drawable.zwtp);
		if (!url.equals("")) {
			new ImageDownloader().download(url,
					viewHolder.img_head, R.drawable.zwtp);
		}
		return rowView;
	}

	static class ViewHolder {
		TextView txt_name;
		CircleImageView img_head;
	}

}
