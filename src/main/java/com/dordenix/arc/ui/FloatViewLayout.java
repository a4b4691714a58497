/*
 * Builds the window parameters for the floating icon: a non-focusable, wrap-content system alert
 * window anchored at the top-left corner. It is placed at the left or right screen edge, at a
 * height given as a fraction of the screen.
 */
package com.dordenix.arc.ui;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public class FloatViewLayout extends WindowManager.LayoutParams {

    public FloatViewLayout(WindowManager windowManager, FloatView.Direction direction, float directionY) {
        width = WRAP_CONTENT;
        height = WRAP_CONTENT;
        type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        format = PixelFormat.RGBA_8888;
        gravity = Gravity.TOP | Gravity.LEFT;
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        x = direction == FloatView.Direction.RIGHT ? screenWidth : 0;
        // A fraction outside the range (0, 1] puts the icon at the top; otherwise, for example
        // 0.25 on a 1920 pixel screen gives y = 480.
        if (directionY <= 0 || directionY > 1.0f) {
            y = 0;
        } else {
            y = (int) (screenHeight * directionY);
        }
    }
}
