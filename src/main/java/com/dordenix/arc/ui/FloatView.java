/*
 * Provides an abstract floating icon that sits in its own system window above other apps and can
 * be dragged by touch. The window parameters are built once by FloatViewLayout from a screen side
 * and a vertical fraction, then changed in place as the icon moves. The viewAdded flag records
 * whether the view is attached, and it decides whether a refresh calls addView or
 * updateViewLayout. A touch that ends where it began calls the subclass's onIconClick.
 */
package com.dordenix.arc.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenix.arc.utils.ResourceUtil;

public abstract class FloatView extends ViewGroup {
    public enum Direction { LEFT, RIGHT }
    public static final String DIRECTION = "DIRECTION";
    public static final String DIRECTION_Y = "DIRECTION_Y";
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Zero means not yet measured; it is filled in on the first drag.
     */
    private int statusBarHeight;
    private TextView mMessageTips;
    private ImageView mIcon;
    private RelativeLayout viewGroup;
    /**
     * Finger position inside the view at ACTION_DOWN, subtracted from screen coordinates so the
     * view keeps that offset rather than jumping its corner under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private boolean viewAdded = false;

    public FloatView(Context context, WindowManager windowManager,
                     FloatView.Direction direction, float directionY) {
        super(context);
        mContext = context;
        mWindowManager = windowManager;
        // This single params object is shared by every attach and layout update, so drags change
        // its x and y directly.
        mLayoutParams = new FloatViewLayout(mWindowManager, direction, directionY);
    }

    /**
     * 初始化view
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Whatever child and params are passed, this inflates the arc_float_view layout and adds
        // it with the window params; ResourceUtil is initialized with the stored context before
        // ids are looked up by name.
        ResourceUtil.init(mContext);
        View view = LayoutInflater.from(getContext())
                .inflate(ResourceUtil.getResLayoutId("arc_float_view"), this, false);
        mMessageTips = ((TextView) view.findViewById(ResourceUtil.getResViewId("msg_num_tip")));
        mIcon = ((ImageView) view.findViewById(ResourceUtil.getResViewId("arc_icon")));
        super.addView(view, mLayoutParams);
    }

    /**
     * 获得悬浮窗的点击事件，通过mLayoutParams.x,mLayoutParams.y确定view的位置
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen based, for example rawX 300 with a start offset of 20
                // gives a window x of 280.
                int moveX = (int)(event.getRawX() - mTouchStartX);
                int moveY = (int)(event.getRawY() - mTouchStartY);
                refreshView(moveX, moveY);
                break;
            case MotionEvent.ACTION_UP:
                // Only an exact match of the up and down positions counts as a click, so a
                // movement of even one pixel is treated as a drag.
                if (event.getX() - mTouchStartX == 0 && event.getY() - mTouchStartY == 0) {
                    onIconClick();
                    Toast.makeText(mContext, "you click UpdateBtn", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Consuming every event is what keeps MOVE and UP events coming after DOWN.
        return true;
    }

    //通过x,y设定悬浮窗位置
    private void refreshView(int x, int y) {
        // The status bar height is read once from the top of the visible display frame and then
        // cached.
        if (statusBarHeight == 0) {
            View rootView = getRootView();
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            statusBarHeight = rect.top;
        }
        this.mLayoutParams.x = x;
        // For example rawY 500, a start offset of 30 and a 60 pixel status bar give y = 470 - 60 =
        // 410.
        this.mLayoutParams.y = (y - this.statusBarHeight);
        refresh();
    }

    private void refresh() {
        // updateViewLayout only applies to an attached view, so a view that is not yet attached is
        // attached instead.
        if (this.viewAdded) {
            this.mWindowManager.updateViewLayout(this, this.mLayoutParams);
            return;
        }
        showFLoatView();
    }

    public void showFLoatView() {
        if(!viewAdded) {
            mWindowManager.addView(this, mLayoutParams);
            viewAdded = true;
        }
    }

    public abstract void onIconClick();

    public void removeFloatView(){
        if(viewAdded) {
            mWindowManager.removeView(this);
            viewAdded = false;
        }
    }

    /**
     * Zero hides the badge and any other value, negative ones included, is shown as text; the
     * refresh that follows also attaches the view if it is not yet showing.
     */
    public void updateMessgeTips(int messageNum) {
        if (messageNum != 0) {
            mMessageTips.setVisibility(VISIBLE);
            mMessageTips.setText(messageNum + "");
        } else {
            mMessageTips.setVisibility(GONE);
        }
        refresh();
    }
}
