/*
 * Binds KSXC_GarageInfoBean items to rows of ksxc_listview_item showing name, description,
 * address, a star rating, a marker when the garage has ad entries, and the distance in kilometres.
 * Score and distance arrive as strings and go through Float.parseFloat on every bind, so each must
 * hold a parseable number or NumberFormatException is thrown. Rows reuse their child views through
 * a ViewHolder kept in the tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midalor.bean.KSXC_GarageInfoBean;
import com.midalor.utils.ImageDownloader;
import com.midalor.yxgactivitys.R;

import java.util.List;

public class KSXC_ListViewAdapter extends ArrayAdapter<KSXC_GarageInfoBean> {

	private Activity activity;
	private ImageDownloader downloader = new ImageDownloader();
	public KSXC_ListViewAdapter(Context context,
			List<KSXC_GarageInfoBean> garageInfoBeans) {
		// Resource id 0 is passed because getView always inflates its own layout.
		super(context, 0, garageInfoBeans);

	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();
		KSXC_GarageInfoBean ksxc_GarageInfoBean = getItem(position);
		ViewHolder viewHolder = null;

		if (rowView == null) {

			rowView = activity.getLayoutInflater().inflate(
					R.layout.ksxc_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.ksxc_name = (TextView) rowView
					.findViewById(R.id.garage_name);
			viewHolder.ksxc_info = (TextView) rowView
					.findViewById(R.id.garage_info);
			viewHolder.ksxc_address = (TextView) rowView
					.findViewById(R.id.garage_address);
			viewHolder.ksxc_dis = (TextView) rowView
					.findViewById(R.id.garage_dis);
			viewHolder.img_falge = (ImageView) rowView
					.findViewById(R.id.ksxc_img);
			viewHolder.img_hui = (ImageView) rowView
					.findViewById(R.id.ksxc_hui);
			// 增加星级控件
			viewHolder.shopLevel = (RatingBar) rowView
					.findViewById(R.id.ksxc_star);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// 设置是否为优惠车辆
		if (!ksxc_GarageInfoBean.getAdList().toString().equals("[]")) {
			// With a standard List an empty ad list prints as "[]" and hides the marker; INVISIBLE
			// keeps its space, so row layouts stay aligned.
			viewHolder.img_hui.setVisibility(View.VISIBLE);
		} else {
			viewHolder.img_hui.setVisibility(View.INVISIBLE);
		}

		// 星级设置
		float level = Float.parseFloat(ksxc_GarageInfoBean
				.getScore());
		// Scores below 1, including 0 and negatives, are raised to 1 so at least one star shows; a
		// score of "3.5" stays 3.5.
		if (level < 1) {
			level = 1;
		}
		viewHolder.shopLevel.setRating(level);

		viewHolder.ksxc_name.setText(ksxc_GarageInfoBean.getGarageName());
		viewHolder.ksxc_info.setText(ksxc_GarageInfoBean
				.getDescription());
		viewHolder.ksxc_address.setText(ksxc_GarageInfoBean.getAddress());

		// 距离多少公里的设置
		float f = Float.parseFloat(ksxc_GarageInfoBean
				.getDistance());
		// Formats to one decimal with the default locale: "2.346" gives "2.3Km", and a locale with
		// a decimal comma gives "2,3Km".
		viewHolder.ksxc_dis.setText(String.format("%.1f", f) + "Km");

		return rowView;
	}

	/**
	 * Child views are looked up once on inflation and read from here on later binds.
	 */
	static class ViewHolder {
		TextView ksxc_name;
		TextView ksxc_info;
		TextView ksxc_address;
		TextView ksxc_dis;
		ImageView img_falge;
		ImageView img_hui;
		RatingBar shopLevel;
	}

}
