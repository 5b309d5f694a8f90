package com.drarevel.blinkup;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Activity that shows a BlinkupSurfaceView. The screen stays on at full brightness so the device's
 * light sensor can read the frames.
 */
public class BaseBlinkupGLActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = 1f;
        getWindow().setAttributes(params);
    }
}
