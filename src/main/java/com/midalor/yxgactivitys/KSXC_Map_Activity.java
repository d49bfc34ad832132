/*
 * Shows nearby garages as markers on an AMap map, fetched ten at a time from the server. onCreate,
 * a distance choice or a tap on the top-right icon starts a background thread in getGaragesListMsg
 * or getCarTypeGaragesListMsg, and the "flage" extra decides which one. Each thread posts the raw
 * response and its offset as message 0 to the handler. On the main thread the handler parses the
 * garages, adds them to the shared list, frames the camera around their coordinates and redraws
 * every marker. Tapping a marker's info window opens GarageInfo_Activity for that garage; the id
 * is read back from the marker title.
 */
package com.midalor.yxgactivitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midalor.bean.AppInstance;
import com.midalor.bean.KSXC_GarageBean;
import com.midalor.bean.KSXC_GarageInfoBean;
import com.midalor.bean.UserInfo;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.utils.ArryAlg;
import com.midalor.utils.Constants;
import com.midalor.utils.JsonUtils;
import com.midalor.utils.KeepLocation;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;
import com.midalor.utils.MyUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 以地图模式显示车行列表.
 */
public class KSXC_Map_Activity extends BaseActivity implements AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
		View.OnClickListener, AMap.InfoWindowAdapter {
	private PoiOverlay poiOverlay;// poi覆盖物
	private List<PoiItem> poiItems;// poi数据
	private AMap aMap;// 地图对象
	private MapView mapView;
	private MarkerOptions markerOption;
	private Marker marker2;
	private LatLng latlng = new LatLng(39.9666, 116.2978);
	private String[] strings;
	/**
	 * Search radius in km, sent as maxDistance. The six panel choices set it to "2", "5", "10",
	 * "20", "50" or "100".
	 */
	private String distance = "2";// 搜索范围
	/**
	 * Which radio button the distance panel checks when it opens: 0 to 5, in the same order as the
	 * radii 2 to 100.
	 */
	private int distanceSelectIndex = 0;// 点击事件距离卡槽位置
	private RadioGroup radioOption;
	Intent intent;
	/**
	 * Offset of the next page, not a page size. It is reset to 0 for a new query and grows by 10
	 * after each non-empty page, which matches fetchCount "10".
	 */
	private int pageSize = 0;
	private ImageButton titlebar_return;// 返回键
	private CustomProgressDialog mpDialog;
	private TextView title_tv;// 标题

	// 选择距离
	private RelativeLayout select_dis;// 距离选择
	private LinearLayout ll_oil_station_tab_indition;// 替换控件
	private TextView show_dis;// 显示距离
	// 右上角图
	private ImageView more_map;

	/**
	 * Garages from every page of the current query. Markers, info windows and camera bounds are
	 * all built from this list.
	 */
	private List<KSXC_GarageInfoBean> ksxc_GarageInfoBeans_List = new ArrayList<KSXC_GarageInfoBean>();// 车行信息集合
	/**
	 * 坐标
	 */
	List<Double> listlong = new ArrayList<Double>();// longitude 经度
	/**
	 * Parallel to listlong: index j in both holds the coordinates of garage j. Both are refilled
	 * on each response.
	 */
	List<Double> listlat = new ArrayList<Double>();// latitude 维度
	
	/**
	 * 获取位置缩放值
	 **/
	int zoom = 15;
	/**
	 * 处理信息
	 **/
	Handler handler = new Handler() {
		// Created on the main thread as a field, so it runs each response there after onCreate has
		// returned and init() has set aMap.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 0 is the only one sent, by both request threads.
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				/**
				 * 请求到的车行列表数据
				 **/
				String json = b.getString("str");
				// An offset of 0 marks a first-page response, which replaces the old list instead
				// of adding to it.
				int offset = b.getInt("offset");
				Logger.e("加载首页广告图列表", json);
				// These literal strings are error texts, not JSON. They are shown as a toast
				// and never parsed.
				if ("请检查网络连接！".equals(json)) {
					MyToast.myToast(KSXC_Map_Activity.this, json);
				} else if (json.equals("意外故障！") || json.equals("加载失败！")) {
					MyToast.myToast(KSXC_Map_Activity.this, json);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<KSXC_GarageBean>() {
					}.getType();
					KSXC_GarageBean ksxc_GarageBean = JsonUtils.fromJson(gson, json, type);
					// A response that cannot be parsed counts as error code 1, so the checks below
					// need no second null test.
					int errorCode = ksxc_GarageBean == null ? 1 : ksxc_GarageBean.getErrorCode();
					// && binds tighter than ||, so this reads "no bean, or code 0 with no list". A
					// non-zero code from the server falls through with no toast, and only the
					// dialog is dismissed.
					if (ksxc_GarageBean == null || errorCode == 0
							&& ksxc_GarageBean.getGarageList() == null) {
						MyToast.myToast(KSXC_Map_Activity.this, "加载失败！");
					} else if (errorCode == 0) {
						List<KSXC_GarageInfoBean> ksxc_GarageInfoBeans = ksxc_GarageBean
								.getGarageList();
						int size = ksxc_GarageInfoBeans.size();
						if (size != 0) {
							if (offset == 0) {
								ksxc_GarageInfoBeans_List.clear();
								aMap.clear();
							}
							for (int i = 0; i < size; i++) {
								ksxc_GarageInfoBeans_List.add(ksxc_GarageInfoBeans
										.get(i));
							}
							// Rebuilt from the whole list, so no coordinates of an earlier query stay.
							listlat.clear();
							listlong.clear();
							for (int j = 0; j < ksxc_GarageInfoBeans_List.size(); j++) {
								// Position is "longitude,latitude": for "116.30,39.97", index 0
								// gives longitude 116.30 and index 1 gives latitude 39.97.
								String[] lngLat = ksxc_GarageInfoBeans_List.get(j)
										.getPosition().split(",");
								listlat.add(Double.valueOf(lngLat[1]));
								listlong.add(Double.valueOf(lngLat[0]));
							}
							// Leaves an existing map as it is; it only creates one if none exists
							// yet.
							init();
							//求最大最小值
							ArryAlg.Pair latRange = ArryAlg.minmax(listlat);
							ArryAlg.Pair lngRange = ArryAlg.minmax(listlong);
							System.out.println("最小值"+latRange.getFirst());
							System.out.println("最大值:"+latRange.getSecond());
							//定义中心点的坐标
							LatLng center = new LatLng(
									(latRange.getFirst() + latRange
											.getSecond()) / 2.0,
									(lngRange.getFirst() + lngRange
											.getSecond()) / 2.0);
							// 把中心点放置屏幕中间
							aMap.moveCamera(CameraUpdateFactory
									.changeLatLng(center));
							// Worked example: latitudes 39.90 to 40.00 and longitudes 116.20 to
							// 116.40 give center (39.95, 116.30), northeast (40.00, 116.40) and
							// southwest (39.90, 116.20). The bounds move then replaces the plain
							// center move, with 10 px padding.
							LatLng northEast = new LatLng(latRange.getSecond(), lngRange.getSecond());
							LatLng southWest = new LatLng(latRange.getFirst(), lngRange.getFirst()); 
							//将左下角西南位置坐标和右上角位置东北坐标装入bound
							LatLngBounds bounds = new LatLngBounds.Builder().include(center).include(southWest).include(northEast).build();
							//展示所有标志点
							 aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
							// Markers come after the camera moves; addMarkersToMap clears the map
							// again, so it redraws the whole list.
							addMarkersToMap();// 往地图上添加marker
							// Only a non-empty page moves the offset on. An empty page leaves it,
							// so a further tap asks for the same offset again.
							pageSize += 10;
						} else {
							// An empty fresh query leaves none of the previous garages or markers shown.
							if (offset == 0) {
								ksxc_GarageInfoBeans_List.clear();
								aMap.clear();
							}
							MyToast.myToast(KSXC_Map_Activity.this, "数据已加载全部！");
						}
					}
				}
				// Reached on every branch of message 0, so the dialog shown by either request
				// method is always closed here.
				mpDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The order matters: the MapView must get onCreate before getMap is used, and the views must
	 * be found before a request shows mpDialog.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_map_layout);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		findViewById();
		intent = getIntent();
		// "KSXC" selects the search by distance. Any other value selects the search ordered by car
		// type.
		if(intent.getStringExtra("flage").equals("KSXC")){
			getGaragesListMsg(pageSize, distance);
		}else {
			getCarTypeGaragesListMsg(pageSize, distance);
		}
		
		// The request runs on a thread, so this sets up aMap before any response reaches the
		// handler.
		init();
		/*
		 * 点击项目时做的操作
		 * 筛选距离
		 * */
		select_dis.setOnClickListener(new View.OnClickListener() {
			// Kept on the listener and reassigned on every tap.
			LayoutInflater layoutInflater = null;
			LinearLayout.LayoutParams params = null;

			public void onClick(View v) {
				// Each distance choice below resets the offset, so it makes a first-page query and the
				// handler clears the old list and markers; closing the panel leaves the paging as it was.
					// This toggles the panel. Any open panel is removed first, and if it was the
					// visible distance panel, the tap only closes it.
					if (ll_oil_station_tab_indition.getChildCount() > 0) {// 有子视图
						// The panel holds at most one child, because every opening adds exactly
						// one view after removeAllViews.
						View childView = ll_oil_station_tab_indition
								.getChildAt(0);
						String tag = (String) childView.getTag();
						ll_oil_station_tab_indition.removeAllViews();
						if ("choose_distance".equals(tag)
								&& childView.getVisibility() == View.VISIBLE) {
							return;
						}
					}
					// A fresh panel is inflated on every opening, so the listeners below close
					// over the new distance_view.
					layoutInflater = getLayoutInflater();
					final View distance_view = layoutInflater.inflate(
							R.layout.layout_oil_station_distance_subview, null);
					// The tag lets the next tap tell this panel apart from any other view placed
					// in the same container.
					distance_view.setTag("choose_distance");
					RadioGroup rg_distances = (RadioGroup) distance_view
							.findViewById(R.id.rg_distances);
					((RadioButton) rg_distances.getChildAt(distanceSelectIndex))
							.setChecked(true);

					RadioButton rb_2 = (RadioButton) distance_view
							.findViewById(R.id.rb_2);
					rb_2.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Hiding instead of removing makes the next tap on select_dis remove
							// it and open a new panel, not just close it.
							distance_view.setVisibility(View.GONE);
							distanceSelectIndex = 0;
							distance = "2";
							show_dis.setText(distance + " km");
							// The handler sees offset 0 and replaces the current garages and
							// markers with the results for the new radius.
							pageSize = 0;
							if(intent.getStringExtra("flage").equals("KSXC")){
								getGaragesListMsg(pageSize, distance);
							}else {
								getCarTypeGaragesListMsg(pageSize, distance);
							}
						}
					});

					RadioButton rb_5 = (RadioButton) distance_view
							.findViewById(R.id.rb_5);// 5千米
					rb_5.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							distance_view.setVisibility(View.GONE);
							distanceSelectIndex = 1;
							distance = "5";
							show_dis.setText(distance + " km");
							pageSize = 0;
							if(intent.getStringExtra("flage").equals("KSXC")){
								getGaragesListMsg(pageSize, distance);
							}else {
								getCarTypeGaragesListMsg(pageSize, distance);
							}
						}
					});

					RadioButton rb_10 = (RadioButton) distance_view
							.findViewById(R.id.rb_10);// 10千米
					rb_10.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							distance_view.setVisibility(View.GONE);
							distanceSelectIndex = 2;
							distance = "10";
							show_dis.setText(distance + " km");
							pageSize = 0;
							if(intent.getStringExtra("flage").equals("KSXC")){
								getGaragesListMsg(pageSize, distance);
							}else {
								getCarTypeGaragesListMsg(pageSize, distance);
							}
						}
					});

					RadioButton rb_20 = (RadioButton) distance_view
							.findViewById(R.id.rb_20);// 20千米
					rb_20.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							distance_view.setVisibility(View.GONE);
							distanceSelectIndex = 3;
							distance = "20";
							show_dis.setText(distance + " km");
							pageSize = 0;
							if(intent.getStringExtra("flage").equals("KSXC")){
								getGaragesListMsg(pageSize, distance);
							}else {
								getCarTypeGaragesListMsg(pageSize, distance);
							}
						}
					});

					RadioButton rb_50 = (RadioButton) distance_view
							.findViewById(R.id.rb_50);// 50千米
					rb_50.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							distance_view.setVisibility(View.GONE);
							distanceSelectIndex = 4;
							distance = "50";
							show_dis.setText(distance + " km");
							pageSize = 0;
							if(intent.getStringExtra("flage").equals("KSXC")){
								getGaragesListMsg(pageSize, distance);
							}else {
								getCarTypeGaragesListMsg(pageSize, distance);
							}
						}
					});

					RadioButton rb_100 = (RadioButton) distance_view
							.findViewById(R.id.rb_100);// 100千米
					rb_100.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							distance_view.setVisibility(View.GONE);
							distanceSelectIndex = 5;
							distance = "100";
							show_dis.setText(distance + " km");
							pageSize = 0;
							if(intent.getStringExtra("flage").equals("KSXC")){
								getGaragesListMsg(pageSize, distance);
							}else {
								getCarTypeGaragesListMsg(pageSize, distance);
							}
						}
					});

					// Full width, content height; the panel is the container's only child.
					params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					ll_oil_station_tab_indition.addView(distance_view, params);
				
				
			}
		});
		// 重写左上角返回按钮的点击事件
		titlebar_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
				// 1.Activity跳转时的平移动画。
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Asks for the next page, using the current offset and radius. The handler adds it to the
		// list and then redraws and reframes all markers.
		more_map.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(intent.getStringExtra("flage").equals("KSXC")){
					getGaragesListMsg(pageSize, distance);
				}else {
					getCarTypeGaragesListMsg(pageSize, distance);
				}
			}
		});

	}

	/**
	 * Looks up every view this screen uses and sets the title. It must run before any request,
	 * because both request methods call mpDialog.show().
	 */
	private void findViewById() {
		titlebar_return = (ImageButton) findViewById(R.id.titlebar_return);// 返回控件
		mpDialog = CustomProgressDialog.createDialog(this);// 进度条
		title_tv = (TextView) findViewById(R.id.titlebar_tv);// 标签控件
		title_tv.setText("地图模式");// 设置标签名称
		select_dis = (RelativeLayout) findViewById(R.id.select_dis);// 选择搜索范围
		show_dis = (TextView) findViewById(R.id.show_dis);// 显示的搜索距离
		ll_oil_station_tab_indition = (LinearLayout) findViewById(R.id.ll_oil_station_tab_indition);// 查询条件替换View
		more_map = (ImageView) findViewById(R.id.more_map);// 右上角图标
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Set up only once; a second call leaves the listeners and the zoom as they are.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		// Hides the zoom buttons; pinch zoom is a separate setting.
		aMap.getUiSettings().setZoomControlsEnabled(false);// true加减号，false不加减号
		   // Starting zoom 15; the bounds move in the handler changes it once garages arrive.
		   aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
	}
	
	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		// One icon in the list, so every marker shows the default pin at hue 240.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.defaultMarker(240.0F));
		// Markers are redrawn for the whole list, so a further page adds no second marker.
		aMap.clear();
		for (int i = 0; i < ksxc_GarageInfoBeans_List.size(); i++) {
			String[] lngLat = ksxc_GarageInfoBeans_List.get(i).getPosition()
					.split(",");
			double lng = Double.valueOf(lngLat[0]);
			double lat = Double.valueOf(lngLat[1]);
			// Anchor (0.5, 0.5) puts the icon's center on the coordinate. The title joins name and
			// id with a comma so that render can split them again.
			aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)// 设置marker的锚点,默认（0.5,1）即底部中央
					.position(new LatLng(lat, lng))// 设置marker的坐标
					.title(ksxc_GarageInfoBeans_List.get(i).getGarageName()+","+ksxc_GarageInfoBeans_List.get(i).getGarageId())//设置marker标题
					.snippet(ksxc_GarageInfoBeans_List.get(i).getDescription())// 设置marker的snippet，用来显示 infowindow的第二行文声。
					.icons(giflist)// 设置多图标
					.perspective(true)// 设置Marker是否开启平贴地图透视模式，true表示模式开启，false表示关闭。
					.draggable(true).period(50));
		}
	}
	
	/**
	 * 绘制系统默认的1种marker背景图片
	 */
	public void drawMarkers() {
		Marker marker = aMap
				.addMarker(new MarkerOptions()
						.position(latlng)
						.title("好好学习")
						 .icon(BitmapDescriptorFactory
								.defaultMarker(210.0F))//设置marker的图标
						.perspective(true)// 设置Marker是否开启平贴地图透视模式，true表示模式开启，false表示关闭。
						.draggable(true));// 设置 marker是否可拖拽，true 可拖拽，false不可拖拽。
		marker.setRotateAngle(90);
		marker.showInfoWindow();

	}
	/**
	 * 对marker标注点点击响应事件
	 */
	public boolean onMarkerClick(final Marker marker) {
		if (marker.equals(marker2)) {
			if (aMap != null) {
				jumpPoint(marker);
			}
		}
		// Returning false does not consume the click, so the map still runs its default handling
		// for the marker.
		return false;
	}
	/**
	 * 监听点击infowindow窗口事件回调
	 */
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * 设置一个监听事件，监听要拖拽的mark4事件回调
	 */
	public void onMarkerDrag(Marker marker) {
	}
    /**
     * 设置一个监听事件，监听要拖拽的mark4事件结束回调
     */
	public void onMarkerDragEnd(Marker marker) {
	}
	 /**
     * 设置一个监听事件，监听要拖拽的mark4事件开始回调
     */
	public void onMarkerDragStart(Marker marker) {
	}
	/**
     * 设置一个在移动显示旗帜的效果
     */
	public void jumpPoint(final Marker marker) {
		// Animates the marker from 100 screen pixels above Constants.XIAN down onto it over 1500
		// ms, bouncing at the end.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(Constants.XIAN);// 坐标转换
		startPoint.offset(0, -100);
		// The start is worked out in screen pixels and then converted back to a coordinate, so the
		// drop height stays the same at any zoom.
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();// BounceInterpolator 弹跳插值器
		handler.post(new Runnable() {
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Example: 750 ms into the run the input is 0.5. The bounce curve maps it to t,
				// and the marker is placed at t of the way from the start to XIAN.
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * Constants.XIAN.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * Constants.XIAN.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// The runnable posts itself again every 16 ms until the curve reaches 1.0, so it
				// stops once the marker sits at XIAN.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}
	/**
	 * 监听amap地图加载成功事件回调
	 */
	public void onMapLoaded() {
		// 设置所有maker显示在当前可视区域地图中
		// 创建一个集合，装在坐标
		List<LatLng> listLatLngs = new ArrayList<LatLng>();
		for (int j = 0; j < ksxc_GarageInfoBeans_List.size(); j++) {
			String[] lngLat = ksxc_GarageInfoBeans_List.get(j).getPosition()
					.split(",");
			// 创建坐标
			LatLng latlng2 = new LatLng(Double.valueOf(lngLat[1]),
					Double.valueOf(lngLat[0]));
			// 装入集合
			listLatLngs.add(latlng2);
			LatLngBounds bounds = new LatLngBounds.Builder().include(latlng2)
					.build();
			 aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));  
		}
	}

	public void onClick(View v) {
		
	}
	//重写地图方法
	public View getInfoContents(Marker marker) {
		// Gives only the contents: with getInfoWindow returning null, the map draws its default
		// window frame around this view.
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}
	public View getInfoWindow(Marker marker) {
		
		return null;
	}
	public void render(Marker marker, View view) {
		//跳转
		RelativeLayout badge = (RelativeLayout) view.findViewById(R.id.badge);
		// Example: the title "Garage A,17" splits into the name "Garage A" and the id "17".
		String string=marker.getTitle();
		// strings is a field, not a local, so the badge listener reads whatever the most recent
		// render call stored in it.
		strings=string.split(",");
		badge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(KSXC_Map_Activity.this, GarageInfo_Activity.class);
				// Passes the id part of the marker title, as set in addMarkersToMap.
				intent.putExtra("garageId", strings[1]);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
			}
		});	
		// 车行名称
		String title = strings[0];
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// A title of "Garage A,17" gives the gray name "Garage A" at 15 sp.
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
					titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		// 描述
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		// The snippet holds the garage description; a null one leaves the second line blank.
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
					snippetText.length(), 0);

			snippetUi.setTextSize(15);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}
	/**
	 * 按车型获取车行列表
	 **/
	public void getCarTypeGaragesListMsg(final int offset, final String distance) {
		// Shown on the calling thread before the request starts; the handler dismisses it once the
		// response arrives.
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action",MyUrl.querygarages));
				params.add(new BasicNameValuePair("offset",String.valueOf(offset)));
				params.add(new BasicNameValuePair("fetchCount","10"));
				
				// Stored longitude first, then latitude, matching the "lng,lat" format the handler
				// splits.
				String position = KeepLocation.readLng(getApplicationContext())+","+KeepLocation.readLat(getApplicationContext());
				//获取地理名称
				String city = KeepLocation.readCity(getApplicationContext());
				String loginFlage = AppInstance.instance().getLoginflage();
				// These four branches cover each pairing of a usable position with a "yes" or "no"
				// login flag. A usable position sends the radius and the position, otherwise the
				// city is sent. Logged-in users send session credentials, the others send the car
				// type. Any other flag value adds neither, only the paging fields.
				if (!",".equals(position)&&loginFlage.equals("yes")) {//已登录且经纬度存在
					params.add(new BasicNameValuePair("orderBy", "carType"));
					params.add(new BasicNameValuePair("maxDistance", distance));
					params.add(new BasicNameValuePair("position", position));
					UserInfo userinfo = AppInstance.instance().getUserInfo();
					params.add(new BasicNameValuePair("sessionId", userinfo.getSessionId()));
					params.add(new BasicNameValuePair("encryptKey", userinfo.getEncryptKey()));
				} else if (",".equals(position)&&loginFlage.equals("yes")) {//已登录但经纬度不存在，
					params.add(new BasicNameValuePair("orderBy", "carType"));
					params.add(new BasicNameValuePair("city", city));
					UserInfo userinfo = AppInstance.instance().getUserInfo();
					params.add(new BasicNameValuePair("sessionId", userinfo.getSessionId()));
					params.add(new BasicNameValuePair("encryptKey", userinfo.getEncryptKey()));
				}else if(!",".equals(position)&&loginFlage.equals("no")){//未登录但经纬度存在
					params.add(new BasicNameValuePair("orderBy", "carType"));
					params.add(new BasicNameValuePair("maxDistance", distance));
					params.add(new BasicNameValuePair("position", position));
					params.add(new BasicNameValuePair("cartype", AppInstance.instance().getCarTypePP()));
				}else if(",".equals(position)&&loginFlage.equals("no")){//未登录且经纬度不存在
					params.add(new BasicNameValuePair("orderBy", "carType"));
					params.add(new BasicNameValuePair("city", city));
					params.add(new BasicNameValuePair("cartype", AppInstance.instance().getCarTypePP()));
				}
				// The response string, or one of the error texts the handler checks for, is passed
				// on unchanged.
				String json = JsonUtils.getRequest(KSXC_Map_Activity.this,MyUrl.getAds, params);
				android.os.Message msg = new android.os.Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				// The offset goes back with the response so the handler can tell a first page from
				// a further one.
				b.putInt("offset", offset);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 按距离获取附近车行列表
	 **/
	public void getGaragesListMsg(final int offset, final String distance) {
		mpDialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action",MyUrl.querygarages));
				// Unlike the car-type search, this one always sends the radius and position,
				// whatever the login state.
				params.add(new BasicNameValuePair("orderBy", "position"));
				params.add(new BasicNameValuePair("maxDistance", distance));
				params.add(new BasicNameValuePair("offset",String.valueOf(offset)));
				params.add(new BasicNameValuePair("fetchCount","10"));
				params.add(new BasicNameValuePair("position", KeepLocation.readLng(KSXC_Map_Activity.this)+","+KeepLocation.readLat(KSXC_Map_Activity.this)));
				String json = JsonUtils.getRequest(KSXC_Map_Activity.this,MyUrl.getAds, params);
				android.os.Message msg = new android.os.Message();
				Bundle b = new Bundle();
				b.putString("str", json);
				b.putInt("offset", offset);
				msg.what = 0;
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * 方法必须重写
	 */
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle call passed on to keep its rendering in step with
		// the activity.
		mapView.onResume();
	}
	/**
	 * 方法必须重写
	 */
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	/**
	 * 方法必须重写
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	/**
	 * 方法必须重写
	 */
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	/**
	 * 重写返回键，实现Activity跳转动态时候回退
	 */
	public void onBackPressed() {
		// The slide animation is set right after finish so it replaces the default exit
		// transition.
		finish();
		// 1.Activity跳转时的平移动画。
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onBackPressed();
	}
}
