/*
 * Runs a background service that, while the user is logged in with a non-guest account, asks the
 * server every fifteen minutes whether the login is still valid. onCreate starts a Timer whose
 * task checks RuntimeData. A guest or logged-out state stops the service; otherwise
 * checkLoginStatus sends a request through HttpManager. A false result from the server logs the
 * user out locally, notifies ArcSDK and stops the service, and onDestroy cancels the timer so no
 * further checks run.
 */
package com.dordenix.arc.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordenix.arc.net.HttpManager;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.PWUserType;
import com.dordenix.arc.sdk.RuntimeData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginStatusService extends Service {

	private final static String TAG = "CheckLoginStatusService";
	
	/**
	 * 15 × 60 × 1000 = 900,000 ms, used as both the first delay and the repeat period, so no check
	 * runs at start-up.
	 */
	private static long TASK_PERIOD_TIME = 1000*60*15;//15 minutes
	
	private Timer timer;
	
	private Context mContext;
	
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	
	/**
	 * start service
	 * @param context
	 */
	public static void startCheckLoginStatusService(Activity context) {
		Intent intent = new Intent(context, CheckLoginStatusService.class);
		context.startService(intent);
	}
	
	/**
	 * stop service
	 * @param context
	 */
	public static void stopCheckLoginStatusService(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, CheckLoginStatusService.class);
		context.stopService(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext = getApplicationContext();
		
		// onCreate runs once per service instance, so repeated startService calls do not add a
		// second schedule.
		runTask();
		
	}
	
	private void runTask(){
		if(timer==null){
			timer = new Timer();
		}		
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer's own background thread, not the main thread. Calling stopSelf
				// from here leads to onDestroy, which cancels this timer.
				if (RuntimeData.getInstance().isLoggedIn()) {
					if (RuntimeData.getInstance().getLastUser(CheckLoginStatusService.this).getUserType() != PWUserType.Guest) {
						checkLoginStatus();
					} else {
						stopSelf();
					}
				}else {
					stopSelf();
				}
			}
		}, TASK_PERIOD_TIME, TASK_PERIOD_TIME);
	}
	
	
	private void checkLoginStatus(){
		HttpManager httpManager = new HttpManager(CheckLoginStatusService.this);
		
		httpManager.checkLoginStatus(CheckLoginStatusService.this, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				String result = response.toString();
				Log.d(TAG, "LoginStatus:"+result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject object = new JSONObject(result);
						// optBoolean yields false when "result" is absent or not a boolean, so
						// such a reply also logs the user out. Text that is not JSON throws and
						// leaves the login untouched.
						boolean loginStatus = object.optBoolean("result");
						if (!loginStatus) {
							RuntimeData.getInstance().logOut(mContext);
							ArcSDK.getInstance().onLogOutSuccess();
							stopSelf();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer!=null) {
			timer.cancel();
		}
		timer = null;
		Log.d("PWEService", "onDestroy");
	}
	
	public static boolean isServiceRunning(Context mContext) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(CheckLoginStatusService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
