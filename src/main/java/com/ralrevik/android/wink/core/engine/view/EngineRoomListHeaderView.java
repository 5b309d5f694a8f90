/*
 * A relative layout that inflates a header layout into itself and offers setters for its title
 * text and for the visibility of a progress bar. Every constructor runs init, so both child fields
 * are set before any setter can be called.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

public class EngineRoomListHeaderView extends RelativeLayout {

    public ProgressBar mProgressBar;
    public TextView mTitle;

    public EngineRoomListHeaderView(Context context) {
        super(context);
        init();
    }

    public EngineRoomListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EngineRoomListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void hideProgress() {
        // GONE rather than INVISIBLE, so the bar takes no layout space while it is hidden.
        mProgressBar.setVisibility(GONE);
    }

    public final void init() {
        // Inflates with this view as the root, so the children are attached directly and the
        // findViewById calls below can find them.
        RelativeLayout.inflate(getContext(), R.layout.er_list_header_view, this);
        mTitle = findViewById(R.id.title);
        mProgressBar = findViewById(R.id.progress_bar);
    }

    public void setText(CharSequence text) {
        mTitle.setText(text);
    }

    public void setText(int id) {
        mTitle.setText(id);
    }

    public void showProgress() {
        mProgressBar.setVisibility(VISIBLE);
    }

}
