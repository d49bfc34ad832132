/*
 * Binds KSXC_GarageAdxBean items to rows of garage_info_yhxm_layout that show a title, current and
 * original prices, a text, and a 1-based index drawn in a font loaded from the app assets. Rows
 * are reused through a ViewHolder in the view tag, so the font is created and applied only when a
 * row is first inflated. The booking button on each row starts Garage_Info_YuYue without extras,
 * so the screen it opens does not depend on which row was tapped.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midalor.bean.KSXC_GarageAdxBean;
import com.midalor.yxgactivitys.Garage_Info_YuYue;
import com.midalor.yxgactivitys.R;

import java.util.List;

/**
 * 修理厂优惠项目Adpter
 */
public class Garage_YH_Adapter extends ArrayAdapter<KSXC_GarageAdxBean> {

	/**
	 * Reassigned from getContext() on every getView call; the booking listener uses it to start
	 * the activity.
	 */
	private Activity activity;

	public Garage_YH_Adapter(Context context,
			List<KSXC_GarageAdxBean> garageAdxBeans) {
		// Resource id 0 is passed because getView always inflates its own layout.
		super(context, 0, garageAdxBeans);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();
		KSXC_GarageAdxBean ksxc_GarageAdxBean = getItem(position);
		ViewHolder viewHolder = null;

		if (rowView == null) {

			rowView = activity.getLayoutInflater().inflate(
					R.layout.garage_info_yhxm_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.yh_name = (TextView) rowView.findViewById(R.id.yh_name);
			viewHolder.yh_yj = (TextView) rowView.findViewById(R.id.yh_yj);
			viewHolder.yh_xj = (TextView) rowView.findViewById(R.id.yh_xj);
			viewHolder.yh_jj = (TextView) rowView.findViewById(R.id.yh_jj);
			viewHolder.yh_flage = (TextView) rowView.findViewById(R.id.yh_flage);// 设置特殊字体
			// The typeface is created only on inflation; a recycled row keeps the font already set
			// on yh_flage.
			Typeface typeFace = Typeface.createFromAsset(activity.getAssets(),
					"fonts/ERASLGHT.TTF");
			viewHolder.yh_flage.setTypeface(typeFace);

			viewHolder.yuyue_btn = (ImageButton) rowView
					.findViewById(R.id.yuyue_btn);// 预约按钮
			viewHolder.pinglun_btn = (ImageButton) rowView
					.findViewById(R.id.pinglun_btn);// 评论按钮

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		// Prices are shown as returned by the bean after a fixed label prefix, with no formatting
		// applied here.
		viewHolder.yh_name.setText(ksxc_GarageAdxBean.getTitle());
		viewHolder.yh_xj.setText("现价: "+ksxc_GarageAdxBean.getCurrPrice());
		viewHolder.yh_yj.setText("原价: "+ksxc_GarageAdxBean.getOriPrice());
		viewHolder.yh_jj.setText(ksxc_GarageAdxBean.getText());
		// Position is 0-based, so the first row shows "1" and the fifth shows "5".
		viewHolder.yh_flage.setText((position + 1) + "");

		// The listener is replaced on every bind, so recycled rows never accumulate extra
		// listeners.
		viewHolder.yuyue_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(activity,
						Garage_Info_YuYue.class);
				activity.startActivity(intent);
			}
		});

		viewHolder.pinglun_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		return rowView;
	}

	/**
	 * Holds the row's child views so rebinding skips findViewById and font loading.
	 */
	static class ViewHolder {
		TextView yh_name;
		TextView yh_yj;
		TextView yh_xj;
		TextView yh_jj;
		TextView yh_flage;
		ImageButton yuyue_btn;
		ImageButton pinglun_btn;
	}

}
