/*
 * Shows a draggable floating icon in its own window over other apps and keeps a message-count
 * badge on it. Each start rebuilds the icon from the intent's DIRECTION and DIRECTION_Y extras and
 * adds it through WindowManager. viewAdded records whether the view is attached, so refresh can
 * choose between addView and updateViewLayout. Broadcasts with three actions reach
 * UpdateMessageBroadcastReceiver, which turns them into HandlerUI messages that change the badge
 * or the icon's visibility. Dragging moves the window and a tap opens FunctionActivity; onDestroy
 * removes the window and unregisters the receiver.
 */
package com.dordenix.arc.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenix.arc.FunctionActivity;
import com.dordenix.arc.ui.FloatView;
import com.dordenix.arc.ui.FloatViewLayout;
import com.dordenix.arc.utils.ResourceUtil;

import java.util.List;

/**
 * 显示悬浮框的service
 */
public class FloatService extends Service {

	private View view;
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private ImageView homeButton;
	private TextView msgNumTip;
	
	/**
	 * True only between a successful addView and the next removeView; refresh and removeView both
	 * rely on it.
	 */
	private boolean viewAdded = false;
	
	/**
	 * Distinct message codes used only to route HandlerUI messages.
	 */
	private static final int UPDATE_MESSAGE = 256;
	private static final int UPDATE_VIEW_GONE = 512;
	private static final int UPDATE_VIEW_VISBILE = 768;
	private HandlerUI mHandlerUI;
	private UpdateMessageBroadcastReceiver mBroadcastReceiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initParams();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		removeView();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initParams(){
		mBroadcastReceiver = new UpdateMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dordenix.messagenum");
		filter.addAction("com.dordenix.gone");
		filter.addAction("com.dordenix.visible");
		registerReceiver(mBroadcastReceiver, filter);
		
		// The no-argument Handler constructor binds to the looper of the calling thread. onCreate
		// runs on the main thread, so handled messages touch views there.
		mHandlerUI = new HandlerUI();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// a start while the icon shows replaces it with the new one
		removeView();
		createFloatView(intent);
		refresh();
		return START_REDELIVER_INTENT | START_STICKY;
	}

	public void removeView(){
		if (viewAdded) {
			try {
				// Throws IllegalArgumentException if the window manager no longer holds the view.
				// The flag is cleared anyway, so the next refresh adds the view afresh.
				windowManager.removeView(view);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			viewAdded = false;
		}
	}
	
	private void createFloatView(Intent intent){
		ResourceUtil.init(this);
		view = LayoutInflater.from(FloatService.this).inflate(ResourceUtil.getResLayoutId("arc_float_view"), null);
		homeButton = (ImageView) view.findViewById(ResourceUtil.getResViewId("arc_icon"));
		msgNumTip = (TextView) view.findViewById(ResourceUtil.getResViewId("msg_num_tip"));
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // DIRECTION_Y falls back to 0.2f when the extra is missing.
        mLayoutParams = new FloatViewLayout(windowManager, 
        		(FloatView.Direction) intent.getSerializableExtra("DIRECTION"), intent.getFloatExtra("DIRECTION_Y", 0.2f));
        
        view.setVisibility(View.VISIBLE);
        view.setOnTouchListener(new View.OnTouchListener() {
			private float mTouchStartX;
			private float mTouchStartY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// View-relative coordinates, that is, where inside the icon the finger landed.
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					Log.d("onTouch", "mTouchStartX="+mTouchStartX);
					Log.d("onTouch", "mTouchStartY="+mTouchStartY);
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d("onTouch", ""+(int)(event.getRawX()-mTouchStartX));
					Log.d("onTouch", ""+(int)(event.getRawY()-mTouchStartY));
					// Raw screen position minus the grab offset keeps the grabbed point under the
					// finger. For example, a touch at (10, 20) inside the icon that moves to raw
					// (300, 500) sets the window to (290, 480).
					refreshView((int)(event.getRawX()-mTouchStartX), 
							(int)(event.getRawY()-mTouchStartY));
					break;
				case MotionEvent.ACTION_UP:
					// a release without movement counts as a tap
					if (event.getX() - mTouchStartX == 0 && event.getY()- mTouchStartY == 0) {
						Intent startArcView = new Intent(FloatService.this, FunctionActivity.class);
						startArcView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startArcView);						
					}
					break;
				default:
					break;
				}
				// Consuming every event keeps the rest of the gesture coming to this listener.
				return true;
			}
		});
        
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent startArcView = new Intent(FloatService.this, FunctionActivity.class);
				startArcView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startArcView);
			}
		});
	}
	
	private void refreshView(int x, int y){
		mLayoutParams.x = x;
		mLayoutParams.y = y;
		refresh();
	}
	
	/**
	 * Calls addView on the first call and updateViewLayout after that, so the same call both
	 * attaches and repositions the window.
	 */
	private void refresh(){
		if (viewAdded) {
			windowManager.updateViewLayout(view, mLayoutParams);
		}else {
			windowManager.addView(view, mLayoutParams);
			viewAdded = true;
		}
	}
	
	private void updateMessgeTips(int messageNum){
		// A count of 3 shows the badge with the text "3"; zero hides it. Either way, refresh
		// re-lays out the window for the new content.
		if(messageNum!=0){
			msgNumTip.setVisibility(View.VISIBLE);
			msgNumTip.setText("" + messageNum);
		}else {
			msgNumTip.setVisibility(View.GONE);
		}
		refresh();
	}

	public static boolean isServiceRunning(android.content.Context mContext) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		// Scans every running service for this class's fully qualified name; an empty list returns
		// false straight away.
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(
					"com.dordenix.arc.service.FloatService")) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	class HandlerUI extends Handler {  
	    
	    public HandlerUI() {  
	    }
	  
	    public HandlerUI(Looper looper) {  
	        super(looper);  
	    }
	  
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {  
	        case UPDATE_MESSAGE:
	        	// A broadcast without a MESSAGE_NUM int reads as 0 here and hides the badge.
	        	updateMessgeTips(msg.getData().getInt("MESSAGE_NUM"));
	        	break;
	        case UPDATE_VIEW_GONE:
	        	view.setVisibility(View.GONE);
	        	break;
	        case UPDATE_VIEW_VISBILE:
	        	view.setVisibility(View.VISIBLE);
	        	break;
	        default:  
	            super.handleMessage(msg);  
	        }  
	    }
	}  
	
	public class UpdateMessageBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dordenix.messagenum")) {
				Message msg = mHandlerUI.obtainMessage(UPDATE_MESSAGE);
				// The broadcast's extras travel as the message data, so the sender must put
				// MESSAGE_NUM there.
				msg.setData(intent.getExtras());
				mHandlerUI.sendMessage(msg);
			} else if (action.equals("com.dordenix.gone")) {
				mHandlerUI.sendEmptyMessage(UPDATE_VIEW_GONE);
			} else if (action.equals("com.dordenix.visible")) {
				mHandlerUI.sendEmptyMessage(UPDATE_VIEW_VISBILE);
			}
		}
		
	}
	
}
