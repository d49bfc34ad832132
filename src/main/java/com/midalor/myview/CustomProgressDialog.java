/*
 * A loading dialog created through createDialog with the custom style and layout and centered in
 * its window; its message text can be changed afterwards.
 */
package com.midalor.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.midalor.yxgactivitys.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		// The content must be set here, before setMessage is called, because setMessage looks up
		// its TextView inside this layout.
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/** 设置提示文字 */
	public void setMessage(String strMessage) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
	}
}
