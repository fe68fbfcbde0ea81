/*
 * Base screen that fixes the setup order. onCreate sets the subclass's layout, binds its
 * ButterKnife views, and then calls initViews before initDatas, so data setup can rely on the
 * views. It also offers screen starts and short toasts.
 */
package com.dorsalia.btms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

public abstract class BaseActivity extends Activity {

    public abstract int getLayoutid();

    protected abstract void initViews();

    protected abstract void initDatas();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutid());
        ButterKnife.bind(this);
        initViews();
        initDatas();
    }

    public void forwardActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showTip(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }
}
