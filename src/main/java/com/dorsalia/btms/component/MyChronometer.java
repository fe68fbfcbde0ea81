/*
 * Chronometer subclass whose constructors pass straight through; the only change is in the window
 * visibility callback.
 */
package com.dorsalia.btms.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

/***
 * 计时器，窗口可见性变化时始终按可见处理，使计时不因窗口隐藏而停止
 */
public class MyChronometer extends Chronometer {

    public MyChronometer(Context context) {
        super(context);
    }


    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {

        // The real argument is dropped, so the base class sees VISIBLE even when the window
        // becomes GONE or INVISIBLE.
        super.onWindowVisibilityChanged( View.VISIBLE);
    }
}
