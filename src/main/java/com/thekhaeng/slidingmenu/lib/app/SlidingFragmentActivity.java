/*
 * The AppCompatActivity form of the sliding activity, with the same layering. The base class does
 * each step first and the SlidingActivityHelper follows with the same arguments. The helper is
 * created in onCreate, so setContentView, setBehindContentView and findViewById need onCreate to
 * have run.
 */
package com.thekhaeng.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

public class SlidingFragmentActivity extends AppCompatActivity {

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
	 * Views outside the activity's own hierarchy, such as the menu behind it, are found only
	 * through the helper's fallback lookup.
	 */
	public <T extends View> T findViewById(@IdRes int id) {
		T v;
		v = super.findViewById(id);
		if (v != null)
			return v;
		return mHelper.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}

	public void setContentView(int id) {
		// Inflating with a null parent drops the layout parameters of the layout's root. The next
		// overload gives the view MATCH_PARENT both ways.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = mHelper.onKeyUp(keyCode, event);
		if (b)
			return b;
		return super.onKeyUp(keyCode, event);
	}


}
