/*
 * An edit text that gives up focus when the back key reaches it before the input method, while
 * still passing the key on through normal dispatch.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class DismissableEditText extends AppCompatEditText {

    public DismissableEditText(Context context) {
        super(context);
    }

    public DismissableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DismissableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Drops focus when back is pressed while the keyboard is showing.
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Both the down and the up event of the back key clear focus. The event then goes through
        // dispatchKeyEvent, and that result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            clearFocus();
        }
        return super.dispatchKeyEvent(event);
    }
}
