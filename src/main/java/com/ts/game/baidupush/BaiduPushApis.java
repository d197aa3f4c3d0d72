/*
 * Starts the Baidu push service for the given activity and keeps that activity in a static field;
 * a null activity is logged and nothing else happens.
 */
package com.ts.game.baidupush;

import android.app.Activity;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;

public class BaiduPushApis 
{
	public static Activity context ;
	public static String tag = "BaiduPushAPis";
	
	public static void Start(Activity _context)
	{
		Log.d(tag, "baiduPush初始化!");
		if (_context == null) 
		{
			Log.d(tag, "Context 为空!");
			return;
		}
		context = _context;
		
		PushManager.startWork(context, 0, "YOUR_BAIDU_PUSH_API_KEY");
        
	
	}
	
	
}
