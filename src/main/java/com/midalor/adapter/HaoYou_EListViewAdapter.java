/*
 * Drives an expandable list with three fixed groups whose children come from listData, where the
 * outer index matches the group position, so listData must hold at least three inner lists. Group
 * rows show a label from parents or parents1 chosen by flag, the child count, and an on or off
 * icon taken from the expanded state. Child rows show an avatar and nickname; when the static
 * Fragment_haoyou.type is "ziji", tapping the row opens GRZX_Activity for that user and tapping
 * the send icon opens Activity_sendNews with the avatar URL, user id and user name. Both view
 * holders live in fields and are reassigned inside every get*View call.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.bean.HaoYouBean;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.Logger;
import com.midalor.yxgactivitys.Activity_sendNews;
import com.midalor.yxgactivitys.Fragment_haoyou;
import com.midalor.yxgactivitys.GRZX_Activity;
import com.midalor.yxgactivitys.R;

import java.util.List;

public class HaoYou_EListViewAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;

	private Activity activity;
	/**
	 * The outer index is the group position and each inner list holds that group's children in
	 * display order.
	 */
	private List<List<HaoYouBean>> listData;// 孩子
	/**
	 * Picks the label array for group rows: true uses parents, false uses parents1.
	 */
	private boolean flag = true;
	// 父标题
	private String[] parents = { "我关注的", "关注我的", "相互关注" };
	/**
	 * Has the same length as parents, so any group position valid for one array is valid for the
	 * other.
	 */
	private String[] parents1 = { "关注的", "被关注", "相互关注" };
	/**
	 * Only meaningful within a single getGroupView or getChildView call, since each call
	 * overwrites it.
	 */
	ParentViewHolder parentViewHolder;
	ChildViewHolder childViewHolder;

	public HaoYou_EListViewAdapter(Activity activity,
			List<List<HaoYouBean>> listData, boolean flag) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.listData = listData;
		this.flag = flag;
		Logger.e("adpter", "adpter");
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Always returns the label from parents whatever flag is; getGroupView makes its own
		// choice between the two arrays.
		return parents[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// The group count is fixed at three by the parents array and does not follow listData's
		// size.
		return parents.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which hasStableIds reports as stable.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		if (convertView == null) {
			parentViewHolder = new ParentViewHolder();
			convertView = inflater
					.inflate(R.layout.haoyou_parent_item, null);
			parentViewHolder.txt_parent_count = (TextView) convertView
					.findViewById(R.id.txt_parent_count);
			parentViewHolder.txt_parent_name = (TextView) convertView
					.findViewById(R.id.txt_parent_name);
			parentViewHolder.img_off_on = (ImageView) convertView
					.findViewById(R.id.img_off_on);
			convertView.setTag(parentViewHolder);
		} else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}

		if (flag) {
			parentViewHolder.txt_parent_name.setText(parents[groupPosition]);
		} else {
			parentViewHolder.txt_parent_name.setText(parents1[groupPosition]);
		}
		// The count is the size of the matching inner list, so a group holding 4 users shows "4".
		parentViewHolder.txt_parent_count.setText(getChildrenCount(
				groupPosition) + "");

		// The icon is recomputed on every bind, so a recycled header never keeps the previous
		// group's expanded state.
		if (isExpanded) {
			parentViewHolder.img_off_on.setImageResource(R.drawable.hy_on);
		} else {
			parentViewHolder.img_off_on.setImageResource(R.drawable.hy_off);
		}
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their own group, so children of different groups can
		// share an id.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.haoyou_child_item, null);
			childViewHolder.img_hy_head = (ImageView) convertView
					.findViewById(R.id.img_hy_head);
			childViewHolder.txt_haoyou_name = (TextView) convertView
					.findViewById(R.id.txt_haoyou_name);
			childViewHolder.img_send = (ImageView) convertView
					.findViewById(R.id.img_send);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		final HaoYouBean haoyouBean = (HaoYouBean) getChild(groupPosition,
				childPosition);
		final String url = haoyouBean.getAvatar();
		// An empty avatar URL sets the zwtp drawable directly; otherwise a new downloader receives
		// the URL and the same drawable.
		if (!url.equals("")) {
			ImageDownloader downloader = new ImageDownloader();
			downloader.download(url, childViewHolder.img_hy_head,
					R.drawable.zwtp);
		} else {
			childViewHolder.img_hy_head.setImageResource(R.drawable.zwtp);
		}
		childViewHolder.txt_haoyou_name.setText(haoyouBean.getNickname());
		// The static type field is read at bind time, and the two listeners are attached only when
		// it equals "ziji".
		if (Fragment_haoyou.type.equals("ziji")) {// 判断是否是好友自己

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 这里是跳向个人中心界面
					Intent grzxIntent = new Intent(activity,
							GRZX_Activity.class);
					grzxIntent.putExtra("userId", haoyouBean.getUserId());
					grzxIntent.putExtra("type", "taren");
					grzxIntent.putExtra("friendsname", haoyouBean.getUserName());
					activity.startActivity(grzxIntent);

				}
			});
			childViewHolder.img_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							Activity_sendNews.class);
					// Passes the same avatar URL that was loaded into this row.
					intent.putExtra("haoyouUrl", url);
					intent.putExtra("userId", haoyouBean.getUserId());
					intent.putExtra("userName", haoyouBean.getUserName());
					activity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException when listData has fewer inner lists than the three
		// groups.
		return listData.get(groupPosition).size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ParentViewHolder {
		TextView txt_parent_count, txt_parent_name;
		ImageView img_off_on;
	}

	static class ChildViewHolder {
		ImageView img_hy_head;
		TextView txt_haoyou_name;
		ImageView img_send;

	}

}
