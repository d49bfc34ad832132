/*
 * Shows five fixed shop categories and returns the chosen one to the caller with result code 10
 * and the text under "str". Tapping the title button returns all five names joined by commas
 * instead; the close icon finishes without setting a result.
 */
package com.midalor.yxgactivitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.adapter.DPJJ_ListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DP_JJ extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView list;
	private TextView showtitle;
	private ImageView titlebar_return;
	private List<String> Strs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_dialog);
		list = (ListView) findViewById(R.id.listViewtype);
		showtitle = (TextView) findViewById(R.id.titlebar_send);
		list.setOnItemClickListener(this);
		titlebar_return = (ImageView) findViewById(R.id.imgClose);
		titlebar_return.setOnClickListener(this);
		showtitle.setOnClickListener(this);

		showtitle.setText("选择全部");
		Strs.add("4S店");
		Strs.add("汽车维修");
		Strs.add("维护保养");
		Strs.add("装饰改装");
		Strs.add("车身配件");
		list.setAdapter(new DPJJ_ListViewAdapter(this, Strs));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent();
		intent.putExtra("str", Strs.get(position));
		setResult(10, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_send:
			Intent intent = new Intent();
			// The same five names that onCreate adds, comma-joined in the same order; a change to
			// the list must be made in both places.
			intent.putExtra("str", "4S店,汽车维修,维护保养,装饰改装,车身配件");
			setResult(10, intent);
			finish();
			break;
		case R.id.imgClose:
			finish();
			break;
		}
	}
}
