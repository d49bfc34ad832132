/*
 * Shows the current user's friend list from Tencent Weibo or Sina Weibo through ShareSDK, fifteen
 * entries per request, in one ListView. A button click or a pull on the refresh view calls
 * getTencentData or getSinaData. The SDK listener wraps the raw friend maps in a Message, and the
 * Handler turns them into TencentBean rows and rebuilds the adapter. These steps share the fields
 * isTencent, pageSize, listdm and visibleLastIndex. init must run before any request, because it
 * creates the progress dialog that every request shows.
 */
package com.midalor.yxgactivitys;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.midalor.adapter.Tencent_ListViewAdapter;
import com.midalor.bean.TencentBean;
import com.midalor.myview.CustomProgressDialog;
import com.midalor.myview.PullToRefreshView;
import com.midalor.utils.GetStringDate;
import com.midalor.utils.Logger;
import com.midalor.utils.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_sina_tencent extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener,AbsListView.OnScrollListener,
        View.OnClickListener {

    private ImageView btn_tencent;
    private ImageView btn_sina;
    private TextView txt;
    private PullToRefreshView mPullToRefreshView;
    private int visibleLastIndex = 0;   //最后的可视项索引
    /**
     * Chooses the source for pull refreshes; it starts false, so a pull before any button click
     * loads Sina.
     */
    private boolean isTencent;
    private ListView tencent_LV;

    /**
     * One list holds rows from either platform, and a response with offset 0 empties it before
     * filling.
     */
    private List<TencentBean> listdm = new ArrayList<TencentBean>();
    /**
     * Counts the non-empty pages received since the last reset and is passed as the offset of the
     * next request; for example, after two pages a footer pull asks for offset 2.
     */
    private int pageSize = 0;
    private LinearLayout ll;
    public static CustomProgressDialog mpDialog;

    /**
     * Only the label goes into the arguments bundle, under the key "sinatencent".
     */
    static Fragment_sina_tencent newInstance(CharSequence label, String userId, String type) {
        Fragment_sina_tencent d = new Fragment_sina_tencent();
        Bundle args = new Bundle();
        args.putCharSequence("sinatencent", label);
        d.setArguments(args);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragmen_sina_tencent, container, false);

        init(v);        //初始化
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /* 初始化 */
    private void init(View v) {

        findViewById(v);
        setOnListener();
        // Static, so it is replaced each time a view is created. Every request shows it, and
        // handleMessage, onError or onCancel dismisses it.
        mpDialog = CustomProgressDialog.createDialog(getActivity());

        ShareSDK.initSDK(getActivity());
    }

    private void findViewById(View v) {
        btn_tencent = (ImageView) v.findViewById(R.id.btn_tencent);
        btn_sina = (ImageView) v.findViewById(R.id.btn_sina);
        txt = (TextView) v.findViewById(R.id.txt);
        // Loads a bundled font from assets for the title text.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FZHCJW.TTF");
        txt.setTypeface(tf);
        tencent_LV = (ListView) v.findViewById(R.id.tencent_LV);
        mPullToRefreshView = (PullToRefreshView) v
                .findViewById(R.id.main_pull_refresh_view);
        ll=(LinearLayout)v.findViewById(R.id.ll);
    }

    private void setOnListener() {
        btn_sina.setOnClickListener(this);
        btn_tencent.setOnClickListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setLastUpdated(GetStringDate.getDate());
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        tencent_LV.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tencent:
                // Switching platform resets the offset to 0 so the Handler clears the other
                // platform's rows; clicking the same button again keeps pageSize and so appends
                // the next page.
                if (!isTencent) pageSize = 0;
                isTencent = true;
                getTencentData(pageSize);
                break;
            case R.id.btn_sina:
                if (isTencent) pageSize = 0;
                isTencent = false;
                getSinaData(pageSize);
                break;
            default:
                break;
        }

    }

    /**************************************
     * 新浪***********************************************************
     **/
    private void getSinaData(final int offset) {
        mpDialog.show();
        // Initialises the SDK before each request, since onStop stops it and the fragment may be
        // restarted without a new view.
        ShareSDK.initSDK(getActivity());
        SinaWeibo weibo = new SinaWeibo(getActivity());
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                mpDialog.dismiss();
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> stringObjectHashMap) {
                // Only friend-list results are forwarded; the offset travels in the Bundle so the
                // Handler can tell a refresh from an append.
                if (action == Platform.ACTION_GETTING_FRIEND_LIST) {

                    Logger.e(">>>", stringObjectHashMap.toString());
                    ArrayList<HashMap<String, Object>> friends = (ArrayList<HashMap<String, Object>>) stringObjectHashMap
                            .get("users");
                    Message ms = new Message();
                    ms.obj = friends;
                    // arg1 tells the Handler which platform's keys to read: 2 is Sina, 1 is
                    // Tencent.
                    ms.arg1 = 2;
                    Bundle b=new Bundle();
                    Logger.e("offset",offset+"");
                    b.putInt("offset",offset);
                    ms.setData(b);
                    hand.sendMessage(ms);

                }

            }

            @Override
            public void onCancel(Platform platform, int i) {
                mpDialog.dismiss();
            }
        });
        // Asks for 15 friends at the given offset; the result arrives in onComplete, onError or
        // onCancel.
        weibo.listFriend(15, offset, null);

    }

    /***************************************
     * 腾讯***********************************************************
     **/
    private void getTencentData(final int offset) {
        mpDialog.show();
        ShareSDK.initSDK(getActivity());
        TencentWeibo tweibo = new TencentWeibo(getActivity());
        tweibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                mpDialog.dismiss();
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> stringObjectHashMap) {
                if (action == Platform.ACTION_GETTING_FRIEND_LIST) {

                    Logger.e(">>>", stringObjectHashMap.toString());
                    ArrayList<HashMap<String, Object>> friends = (ArrayList<HashMap<String, Object>>) stringObjectHashMap
                            .get("info");
                    Message ms = new Message();
                    ms.obj = friends;
                    ms.arg1 = 1;
                    Bundle b=new Bundle();
                    b.putInt("offset",offset);
                    ms.setData(b);
                    hand.sendMessage(ms);

                }

            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (action == Platform.ACTION_GETTING_FRIEND_LIST) {
                  Logger.e(">>>===onCancel=","onCancel");
                }
                mpDialog.dismiss();

            }
        });
        // Same page size as the Sina request, so both paths page alike.
        tweibo.listFriend(15, offset, null);

    }

    // 获取数据并展示
    Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A response that arrives after the fragment has left its activity is dropped; the
            // dialog is not dismissed in that case.
            if (getActivity() == null) {
                return;
            }
            switch (msg.arg1) {
                case 1:
                    //腾讯
                    ll.setVisibility(View.GONE);
                    int tencentOffset=msg.getData().getInt("offset");
                    ArrayList<HashMap<String, Object>> tencentFriends = (ArrayList<HashMap<String, Object>>) msg.obj;

                    // A null or empty page only shows the "data over" toast and leaves pageSize as
                    // it was, so the next footer pull asks for the same offset again.
                    if (tencentFriends!=null&&tencentFriends.size() != 0) {
                        if(tencentOffset==0){     //刷新
                            listdm.clear();
                        }

                        for (int i = 0; i < tencentFriends.size(); i++) {
                            TencentBean tb = new TencentBean();
                            // Each field is read with toString, so a friend map lacking "head",
                            // "name" or "nick" throws a NullPointerException here.
                            tb.setHead(tencentFriends.get(i).get("head").toString());
                            tb.setId(tencentFriends.get(i).get("name").toString());
                            tb.setNick(tencentFriends.get(i).get("nick").toString());
                            listdm.add(tb);
                        }

                        // The adapter is rebuilt over the whole list; false selects the Tencent
                        // display mode, while the Sina branch passes true.
                        tencent_LV.setAdapter(new Tencent_ListViewAdapter(getActivity(),listdm,false));
                        if (tencentOffset != 0) {
                            // A new adapter moves the list back to the top, so on appends the view
                            // jumps back to the last row seen before loading.
                            tencent_LV.setSelection(visibleLastIndex);
                        }
                        // The page is counted only after rows were added, which makes the next
                        // request start past it.
                        pageSize++;
                    } else {
                        MyToast.myToast(getActivity(), R.string.dataover);
                    }

                    mpDialog.dismiss();
                    break;
                case 2:		//新浪
                    ll.setVisibility(View.GONE);
                    int sinaOffset=msg.getData().getInt("offset");
                    ArrayList<HashMap<String, Object>> sinaFriends = (ArrayList<HashMap<String, Object>>) msg.obj;

                    if (sinaFriends!=null&&sinaFriends.size() != 0) {
                        if(sinaOffset==0){     //刷新
                            listdm.clear();
                        }

                        for (int i = 0; i < sinaFriends.size(); i++) {
                            TencentBean tb = new TencentBean();
                            // Sina rows take the large avatar, the string id and the screen name,
                            // mapped onto the same bean fields as Tencent.
                            tb.setHead(sinaFriends.get(i).get("avatar_large").toString());
                            tb.setId(sinaFriends.get(i).get("idstr").toString());
                            tb.setNick(sinaFriends.get(i).get("name").toString());
                            listdm.add(tb);
                        }
                        tencent_LV.setAdapter(new Tencent_ListViewAdapter(getActivity(), listdm,true));
                        if (sinaOffset != 0) {
                            tencent_LV.setSelection(visibleLastIndex);
                        }
                        pageSize++;
                    } else {
                        MyToast.myToast(getActivity(), R.string.dataover);
                    }

                    mpDialog.dismiss();
                    break;
            }
        }

    };

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        // A header pull always restarts at offset 0, which makes the Handler replace the list.
        pageSize = 0;
        if (isTencent) {
            getTencentData(pageSize);
        } else {
            getSinaData(pageSize);
        }
        // The pull indicator is reset as soon as the request is issued; the progress dialog then
        // stays up until a callback dismisses it.
        mPullToRefreshView.onHeaderRefreshComplete();

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        // A footer pull reuses pageSize unchanged, so it fetches the page after the last non-empty
        // one.
        if (isTencent) {
            getTencentData(pageSize);
        } else {
            getSinaData(pageSize);
        }
        mPullToRefreshView.onFooterRefreshComplete();

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, with the first visible row at 10 and 5 rows on screen, the value becomes
        // 14.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onStop() {
        // Stops the SDK when the fragment stops; getSinaData and getTencentData initialise it
        // again before their next request.
        ShareSDK.stopSDK(getActivity());
        super.onStop();
    }

}
