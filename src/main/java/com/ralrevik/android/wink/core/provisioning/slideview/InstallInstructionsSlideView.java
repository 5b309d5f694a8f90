/*
 * Slide whose text button opens installation instructions in a web view. setInstructions shows
 * that button only when the instructions carry a URL, and both initView and setInstructions label
 * it with the instructions' title when one is present.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.model.Product;

public class InstallInstructionsSlideView extends StandardSlideView {


    public Product.Instructions mInstructions;

    public InstallInstructionsSlideView(Context context) {
        super(context);
    }

    public InstallInstructionsSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstallInstructionsSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        super.initView();
        // Falls back to the generic installation-guide label when no instructions or title have
        // been set yet.
        if(mInstructions != null && mInstructions.getTitle() != null){
            mTextButton.setText(mInstructions.getTitle());
        }else {
            mTextButton.setText(R.string.installation_guide);
        }
    }

    @Override
    public void onTextButtonPressed(){
        // Opens the web view only when the instructions have a URL.
        if(mInstructions.getUrl() != null){
            WebviewActivity.open(getContext(), mInstructions);
        }
    }

    public void setInstructions(Product.Instructions instructions){
        mInstructions = instructions;

        if(mInstructions != null){
            // Without a URL the button is left as it was rather than hidden.
            if(mInstructions.getUrl() != null){

                showTextButton(true);
            }

            if(mInstructions.getTitle() != null){
                mTextButton.setText(mInstructions.getTitle());
            }
        }
    }
}
