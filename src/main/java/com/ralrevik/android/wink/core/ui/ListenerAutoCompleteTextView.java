/*
 * An AutoCompleteTextView that reports the back key, pressed while the input method is showing, to
 * an optional listener.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class ListenerAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * When this is null, back events pass through with no callback.
     */
    public EditTextBackListener mOnImeBack;

    public ListenerAutoCompleteTextView(Context ctx) {
        super(ctx);
    }
    public ListenerAutoCompleteTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }
    public ListenerAutoCompleteTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    /**
     * The listener runs only on the ACTION_UP of a back key, so one press triggers it once, not
     * twice. The event is then passed on through super.dispatchKeyEvent, and its result is
     * returned.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        //This filters out duplicate back events
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_UP) {
                if(mOnImeBack != null) {
                    mOnImeBack.onImeBack(this);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**This is the custom listener to back button events
     *
     */
    public void setOnEditTextImeBackListener(EditTextBackListener listener) {
        mOnImeBack = listener ;
    }
}
