/*
 * Error-report screen that only inflates its layout and attaches one click listener to the return
 * and send buttons. A tap on return finishes the activity.
 */
package com.midalor.yxgactivitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 *报错的相关类
 * @ClassName BaoCuo_Activity
 */
public class BaoCuo_Activity extends BaseActivity implements View.OnClickListener{
	private ImageButton titlebar_return,titlebar_send;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baocuo);
		init();
	}
	/**初始化相关*/
	private void init() {
		findViewById();
		setOnListener();
	}
	/**初始化相关控件*/
	private void findViewById() {
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
		titlebar_send = (ImageButton) findViewById(R.id.titlebar_send);
	}
	/**设置监听器*/
	private void setOnListener() {
		titlebar_return.setOnClickListener(this);
		titlebar_send.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;

		// A tap on titlebar_send lands here and does nothing.
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
