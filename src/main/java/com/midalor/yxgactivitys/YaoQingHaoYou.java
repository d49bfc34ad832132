/*
 * Shows an invite-friends screen with a title bar and two share buttons, and this activity handles
 * clicks for all three views itself. Either share button opens Tencent_Sina_Activity with a
 * boolean extra, and the return button closes the screen.
 */
package com.midalor.yxgactivitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Because the activity is the listener for every view, one onClick switch routes all clicks by
 * view id.
 */
public class YaoQingHaoYou extends Activity implements View.OnClickListener{

	private Button btn_sina;
	private Button btn_tencent;
	
	private TextView titlebar_tv;
	private ImageButton titlebar_return;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yqhy_activity);
		
		// These lookups must come after setContentView, because findViewById only finds views in
		// the inflated layout.
		btn_sina = (Button)findViewById(R.id.btn_sina);
		btn_tencent = (Button)findViewById(R.id.btn_tencent);
		
		btn_sina.setOnClickListener(this);
		btn_tencent.setOnClickListener(this);
		
		titlebar_tv = (TextView)findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("邀请好友");
		
		titlebar_return = (ImageButton)findViewById(R.id.titlebar_return);
		titlebar_return.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// "flag" tells Tencent_Sina_Activity which service to use: true for Tencent, false for Sina
		switch (v.getId()) {
		case R.id.titlebar_return:
			
			// Closing this activity returns the user to the previous screen on the back stack.
			finish();
			break;

		case R.id.btn_tencent:

			Intent tencentIntent = new Intent(YaoQingHaoYou.this, Tencent_Sina_Activity.class);
			tencentIntent.putExtra("flag", true);
			startActivity(tencentIntent);
			break;
			
		case R.id.btn_sina:
			
			Intent sinaIntent = new Intent(YaoQingHaoYou.this, Tencent_Sina_Activity.class);
			sinaIntent.putExtra("flag", false);
			startActivity(sinaIntent);
			break;
		
		// Clicks from any other view id are ignored.
		default:
			break;
		}

	}
}
