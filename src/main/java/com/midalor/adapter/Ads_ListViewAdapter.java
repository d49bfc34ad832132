/*
 * Builds each row of a nearby-offers list from AdsBean items. Each row's views are looked up once,
 * kept in a ViewHolder stored as the row's tag, and refilled on every getView with distance,
 * image, title, shop name, rating and prices. Clicking a row opens GarageInfo_Activity for that
 * item's garage id. The activity field is refreshed from the adapter's context on each getView,
 * and the click listener uses it to start the new screen.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midalor.bean.AdsBean;
import com.midalor.utils.ImageDownloader;
import com.midalor.yxgactivitys.GarageInfo_Activity;
import com.midalor.yxgactivitys.R;

import java.util.List;

/**
 * 附近商家列表Adapter
 * */
public class Ads_ListViewAdapter extends ArrayAdapter<AdsBean> {
	private Activity activity;

	public Ads_ListViewAdapter(Context context, List<AdsBean> adsListBeans) {
		super(context, 0, adsListBeans);
	}

	/**
	 * Only a null rowView is inflated, and recycled rows get their holder back from the tag. All
	 * fields are then rewritten, so nothing from the previously shown item stays visible.
	 */
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();
		ViewHolder viewHolder = null;
		final AdsBean adsBean = getItem(position);
		// first check to see if the view is null. if so, we have to inflate it.
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.ads_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.distance = (TextView) rowView.findViewById(R.id.adsdistance);
			viewHolder.adsName = (TextView) rowView.findViewById(R.id.adsname);
			viewHolder.shopName = (TextView) rowView.findViewById(R.id.dianpuname);
			viewHolder.shopLevel = (RatingBar) rowView.findViewById(R.id.adspingfen);
			viewHolder.yuanjia = (TextView) rowView.findViewById(R.id.adsyuannjia);
			viewHolder.xianjia = (TextView) rowView.findViewById(R.id.adsxianjia);
			viewHolder.adsImg = (ImageView) rowView.findViewById(R.id.adsImg);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		String dis=adsBean.getDistance();
		if(adsBean.getDistance()!=null){
			// The distance string is parsed and shown with one decimal, e.g. "2.345" becomes
			// "2.3km". A null distance hides the label.
			float f=Float.parseFloat(dis);
            viewHolder.distance.setText(String.format("%.1f", f) + "km");
			viewHolder.distance.setVisibility(View.VISIBLE);
		}else{
			viewHolder.distance.setVisibility(View.GONE);
		}	
		String url = adsBean.getImage();
		if (!url.equals("")) {
			// 没有图片后缀时补上.png
			if (!url.contains(".jpg") && !url.contains(".png")) {
				// An address containing neither ".jpg" nor ".png" gets ".png" added, e.g.
				// "img/logo1" becomes "img/logo1.png". An empty address shows the zwtp placeholder
				// and starts no download.
				url = url + ".png";
			}
			ImageDownloader iDownloader = new ImageDownloader();
			iDownloader
					.download(url, viewHolder.adsImg, R.drawable.zwtp);
		} else {
			viewHolder.adsImg.setImageResource(R.drawable.zwtp);
		}

		viewHolder.adsName.setText(adsBean.getTitle());
		viewHolder.shopName.setText(adsBean.getGarageName());
		float level=Float.parseFloat(adsBean.getGarageScore());
		// Scores under 1 are raised to 1, so a score of "0" still shows one star.
		if(level<1){
			level=1;
		}
		viewHolder.shopLevel.setRating(level);
		viewHolder.yuanjia.setText("原价" + adsBean.getOriPrice());
		viewHolder.xianjia.setText(adsBean.getCurrPrice());
		
		// A new listener is set on every bind because the row may be recycled. It captures this
		// call's adsBean, so the click opens the garage the row shows now.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentGarageInfo = new Intent(activity,
						GarageInfo_Activity.class);
					intentGarageInfo.putExtra("garageId", adsBean.getGarageId());
				activity.startActivity(intentGarageInfo);
				activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// finally return the View to the ListView we were working on, and
		// populate is with the list data.
		return rowView;
	}

	/**
	 * 设置视图
	 * */
	static class ViewHolder {
		ImageView adsImg;
		TextView distance;
		TextView adsName;
		TextView shopName;
		RatingBar shopLevel;
		TextView yuanjia;
		TextView xianjia;
	}

}
