/*
 * Lets the user pick a province, then a city, from a bundled SQLite database. importInitDatabase
 * copies the raw resource into the app's database directory when no copy exists. findprovince then
 * reads the distinct provinces, sorts them with PinyinComparator and shows them with a letter side
 * bar. Tapping a province loads its cities and opens ChoisCity_Activity with request code 1; when
 * that returns 1, this screen sets result 2, closes db and finishes. db stays open from onCreate
 * until one of the exit paths closes it.
 */
package com.midalor.yxgactivitys;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.adapter.Province_ListAdapter;
import com.midalor.bean.CityBean;
import com.midalor.myview.MySideBar;
import com.midalor.utils.Logger;
import com.midalor.utils.PinyinComparator;
import com.midalor.utils.PinyinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择省
 */
public class ChoisProvince_Activity extends BaseActivity implements View.OnClickListener,
		MySideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {
	private ListView list;
	private MySideBar myView;
	private TextView overlay; // 侧边栏中间放大显示字母的文本控件
	private OverlayThread overlayThread = new OverlayThread();
	private ImageView titlebar_return;
	private TextView titlebar_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provincechoice);

		list = (ListView) findViewById(R.id.lvShow);
		list.setOnItemClickListener(this);

		overlay = (TextView) findViewById(R.id.tvLetter);
		titlebar_return = (ImageView) findViewById(R.id.titlebar_return);
		titlebar_return.setOnClickListener(this);
		titlebar_tv = (TextView)findViewById(R.id.titlebar_tv);
		titlebar_tv.setText("选择城市");

		myView = (MySideBar) findViewById(R.id.myView);
		list.setTextFilterEnabled(true);
		overlay.setVisibility(View.INVISIBLE);
		myView.setOnTouchingLetterChangedListener(this);

		// 进来即加载文件
		importInitDatabase();
	}

	/** 数据库相关 */
	private SQLiteDatabase db;
	/**
	 * Static, so these lists are shared across instances of this activity; each load replaces
	 * them.
	 */
	private static List<CityBean> cityInfos;
	private static List<CityBean> sortedCityInfos;
	private static ArrayList<String> StrCitys;

	/** 从raw资源中导入SQLite数据库文件 */
	public void importInitDatabase(){
		String dirPath = getDatabasePath("yxgcity.db").getParent() + "/";
		File dir = new File(dirPath);
		if(!dir.exists()){
			dir.mkdir();
		}
		File dbfile = new File(dir,"yxgcity.db");
		try{
			// The copy happens only when no file exists yet, so an existing file is used as it is.
			if(!dbfile.exists()){
				dbfile.createNewFile();//创建文件
				InputStream is = this.getApplicationContext().getResources().openRawResource(R.raw.yxgcity);
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffere = new byte[is.available()];
				is.read(buffere);
				fos.write(buffere);
				is.close();
				fos.close();
				
			}
		}catch (FileNotFoundException e){
			// Copy errors are only printed; the database is still opened afterwards.
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		openOrCreateDB(); //打开或建立数据库
		//查询所有省份
		findprovince();
	}
	

	/** 打开或创建一个数据库 */
	public void openOrCreateDB() {
		// Opens the path the copy wrote to; if the file is missing, openOrCreateDatabase creates
		// an empty database.
		db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("yxgcity.db"), null);
	}

	/** 查询所有省份并按拼音排序 */
	public void findprovince() throws SQLiteException {
		cityInfos = new ArrayList<CityBean>();
		String sql = "select distinct province from city";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			// The first constructor argument is the PinyinUtils.getAlpha value of the province
			// name.
			cityInfos.add(new CityBean(PinyinUtils.getAlpha(c.getString(0)), c.getString(0), ""));
		}
		c.close();
		Logger.e("长度", cityInfos.size() + "");

		/** 对数组进行排序 */
		CityBean[] cityArray = new CityBean[cityInfos.size()];
		for (int i = 0; i < cityInfos.size(); i++) {
			// Copied into an array so Arrays.sort can apply PinyinComparator; Arrays.asList then
			// wraps the sorted array as a fixed-size list.
			cityArray[i] = cityInfos.get(i);
		}
		/**排序*/
		Arrays.sort(cityArray, new PinyinComparator());
		sortedCityInfos = Arrays.asList(cityArray);
		// The adapter and alphaIndexer both use sortedCityInfos, so list positions match.
		list.setAdapter(new Province_ListAdapter(this,sortedCityInfos));
	}

	/**
	 * @param province 省名称
	 * @throws SQLiteException 列表点击查询每个城市
	 */
	public void findBy_province(String province) throws SQLiteException {
		StrCitys = new ArrayList<String>();
		String sql = "select * from city  where province=?";
		// The province is bound as a query argument rather than built into the SQL text.
		Cursor c = db.rawQuery(sql, new String[] { province });
		while (c.moveToNext()) {
			// Column 2 of each matching row becomes an entry in the city list handed to
			// ChoisCity_Activity.
			StrCitys.add(c.getString(2));
		}
		c.close();
		Intent intentCitys = new Intent(this, ChoisCity_Activity.class);
		intentCitys.putStringArrayListExtra("strCitys", StrCitys);
		// Request code 1 pairs with the check in onActivityResult.
		startActivityForResult(intentCitys, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_return:
			db.close();
			finish();
			break;
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Cancelling the pending hide first leaves only the latest touch's one-second timer
		// running.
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
		// Returns the first row whose getCityPy starts with s, or -1 when none does. Example: with
		// rows "A…", "A…", "B…", the letter "B" returns 2.
		int position = -1;
		for (int i = 0; i < sortedCityInfos.size(); i++) {
			if (sortedCityInfos.get(i).getCityPy().startsWith(s)) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes sortedCityInfos, the same list the adapter shows.
		String strProvince = sortedCityInfos.get(position).getProvince();
		findBy_province(strProvince);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1 from ChoisCity_Activity, its geocoding success, becomes result 2 here; any
		// other result leaves this screen open.
		if (requestCode == 1)
			if (resultCode == 1) {
				Logger.e("选择城市", "城城城城城");
				setResult(2);
				db.close();
				finish();
			}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 记得关闭数据库，否则回报非法异常，
		// database not closed
		if (db.isOpen()) {
			db.close();
		}
		finish();
	}
}
