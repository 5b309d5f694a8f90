/*
 * A ListActivity that carries the same helper delegation as the other sliding activities. It also
 * installs a bare ListView as its first content, so the list exists before any subclass layout is
 * set.
 */
package com.thekhaeng.slidingmenu.lib.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * List activity with a sliding menu behind its content.
 */
public class SlidingListActivity extends ListActivity {

	public SlidingActivityHelper mHelper;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
		// ListActivity looks for a ListView whose id is android.R.id.list. This view supplies one,
		// and setting it as content also registers it with the helper as the above view.
		ListView v = new ListView(this);
		v.setId(android.R.id.list);
		// A subclass that calls setContentView after super.onCreate replaces this list, and its
		// own layout then needs a ListView with that id.
		this.setContentView(v);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * Returns a plain View rather than a generic type. The activity's hierarchy is searched first,
	 * and the helper is asked only when that search returns null.
	 */
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return mHelper.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}

	public void setContentView(int id) {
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
