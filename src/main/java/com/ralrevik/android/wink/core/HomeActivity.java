/*
 * Plain BaseActivity with no behavior of its own; onCreate only calls super.
 */
package com.ralrevik.android.wink.core;

import android.os.Bundle;

public class HomeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
