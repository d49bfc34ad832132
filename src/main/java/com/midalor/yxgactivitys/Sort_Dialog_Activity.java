/*
 * Shows the list of strings passed in the "subList" extra as a picker. Tapping an item opens
 * YH_Activity with that string as "subStr", passes on the incoming "flag" and "nametype"
 * unchanged, and closes this screen; the close image and the back key just close it.
 */
package com.midalor.yxgactivitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.midalor.adapter.Sort_ListViewAdapter;
import com.midalor.utils.Logger;

import java.util.ArrayList;

/*
 * 
 * 级联 listview 
 */

public class Sort_Dialog_Activity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView imgClose;
	private ListView listView;
	private ArrayList<String> listStr;
	private boolean flag = false;
	private String nametype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_dialog);
		// flag is false when the extra is absent; nametype is passed on to YH_Activity as
		// received, null included.
		flag = getIntent().getBooleanExtra("flag",false);
		nametype = getIntent().getStringExtra("nametype");
		listView = (ListView) findViewById(R.id.listViewtype);
		imgClose = (ImageView) findViewById(R.id.imgClose);
		listView.setOnItemClickListener(this);
		imgClose.setOnClickListener(this);
		// onItemClick indexes this same list by position, so adapter rows and list entries stay in
		// step.
		listStr=getIntent().getStringArrayListExtra("subList");
		listView.setAdapter(new Sort_ListViewAdapter(this, listStr));

	}

	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Intent dataIntent = new Intent(Sort_Dialog_Activity.this,YH_Activity.class);
		dataIntent.putExtra("flag", flag);
		dataIntent.putExtra("subStr", listStr.get(position));
		dataIntent.putExtra("nametype", nametype);
		startActivity(dataIntent);
		Logger.e("subStr",listStr.get(position));
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
