package com.midalor.yxgactivitys;

import android.app.Activity;

/**
 * 界面的基类，各界面共用。
 */
public class BaseActivity extends Activity {

}
