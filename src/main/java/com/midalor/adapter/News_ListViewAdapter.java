/*
 * Binds NewsBean items to news_listview_item rows showing the content and an avatar loaded through
 * ImageDownloader, with zwtp when the avatar URL is empty. When the static Fragment_news.type is
 * "ziji", tapping a row opens Activity_sendNews with extras read from that row's bean. Rows reuse
 * their child views through a ViewHolder stored in the tag.
 */
package com.midalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midalor.bean.NewsBean;
import com.midalor.myview.CircleImageView;
import com.midalor.utils.ImageDownloader;
import com.midalor.yxgactivitys.Activity_sendNews;
import com.midalor.yxgactivitys.Fragment_news;
import com.midalor.yxgactivitys.R;

import java.util.List;

public class News_ListViewAdapter extends ArrayAdapter<NewsBean> {

	private Activity activity;
	/**
	 * Shared across getView calls and overwritten by each bind.
	 */
	NewsBean newsBean;

	public News_ListViewAdapter(Context context, List<NewsBean> newsBeanList) {
		// Resource id 0 is passed because getView always inflates its own layout.
		super(context, 0, newsBeanList);

	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		activity = (Activity) getContext();
		newsBean = getItem(position);
		ViewHolder viewHolder = null;

		if (rowView == null) {

			rowView = activity.getLayoutInflater().inflate(
					R.layout.news_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.txt_content = (TextView) rowView
					.findViewById(R.id.txt_content);
			viewHolder.img_head = (CircleImageView) rowView
					.findViewById(R.id.img_head);
			viewHolder.txt_count = (TextView) rowView
					.findViewById(R.id.txt_count);

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		viewHolder.txt_content.setText(newsBean.getContent());

		// 加载头像
		final String url = newsBean.getAvatar();
		// An empty avatar URL sets the zwtp drawable directly; otherwise a new downloader receives
		// the URL and the same drawable.
		if (!url.equals("")) {
			ImageDownloader downloader = new ImageDownloader();
			downloader.download(url, viewHolder.img_head, R.drawable.zwtp);
		} else {
			viewHolder.img_head.setImageResource(R.drawable.zwtp);
		}
		// The static type field is read at bind time, and the listener is attached only when it
		// equals "ziji".
		if (Fragment_news.type.equals("ziji")) {
			// 绑定当前行的数据，避免点击时取到最后绑定的那一条
			final NewsBean rowBean = newsBean;
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							Activity_sendNews.class);
					intent.putExtra("haoyouUrl",
							rowBean.getAvatar());
					intent.putExtra("userId",
							rowBean.getSendUserId());
					intent.putExtra("userName",
							rowBean.getSendTime());
					activity.startActivity(intent);
				}
			});
		}

		return rowView;
	}

	static class ViewHolder {
		TextView txt_content, txt_count;
		CircleImageView img_head;
	}

}
