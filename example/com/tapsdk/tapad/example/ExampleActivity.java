/*
 * Provides the single Activity the example jobs run in: a bare FrameLayout as its whole content,
 * with permission results handed on to the permission library's static handler.
 */
package com.tapsdk.tapad.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lorradex.permission.PermissionRequester;

/**
 * The example app's one screen: a container that ads are shown in.
 */
public class ExampleActivity extends Activity {

    /**
     * Public so the jobs can add ad views and cards straight into it.
     */
    public FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // ReportJob delivers its simulated prompt answers through this method.
        PermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
