/*
 * A plain Activity that hands its sliding-menu behaviour to a SlidingActivityHelper. Each
 * lifecycle, content, view-lookup and key-up method does the Activity's own step and then passes
 * the same arguments to the helper. The helper is only created in onCreate, so every content or
 * lookup call must come after onCreate.
 */
package com.thekhaeng.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingActivity extends Activity {

    public SlidingActivityHelper mHelper;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Looks in the activity's own content first and asks the helper only on null. An id present in
     * both places resolves to the activity's view.
     */
    public <T extends View> T findViewById(int id) {
        T v;
        v = super.findViewById(id);
        if (v != null) return v;
        return mHelper.findViewById(id);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    public void setContentView(int id) {
        this.setContentView(getLayoutInflater().inflate(id, null));
    }

    public void setContentView(View v) {
        this.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        mHelper.registerAboveContentView(v, params);
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        mHelper.setBehindContentView(v, params);
    }

    public void setBehindContentView(View v) {
        this.setBehindContentView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The helper sees the key first; if it returns true, the Activity's default handling is
     * skipped.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b) return b;
        return super.onKeyUp(keyCode, event);
    }
}
