/*
 * Shows car brands in a list grouped under letter headers. getView takes the first letter of each
 * brand name's pinyin and shows the header only when it differs from the previous item's letter,
 * so the list must already be ordered by that letter for each header to appear once. Each row also
 * shows the brand name and, when an image path is given, an image downloaded from MyUrl.com1
 * followed by that path. Row views are cached in a ViewHolder kept as the row's tag.
 */
package com.midalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midalor.bean.CarTypeBrandListItem_Item;
import com.midalor.utils.ImageDownloader;
import com.midalor.utils.MyUrl;
import com.midalor.utils.PinyinUtils;
import com.midalor.yxgactivitys.R;

import java.util.List;

/**
 * 汽车品牌型号Adapter
 * */
public class CarType_ListAdapter extends BaseAdapter{

	private List<CarTypeBrandListItem_Item> carTypeNames;
	private Context context;
	public CarType_ListAdapter(Context context,
			List<CarTypeBrandListItem_Item> carTypeNames) {
		this.context=context;
		this.carTypeNames=carTypeNames;
	}

	@Override
	public int getCount() {
		return carTypeNames.size();
	}

	@Override
	public Object getItem(int arg0) {
		return carTypeNames.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder=null;
		String catalog ="";
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.cartype_list_item, null);
			viewHolder=new ViewHolder();
			view.setTag(viewHolder);
			viewHolder.tv_catalog=(TextView) view.findViewById(R.id.tv_catalog);
			viewHolder.cartype_mame=(TextView) view.findViewById(R.id.cartype_name);
			viewHolder.cartype_iv=(ImageView) view.findViewById(R.id.cartype_img);
		} else {
			// In this branch view and convertView are the same object, so the holder is read from
			// its tag.
			viewHolder=(ViewHolder) convertView.getTag();
		}
		 // 汉字转换成拼音
		if(carTypeNames.get(position).getName().equals("重庆")){
			// 重庆, 长安, 长城 and 长安商用 are fixed to "C" instead of going through PinyinUtils. Any other
			// name uses the first character of the converter's result.
			catalog = "C";
		}else if(carTypeNames.get(position).getName().equals("长安")){
			catalog = "C";
		}else if(carTypeNames.get(position).getName().equals("长城")){
			catalog = "C";
		}else if(carTypeNames.get(position).getName().equals("长安商用")){
			catalog = "C";
		}else {
			catalog = PinyinUtils.converterToFirstSpell(carTypeNames.get(position).getName()).substring(0, 1); 
		}
		// The previous row's letter is recomputed below with the same rules, so both blocks must
		// stay in step. Example: for 奥迪, 宝马, 奔驰 the header shows A on row 0 and B on row 1, and is
		// hidden on row 2 because B matches the row before.
		if (position == 0) {
			viewHolder.tv_catalog.setVisibility(View.VISIBLE);
			viewHolder.tv_catalog.setText(catalog);
		} else {
			String lastCatalog = "";
			if(carTypeNames.get(position-1).getName().equals("重庆")){
				lastCatalog = "C";
			}else if(carTypeNames.get(position-1).getName().equals("长安")){
				lastCatalog = "C";
			}else if(carTypeNames.get(position-1).getName().equals("长城")){
				lastCatalog = "C";
			}else if(carTypeNames.get(position-1).getName().equals("长安商用")){
				lastCatalog = "C";
			}else {
				lastCatalog = PinyinUtils.converterToFirstSpell(carTypeNames.get(position-1).getName()).substring(0, 1); 
			}
			if (catalog.equals(lastCatalog)) {
				viewHolder.tv_catalog.setVisibility(View.GONE);
			} else {
				viewHolder.tv_catalog.setVisibility(View.VISIBLE);
				viewHolder.tv_catalog.setText(catalog);
			}
		}
		String url= carTypeNames.get(position).getImgUrl();
		// With an empty path no download starts and the ImageView is left as it is.
		if(!url.equals("")){
			url= MyUrl.com1+url;
			System.out.println(url+"===");
			ImageDownloader iDownloader=new ImageDownloader();
			iDownloader.download(url, viewHolder.cartype_iv, R.drawable.zwtp);
		}
		viewHolder.cartype_mame.setText(carTypeNames.get(position).getName());
		return view;
	}
	static class ViewHolder {
		TextView tv_catalog;
		TextView cartype_mame;
		ImageView cartype_iv;

	}

}
