/*
 * Draws A to Z evenly down its height and, while touched, maps the finger's height to a letter,
 * highlighting that letter and telling the listener each time it changes; lifting or cancelling
 * clears the highlight.
 */
package com.midalor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母导航条，触摸时回调当前字母
 */
public class MySideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the highlighted letter, or -1 while the bar is not touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float single = (float) getHeight() / LETTERS.length;
		// The text fills 80% of a slot, capped at 14 sp.
		paint.setTextSize(Math.min(single * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			// Each baseline sits a fifth of a slot above the bottom of its slot.
			canvas.drawText(LETTERS[i], getWidth() / 2f, single * (i + 1) - single * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, height 520 and y 130 give 6.5, truncated to 6, which is G; the cast
		// truncates toward zero, so a touch just above the top still maps to A.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		default:
			choose = -1;
			invalidate();
			break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
