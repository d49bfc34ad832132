/*
 * Shows a fixed "about us" page. onCreate inflates the layout, sets the title bar text from a
 * string resource, renders a hard-coded HTML string into the text view, and makes the return
 * button close the screen.
 */
package com.midalor.yxgactivitys;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 关于我们 的类
 * @ClassName AboutOurs_Activity
 */
public class AboutOurs_Activity extends BaseActivity implements View.OnClickListener{
	private TextView txt,titlebar_tv;
	private ImageButton titlebar_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_ours);
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);
		txt = (TextView) findViewById(R.id.txt);
		titlebar_tv = (TextView) findViewById(R.id.titlebar_tv);
		titlebar_tv.setText(R.string.gywm);
		titlebar_return.setOnClickListener(this);
		// Eight &nbsp; entities indent each paragraph, because HTML rendering collapses ordinary
		// leading spaces. Each <br/> starts a new paragraph.
		final String str="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
				"安途达专注于修车，由汽车维修专业人士和互联网从业者共同打造。"+
	     "我们提供覆盖全国的汽修网点查询，为车主快速提供有效信息；同时"+
	     "，有数百位专业汽车维修人士为用户提供车辆维修知识和价格咨询，"+
	     "为您省下本来就不该花的钱。<br/>"+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
	     "您的车四处奔走，安途达的修车师傅如影随形。"+
	     "安途达在全国部分地区推进了“安途达优惠”业务，"+
	     "通过安途达，无论您的车在哪，都能享受在家门口般的优惠和贴心。<br/>"+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
	     "安途达坚定地认为目前汽修行业欠缺规范，"+
	     "过度维修、过度保养的现象层出不穷。"+
	     "虽然安途达不可能整顿这个市场，但目前，我们能让您省钱。"+
	     "安途达的目标是：“做行业协会本该做的事，赚创业者本该赚的钱。<br/>"+
	     "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
	     "开车，别忘了带上安途达。";
		// Html.fromHtml turns the &nbsp; entities and <br/> tags into spaces and line breaks.
		// Passing str straight to setText would show the tags as literal text.
		txt.setText(Html.fromHtml(str));
	}
	@Override
	public void onClick(View v) {
		// Only the return button has this listener, so any click can simply finish the activity
		// without checking the view id.
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
}
