/*
 * Splash screen that decides when to open the main screen. On Android 5.0 and later it forwards at
 * once. On older versions it polls BaseApplication.ready every 500 ms and, once it is true,
 * forwards after a further 500 ms. All delayed work goes through mHandler, which onDestroy empties
 * so nothing fires after the screen is gone.
 */
package com.dorsalia.btms;

import android.os.Build;
import android.os.Handler;

import com.dorsalia.btms.util.PLog;

public class WelcomeActivity extends BaseActivity {

    protected Handler mHandler = new Handler();

    /**
     * 检查是否加载完成应用
     */
    public void checkLoad() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ //5.0以上
            forwardActivity(MainActivity.class);
            finish();
        }else{
            PLog.d("--checkLoad:" + BaseApplication.ready);
            if (BaseApplication.ready) { //加载完成
                // Drops any queued check so that only the forwarding runnable remains.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forwardActivity(MainActivity.class);
                        finish();
                    }
                }, 500);
            } else {
                retryCheck(500);
            }
        }
    }

    @Override
    public int getLayoutid() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initDatas() {
        checkLoad();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void retryCheck(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLoad();
            }
        }, delay);
    }
}
