/*
 * Shows a short toast from either a text message or a string resource id, and does nothing when
 * the context is null.
 */
package com.midalor.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	
	public static void myToast(Context context,String str){
		if (context!=null) {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
		
	}
	public static void myToast(Context context,int str){
		if (context!=null) {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
		
	}
}
