/*
 * Binds a list of GarageEventsInfo entries to rows of garageevents_item_layout and reuses each
 * inflated row through a ViewHolder kept in the row's tag. Each row shows a nickname or a fixed
 * fallback name, a date split into a day label and a year.month label, content cut to ten
 * characters, and an avatar loaded by the adapter's one ImageDownloader. Tapping the avatar opens
 * GRZX_Activity with type "taren" plus that entry's user id and nickname.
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

import com.midalor.bean.GarageEventsInfo;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.JsonUtils;
import com.midalor.yxgactivitys.GRZX_Activity;
import com.midalor.yxgactivitys.R;

import java.util.List;

/**
 * 修理厂动态Adpter
 */
public class Garage_Events_Adapter extends ArrayAdapter<GarageEventsInfo> {
	/**
	 * Reassigned from getContext() on every getView call; the avatar click listener reads it to
	 * start the profile activity.
	 */
	private Activity activity;
	/**
	 * One downloader instance serves every row this adapter binds.
	 */
	private ImageDownloader downloader = new ImageDownloader();

	public Garage_Events_Adapter(Context context,
			List<GarageEventsInfo> garageEventsInfos) {
		// Resource id 0 is passed because getView inflates its own layout and never falls back to
		// ArrayAdapter's default row view.
		super(context, 0, garageEventsInfos);

	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();
		final GarageEventsInfo garageEventsInfo = getItem(position);
		ViewHolder viewHolder = null;

		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(
					R.layout.garageevents_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.username = (TextView) rowView
					.findViewById(R.id.username);
			viewHolder.time = (TextView) rowView.findViewById(R.id.time);
			viewHolder.time_data = (TextView) rowView
					.findViewById(R.id.time_data);
			viewHolder.events = (TextView) rowView.findViewById(R.id.events);
			viewHolder.userhead = (ImageView) rowView
					.findViewById(R.id.userhead);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		
		// The nickname is compared with the literal text "null", not with a null reference, so
		// only that text switches to the fallback name.
		if (!garageEventsInfo.nickName.equals("null")) {
			viewHolder.username.setText(garageEventsInfo.nickName);
		}else {
			viewHolder.username.setText("游客");
		}
		
		// 动态日期
		String[] times = JsonUtils.zqDate(garageEventsInfo.updateTime).split(
				"-");
		// The zqDate result is split on "-" and read as year, month, day; a result "A-B-C" puts
		// "C" in the large label and "A.B" in the small one, and fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		viewHolder.time.setText(times[2]);
		viewHolder.time_data.setText(times[0] + "." + times[1]);
		// Text longer than ten characters is cut: 14 characters become the first 10 plus "...", 13
		// in all, while exactly 10 are shown unchanged.
		if (garageEventsInfo.content.length() > 10) {
			String content = garageEventsInfo.content.subSequence(0, 10) + "..."; 
			viewHolder.events.setText(content);
		} else {
			viewHolder.events.setText(garageEventsInfo.content);
		}

		// 设置头像
		final String url = garageEventsInfo.avatar;
		// An empty avatar URL sets the zwtp drawable directly; otherwise the URL and the same
		// drawable are handed to the downloader.
		if (!url.equals("")) {
			downloader.download(url, viewHolder.userhead, R.drawable.zwtp);
		} else {
			viewHolder.userhead.setImageResource(R.drawable.zwtp);
		}

		// The listener is replaced on every bind and captures the final garageEventsInfo, so a
		// recycled row opens the profile of the entry it currently shows.
		viewHolder.userhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent grzxIntent = new Intent(activity, GRZX_Activity.class);
				grzxIntent.putExtra("type", "taren");
				grzxIntent.putExtra("userId", garageEventsInfo.getUserId());
				grzxIntent.putExtra("friendsname", garageEventsInfo.getNickName());
				activity.startActivity(grzxIntent);
			}
		});

		return rowView;
	}

	/**
	 * Child views are looked up once when a row is inflated; later binds read them from here
	 * instead of calling findViewById.
	 */
	static class ViewHolder {
		TextView username;
		TextView time;
		TextView time_data;
		TextView events;
		ImageView userhead;
	}
}
