/*
 * A Gallery that widens itself to the left after each layout so that its first child sits flush
 * left, and that lets callers listen for taps by position alone.
 */
package com.midalor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * 第一张图靠左的Gallery：Gallery总把选中项居中，
 * 所以用负的左边距把它向左加宽，使中心落在第一张图的中心
 */
public class AlignLeftGallery extends Gallery {

	public AlignLeftGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getChildCount() > 0 && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
			// 中心 = 左边距 + 宽度/2 应等于一张图宽度的一半
			final int margin = getChildAt(0).getWidth() - getWidth() - lp.leftMargin;
			// Once the margin matches, nothing more is posted, so the repeated relayout stops.
			if (margin != lp.leftMargin) {
				// 布局过程中不能直接重新布局，放到之后执行
				post(new Runnable() {
					@Override
					public void run() {
						lp.leftMargin = margin;
						setLayoutParams(lp);
					}
				});
			}
		}
	}

	public void setOnItemClickListener(final IOnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position is passed on; the view and the id are dropped.
				listener.onItemClick(position);
			}
		});
	}

	public interface IOnItemClickListener {
		void onItemClick(int position);
	}
}
