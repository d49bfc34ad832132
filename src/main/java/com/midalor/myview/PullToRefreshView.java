/*
 * Stacks a header, the list from XML and a footer vertically; when the list is at its top or
 * bottom, a vertical drag scrolls this layout so that the header or footer slides in. Dragging
 * past the full header or footer height and then lifting starts a refresh: the header or footer
 * stays shown with a progress bar, the matching listener is called, and the caller ends the
 * refresh with one of the complete methods, which reset everything. No new pull can start while a
 * refresh is running.
 */
package com.midalor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midalor.yxgactivitys.R;

/**
 * 下拉刷新、上拉加载更多：头部、XML中的列表、尾部竖直排列，头尾平时藏在边界外
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * The pull direction; 0 means no pull is in progress.
	 */
	private static final int PULL_DOWN = 1, PULL_UP = 2;
	private View mHeaderView, mFooterView;
	private ImageView mHeaderImage, mFooterImage;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mFooterText, mHeaderUpdatedAt;
	/**
	 * mStartY is the point the current drag's scroll is measured from; it moves once a pull is
	 * detected.
	 */
	private int mHeaderHeight, mFooterHeight, mStartY, mTouchSlop;
	private int mPullState;
	/**
	 * mRelease means the drag has gone far enough that lifting would refresh; mRefreshing means a
	 * refresh is running and blocks new pulls.
	 */
	private boolean mRelease, mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// The header is measured before it is attached so its natural height is known for the
		// hiding margin.
		mHeaderHeight = measureHeight(mHeaderView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// The negative top margin hides the header above the layout; scrolling to a negative y
		// brings it into view.
		lp.topMargin = -mHeaderHeight;
		// It is added in the constructor, before the XML children are added, so it becomes child
		// 0.
		addView(mHeaderView, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This runs after the XML children have been added, so the footer ends up last, after the
		// list at child 1.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = measureHeight(mFooterView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight);
		lp.bottomMargin = -mFooterHeight;
		addView(mFooterView, lp);
	}

	private static int measureHeight(View v) {
		// Unspecified specs in both directions let the view report its natural height.
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	/** 判断是否开始拖动：列表在顶部向下拉，或在底部向上拉 */
	private boolean checkPull(MotionEvent e) {
		int y = (int) e.getY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = y;
			mPullState = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && mPullState == 0
				&& !mRefreshing && getChildCount() > 2) {
			// Child 1 is the list, between the header and the footer; the count check above makes
			// sure all three exist.
			View content = getChildAt(1);
			// canScrollVertically(-1) being false means the list is at its top, and
			// canScrollVertically(1) being false means it is at its bottom; the drag must also
			// exceed the touch slop.
			if (y - mStartY > mTouchSlop && !content.canScrollVertically(-1)) {
				mPullState = PULL_DOWN;
			} else if (mStartY - y > mTouchSlop && !content.canScrollVertically(1)) {
				mPullState = PULL_UP;
			}
			if (mPullState != 0) {
				// Restarting from here keeps the header from jumping in by the slop distance.
				mStartY = y;
				mRelease = false;
			}
		}
		return mPullState != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Returns true once a pull starts, which takes the rest of the gesture away from the list.
		return checkPull(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// When no pull is active and none starts, the event is still consumed so that later move
		// events keep arriving here.
		if (mPullState == 0 && !checkPull(e)) {
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The scroll is half the finger travel: dragging 300 px down gives -150, which is kept
			// at 0 or below and shows 150 px of header.
			int scroll = (mStartY - (int) e.getY()) / 2;
			scrollTo(0, mPullState == PULL_DOWN ? Math.min(scroll, 0) : Math.max(scroll, 0));
			// With a 120 px header, 150 crosses the threshold; the labels are updated only when
			// this state flips.
			boolean release = Math.abs(getScrollY()) >= (mPullState == PULL_DOWN ? mHeaderHeight : mFooterHeight);
			if (release != mRelease) {
				mRelease = release;
				if (mPullState == PULL_DOWN) {
					mHeaderImage.setImageResource(release ? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
					mHeaderText.setText(release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				} else {
					mFooterImage.setImageResource(release ? R.drawable.ic_pulltorefresh_arrow : R.drawable.ic_pulltorefresh_arrow_up);
					mFooterText.setText(release ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = mPullState;
			// The state is cleared first so the next gesture starts idle.
			mPullState = 0;
			// Only a real lift past the threshold refreshes; a cancel always springs back.
			if (mRelease && e.getAction() == MotionEvent.ACTION_UP) {
				startRefresh(state);
			} else {
				reset();
			}
			break;
		}
		return true;
	}

	private void startRefresh(int state) {
		// This is set before the listener runs, so checkPull refuses new pulls until reset.
		mRefreshing = true;
		if (state == PULL_DOWN) {
			// Holds the header fully in view while the listener works.
			scrollTo(0, -mHeaderHeight);
			mHeaderImage.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			if (mOnHeaderRefreshListener != null) {
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			}
		} else {
			scrollTo(0, mFooterHeight);
			mFooterImage.setVisibility(View.GONE);
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			if (mOnFooterRefreshListener != null) {
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
		}
	}

	/** 头尾都收回并恢复初始文字，没有刷新时调用也无妨 */
	private void reset() {
		// Clearing mRefreshing lets the next drag start a pull again.
		mRefreshing = false;
		mRelease = false;
		scrollTo(0, 0);
		mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	/**
	 * Both complete methods do the same full reset, whichever end was refreshing.
	 */
	public void onHeaderRefreshComplete() {
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	public void setLastUpdated(String lastUpdated) {
		mHeaderUpdatedAt.setText(lastUpdated);
		// Once set, the updated-at line stays visible.
		mHeaderUpdatedAt.setVisibility(View.VISIBLE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
