package com.ralrevik.android.wink.core.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that does nothing, so that callers override only the callback they need.
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
