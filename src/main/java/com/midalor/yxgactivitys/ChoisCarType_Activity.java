/*
 * Shows car brands fetched from the server, lets the user jump through them by first pinyin
 * letter, and on a tap fetches that brand's series and opens ChoisBrand_Activity with them.
 * getGetBrands and getGetBrandsItem each run their request on a new thread. Each passes the raw
 * response text in a Bundle to handler1 or handlerItem, which parse it with Gson and update the
 * views. listCarTypeBrandListItem_Item is shared: handler1 replaces it, and alphaIndexer and
 * onItemClick read it. mpDialog is shown before each request and dismissed by the matching
 * handler.
 */
package com.midalor.yxgactivitys;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.adapter.CarType_ListAdapter;
import com.midalor.bean.Brand;
import com.midalor.bean.BrandCarType;
import com.midalor.bean.BrandCarTypeItem;
import com.midalor.bean.BrandCarTypeItem_Item;
import com.midalor.bean.CarType;
import com.midalor.bean.CarTypeBrandList;
import com.midalor.bean.CarTypeBrandListItem;
import com.midalor.bean.CarTypeBrandListItem_Item;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.myview.MySideBar;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepFirst;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;
import com.midalor.utils.PinyinUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChoisCarType_Activity extends Activity implements View.OnClickListener,
		MySideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {
	private ListView list;
	private MySideBar myView;
	private TextView overlay; // 侧边栏中间放大显示字母的文本控件
	/**
	 * One shared Runnable, so removeCallbacks in onTouchingLetterChanged can cancel the pending
	 * hide before posting a new one.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	private ImageView titlebar_return;
	private TextView titlebar_tv;
	private CustomProgressDialog mpDialog;
	/**
	 * Taken from the "flage" extra in onCreate; onActivityResult compares it with "zc" to choose
	 * the result code.
	 */
	private String flageString = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartypechoice);
		
		flageString = getIntent().getStringExtra("flage");
		list = (ListView) findViewById(R.id.lvShow);
		list.setOnItemClickListener(this);
		
		overlay = (TextView) findViewById(R.id.tvLetter);
		titlebar_return = (ImageView) findViewById(R.id.titlebar_return);
		titlebar_return.setOnClickListener(this);
		titlebar_tv = (TextView)findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("选择车型");
		
		myView = (MySideBar) findViewById(R.id.myView);
		
		list.setTextFilterEnabled(true);
		overlay.setVisibility(View.INVISIBLE);
		myView.setOnTouchingLetterChangedListener(this);
		
		// The dialog must exist before getGetBrands runs, because that method shows it at once.
		mpDialog = CustomProgressDialog.createDialog(ChoisCarType_Activity.this);
		getGetBrands();
	}

	/**
	 * 打开品牌选择界面
	 */
	public void findBy_province(String province) throws SQLiteException {
		Intent intentCitys = new Intent(this,ChoisBrand_Activity.class);
		startActivityForResult(intentCitys,100);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			finish();
			break;
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Cancelling first means only the latest touch's timer is pending, so the overlay stays up
		// while the finger moves and hides one second after the last letter change.
		handler.removeCallbacks(overlayThread);
		// 延迟一秒后执行，让overlay为不可见
		handler.postDelayed(overlayThread, 1000);
		// 触发点击右方导航字母时，ListView跳转到触发点相匹配位置
		if (alphaIndexer(s) >= 0) {
			// 比较首字母
			int position = alphaIndexer(s);
			// 跳转到列表相应位置
			list.setSelection(position);
		}
	}

	/**
	 * Has no handleMessage; it only runs overlayThread after the delay, on the thread that built
	 * the activity.
	 */
	private Handler handler = new Handler() {

	};

	/**
	 * 
	 * 侧边栏中间放大显示字母的线程
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * 侧边栏逻辑处理
	 * 
	 * @param s
	 *            字母
	 * @return 首字母匹配的第一个位置
	 */
	public int alphaIndexer(String s) {
		// No match answers -1, so the first row (0) is a match. Only the first pinyin letter of
		// each name is compared.
		int position = -1;
		for (int i = 0; i < listCarTypeBrandListItem_Item.size(); i++) {
			// Example: if the rows convert to "A…", "A…", "B…", the letter "B" returns 2. str is
			// one character, so an s of two or more characters never matches. A name that converts
			// to an empty string would fail in substring.
			String str = PinyinUtils.converterToFirstSpell(
					listCarTypeBrandListItem_Item.get(i).getName()).substring(0, 1);
			if (str.startsWith(s)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes listCarTypeBrandListItem_Item directly, which is the same list and
		// order that handler1 gives the adapter. The image URL is saved at the tap, before the
		// series request started here has finished.
		getGetBrandsItem(listCarTypeBrandListItem_Item.get(position).getName());
		KeepFirst.saveUserHead(ChoisCarType_Activity.this, listCarTypeBrandListItem_Item.get(position).getImgUrl());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For "zc" the result stays 200; otherwise it is overwritten
		// with 19 before finishing.
		if (resultCode == RESULT_OK) {
			// Request code 100 is used by both ways of opening ChoisBrand_Activity; only its
			// RESULT_OK is passed back up.
			if(requestCode == 100){
				setResult(200);
				if(flageString.equals("zc")){
					finish();
				}else{
					setResult(19);
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Flat list of the items of every brand group, in response order. It starts empty, so
	 * alphaIndexer returns -1 until handler1 fills it. Each load replaces it with a new list.
	 */
	List<CarTypeBrandListItem_Item> listCarTypeBrandListItem_Item = new ArrayList<CarTypeBrandListItem_Item>();
	/**
	 * Receives getGetBrands' response; case 0 is the only message it handles.
	 */
	Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str");
				Logger.e("快速修车返回数据", json);
				// Known error strings from the request are shown unchanged as toasts; any other
				// text is treated as a response that may carry a JSON object.
				if("请检查网络连接！".equals(json)){
					MyToast.myToast(ChoisCarType_Activity.this, json);
				}else if(json.equals("意外故障！") || json.equals("加载失败！")){
					MyToast.myToast(ChoisCarType_Activity.this, json);
				}else if(json.indexOf("{") < 0 || json.lastIndexOf("}") < json.indexOf("{")){
					// No braced object to keep: a failed load.
					MyToast.myToast(ChoisCarType_Activity.this, "加载失败！");
				}else{
					// Keeps the text from the first '{' through the last '}'. Example: for
					// xx{"a":1}yy, indexOf gives 2 and lastIndexOf gives 8, so substring(2, 9)
					// yields {"a":1}.
					String json1 = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
					Gson gson = new Gson();
					Type type = new TypeToken<CarType>() {}.getType();// json数据类型
					// A null result is handled below as a failed load.
					CarType requestEntity = JsonUtils.fromJson(gson, json1, type);
					
					List<CarTypeBrandListItem> listCarTypeBrandListItem = new ArrayList<CarTypeBrandListItem>();
					// A non-zero errorCode or a failed load leaves the list empty, so the adapter shows
					// no rows.
					if(requestEntity == null || requestEntity.getErrorCode() == 0 && (requestEntity.getBody() == null
							|| requestEntity.getBody().getBrandlist() == null)){
						MyToast.myToast(ChoisCarType_Activity.this, "加载失败！");
					}else if(requestEntity.getErrorCode() == 0){
						CarTypeBrandList carTypeBrandList = requestEntity.getBody();
						listCarTypeBrandListItem = carTypeBrandList.getBrandlist();
					}
					
					listCarTypeBrandListItem_Item = new ArrayList<CarTypeBrandListItem_Item>();
					// Groups are appended in turn, so rows run in group order, then item order;
					// each group's getItem() must be non-null.
					for (int i = 0; i < listCarTypeBrandListItem.size(); i++) {
						CarTypeBrandListItem listItem = listCarTypeBrandListItem.get(i);
						for (int j = 0; j < listItem.getItem().size(); j++) {
							listCarTypeBrandListItem_Item.add(listItem.getItem().get(j));
						}
					}
					
					// The adapter is set even when the list is empty, which clears rows from an
					// earlier load.
					list.setAdapter(new CarType_ListAdapter(ChoisCarType_Activity.this, listCarTypeBrandListItem_Item));
				}
				// Runs on every path of case 0, including the error toasts.
				mpDialog.dismiss();
				
				break;
			}
		}
	};
	
	// 获取所有品牌
	public void getGetBrands() {
		// The dialog is shown on the calling thread. The request runs on a new thread, and only
		// handler1 touches the views with its result.
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getGetBrands));
				params.add(new BasicNameValuePair("sessionId", "58"));
				params.add(new BasicNameValuePair("encrptKey", "YOUR_ENCRYPT_KEY"));
				// The action parameter selects the call; getGetBrandsItem posts to the same URL
				// with a different action.
				String json = JsonUtils.getRequest(ChoisCarType_Activity.this, MyUrl.getAds, params);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				msg.what = 0;
				msg.setData(b);
				handler1.sendMessage(msg);
			}
		}.start();
	}

	
	/**
	 * handlerItem fills both with the same series items; listStrings is the list passed on as the
	 * "strCitys" extra.
	 */
	List<BrandCarTypeItem_Item> listBrandCarTypeItem_Item;
	List<BrandCarTypeItem_Item> listStrings;
	private String carTypeName;
	/**
	 * Receives getGetBrandsItem's response. It also reads the brand name back from "cartypename",
	 * so the next screen gets the name that was requested.
	 */
	Handler handlerItem = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String json = b.getString("str");
				String carTypeName = b.getString("cartypename");
				Logger.e("快速修车返回数据", json);
				if("请检查网络连接！".equals(json)){
					MyToast.myToast(ChoisCarType_Activity.this, json);
				}else if(json.equals("意外故障！") || json.equals("加载失败！")){
					MyToast.myToast(ChoisCarType_Activity.this, json);
				}else if(json.indexOf("{") < 0 || json.lastIndexOf("}") < json.indexOf("{")){
					// No braced object to keep: a failed load.
					MyToast.myToast(ChoisCarType_Activity.this, "加载失败！");
				}else{
					// Same brace trimming as in handler1.
					String json1 = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
					Gson gson = new Gson();
					Type type = new TypeToken<Brand>() {}.getType();// json数据类型
					Brand requestEntity = JsonUtils.fromJson(gson, json1, type);
					List<BrandCarTypeItem> listBrandCarTypeItem = new ArrayList<BrandCarTypeItem>();
					// As for a non-zero errorCode, a failed load sends an empty series list on.
					if(requestEntity == null || requestEntity.getErrorCode() == 0 && (requestEntity.getBody() == null
							|| requestEntity.getBody().getFctItems() == null)){
						MyToast.myToast(ChoisCarType_Activity.this, "加载失败！");
					}else if(requestEntity.getErrorCode() == 0){
						BrandCarType brandCarType = requestEntity.getBody();
						listBrandCarTypeItem = brandCarType.getFctItems();
					}
					listBrandCarTypeItem_Item = new ArrayList<BrandCarTypeItem_Item>();
					listStrings = new ArrayList<BrandCarTypeItem_Item>();
					// Flattens the series items of every group in response order.
					for (int i = 0; i < listBrandCarTypeItem.size(); i++) {
						BrandCarTypeItem listItem = listBrandCarTypeItem.get(i);
						for (int j = 0; j < listItem.getSeriesItems().size(); j++) {
							listBrandCarTypeItem_Item.add(listItem.getSeriesItems().get(j));
							listStrings.add(listItem.getSeriesItems().get(j));
						}
					}
					// The next screen opens even when the series list is empty. It uses code 100,
					// so its RESULT_OK is handled in onActivityResult.
					Intent intent = new Intent(ChoisCarType_Activity.this,ChoisBrand_Activity.class);
					intent.putExtra("name", carTypeName);
					// The cast holds because listStrings is always built as an ArrayList.
					intent.putExtra("strCitys",(Serializable)listStrings);
					startActivityForResult(intent,100);
				}
				mpDialog.dismiss();
				break;
			}
		}
	};
	
	// 获取品牌下的车型
	public void getGetBrandsItem(final String name) {
		// Same flow as getGetBrands, plus a "brand" parameter. name is final so the thread can
		// read it, and it is sent back in the Bundle.
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", MyUrl.getgetBrandCarTypes));
				params.add(new BasicNameValuePair("sessionId", "58"));
				params.add(new BasicNameValuePair("encrptKey", "YOUR_ENCRYPT_KEY"));
				params.add(new BasicNameValuePair("brand", name));
				String json = JsonUtils.getRequest(ChoisCarType_Activity.this, MyUrl.getAds, params);

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				b.putString("cartypename", name);
				msg.what = 0;
				msg.setData(b);
				handlerItem.sendMessage(msg);
			}
		}.start();
	}
}
