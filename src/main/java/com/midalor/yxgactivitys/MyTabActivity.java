/*
 * Hosts four tabs, each an activity started from its own Intent, with a radio-button bar that
 * switches tabs through on_Click. The caller's "type" extra picks the opening tab and checks its
 * radio button, and the same extra is forwarded to the first tab's activity. Login state and the
 * chosen brand in the AppInstance singleton decide whether a tab opens directly or the login
 * screen or car-type picker comes first. onActivityResult switches to the tab once that screen
 * reports success, and the bottom bar is published through a static field.
 */
package com.midalor.yxgactivitys;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.midalor.bean.AppInstance;
import com.midalor.bean.UserInfo;
import com.midalor.utils.MyUrl;

public class MyTabActivity extends TabActivity {

	TabHost tabHost;
	private RadioButton radio_ksxc, radio_ppcx, radio_scdp, radio_wxbj,
			radio_grzx;
	/**
	 * Static, so it holds the bottom bar of the most recently created instance until that
	 * instance is destroyed.
	 */
	public static RelativeLayout layout_bottom;
	private Intent intent;

	/**
	 * Request codes for the login screen and the car-type picker; onActivityResult matches them to
	 * choose which tab to show.
	 */
	public static int scdp_code = 10;
	public static int ppcx_code = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tab_main);
		initView();
	}

	private void initView() {
		findView();
		intent = getIntent();
		// A missing or unknown type still adds all four tabs, but it selects none by tag and
		// checks no radio button.
		String type = intent.getStringExtra("type");
		tabHost = getTabHost();
		Intent ksxcIntent = new Intent(this, KSXC_Activity.class);

		ksxcIntent.putExtra("type", type);
		ksxcIntent.putExtra("name", "ksxc");
		tabHost.addTab(tabHost.newTabSpec("ksxc").setIndicator("ksxc")
				.setContent(ksxcIntent));
		Intent carMatIntent = new Intent(this, CarType_Matching_Activity.class);
		tabHost.addTab(tabHost.newTabSpec("ppcx").setIndicator("ppcx")
				.setContent(carMatIntent));
		Intent scdpIntent = new Intent(this, SCDP_Activity.class);
		tabHost.addTab(tabHost.newTabSpec("scdp").setIndicator("scdp")
				.setContent(scdpIntent));
		Intent wxbjIntent = new Intent(this, WXBJ_Activity.class);
		wxbjIntent.putExtra("flag", true);
		tabHost.addTab(tabHost.newTabSpec("wxbj").setIndicator("wxbj")
				.setContent(wxbjIntent));

		if ("ksxc".equals(type)) {
			tabHost.setCurrentTabByTag("ksxc");
			radio_ksxc.setChecked(true);
		} else if ("ppcx".equals(type)) {
			tabHost.setCurrentTabByTag("ppcx");
			radio_ppcx.setChecked(true);
		} else if ("scdp".equals(type)) {
			tabHost.setCurrentTabByTag("scdp");
			radio_scdp.setChecked(true);
		} else if ("wxbj".equals(type)) {
			tabHost.setCurrentTabByTag("wxbj");
			radio_wxbj.setChecked(true);

		}

	}

	private void findView() {
		radio_ksxc = (RadioButton) findViewById(R.id.radio_ksxc);
		radio_ppcx = (RadioButton) findViewById(R.id.radio_ppcx);
		radio_scdp = (RadioButton) findViewById(R.id.radio_scdp);
		radio_wxbj = (RadioButton) findViewById(R.id.radio_wxbj);
		radio_grzx = (RadioButton) findViewById(R.id.radio_grzx);

		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still points to this instance's bar, so a newer instance's
		// bar stays reachable when an older one is destroyed.
		if (layout_bottom == findViewById(R.id.layout_bottom)) {
			layout_bottom = null;
		}
	}

	/**
	 * The personal-centre button is the only one that opens a separate activity instead of a tab;
	 * it needs a login and passes the stored user id.
	 */
	public void on_Click(View v) {
		switch (v.getId()) {
		case R.id.radio_ksxc:
			tabHost.setCurrentTabByTag("ksxc");
			break;
		case R.id.radio_ppcx:
			if (AppInstance.instance().getLoginflage().equals("no")) {
				if (AppInstance.instance().getCarTypePP().equals("")) {
					Intent intentChois = new Intent(MyTabActivity.this,
							ChoisCarType_Activity.class);
					intentChois.putExtra("flage", "pp");
					startActivityForResult(intentChois, ppcx_code);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {
					// With a brand already chosen but no login, this starts a new MyTabActivity on
					// the brand tab rather than switching tabs in the current one.
					Intent cartyptIntent = new Intent(MyTabActivity.this,
							MyTabActivity.class);
					cartyptIntent.putExtra("type", "ppcx");
					startActivity(cartyptIntent);
				}

			} else {
				tabHost.setCurrentTabByTag("ppcx");
			}

			break;
		case R.id.radio_scdp:
			if (AppInstance.instance().getLoginflage().equals("yes")) {
				tabHost.setCurrentTabByTag("scdp");
			} else {
				Intent loginIntent = new Intent(MyTabActivity.this,
						User_Login_Activity.class);
				loginIntent.putExtra("flag", false);
				startActivityForResult(loginIntent, scdp_code);
			}
			break;
		case R.id.radio_wxbj:
			tabHost.setCurrentTabByTag("wxbj");
			break;
		case R.id.radio_grzx:
			if (AppInstance.instance().getLoginflage().equals("yes")) {
				UserInfo userInfo = AppInstance.instance().getUserInfo();
				Intent grzxIntent = new Intent(MyTabActivity.this,
						GRZX_Activity.class);
				grzxIntent.putExtra("type", "ziji");
				grzxIntent.putExtra("userId", userInfo.getUserId());
				startActivity(grzxIntent);
			} else {
				Intent loginIntent = new Intent(MyTabActivity.this,
						User_Login_Activity.class);
				loginIntent.putExtra("flag", true);
				startActivity(loginIntent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login result switches to the shop tab only when the login was opened from that tab;
		// result 19 from the picker shows the brand tab.
		if (resultCode == MyUrl.userLoginResultCode) {
			// 登陆成功
			if (requestCode == scdp_code) {
				tabHost.setCurrentTabByTag("scdp");
			}

		}
		if (requestCode == ppcx_code && resultCode == 19) {
			tabHost.setCurrentTabByTag("ppcx");
		}
	}

}
