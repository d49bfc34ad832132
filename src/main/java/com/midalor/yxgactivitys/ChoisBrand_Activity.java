/*
 * Lists the items passed in the "strCitys" extra under the title given in "name". Tapping an item
 * stores its name and id in AppInstance as the chosen car type, returns RESULT_OK and closes the
 * screen.
 */
package com.midalor.yxgactivitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.midalor.adapter.CarType_Adapter;
import com.midalor.bean.AppInstance;
import com.midalor.bean.BrandCarTypeItem_Item;

import java.util.ArrayList;
import java.util.List;

public class ChoisBrand_Activity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView titlebar_return;
	private List<BrandCarTypeItem_Item> strCitys;
	private GeocodeSearch geocoderSearch;
	private ListView list;
	private String strCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citychoice);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		Intent intent = getIntent();
		TextView showtitle = (TextView) findViewById(R.id.showtitle);
		showtitle.setText(intent.getStringExtra("name"));
		titlebar_return = (ImageView) findViewById(R.id.imgClose);
		titlebar_return.setOnClickListener(this);
		// The extra must be an ArrayList of BrandCarTypeItem_Item; the same list backs the
		// adapter, so item positions index into it.
		strCitys = (ArrayList<BrandCarTypeItem_Item>) intent
				.getSerializableExtra("strCitys");

		list.setAdapter(new CarType_Adapter(this, strCitys));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imgClose:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The id stored with setCarTypePP is what CarType_Matching_Activity reads into carType on
		// its next resume.
		AppInstance.instance().setCarType(strCitys.get(arg2).getName());
		AppInstance.instance().setCarTypePP(strCitys.get(arg2).getId());
		// Only a tapped item reports RESULT_OK; closing through imgClose or back sets no result
		// here.
		setResult(RESULT_OK);
		finish();
	}
}
