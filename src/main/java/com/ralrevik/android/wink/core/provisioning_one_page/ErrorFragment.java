/*
 * Shows a full-screen error for a failed add-to-Wink step and reports the user's choice back to a
 * caller. The caller sets the error type and the click callback before the view is built, because
 * onViewCreated reads the error type once to pick the image, title and help text. Each button
 * dismisses the fragment first, then calls the matching callback method if a callback is set.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class ErrorFragment extends BaseFragment {

    public interface OnActionClick {
        public abstract void clickedHelp();
        public abstract void clickedTryAgain();
    }

    public enum ErrorType {
        NO_LIGHTS_FOUND,
        HUB_DID_NOT_PAIR
    }

    /**
     * Optional listener; when it is null, both buttons still dismiss the screen but nothing is
     * notified.
     */
    public OnActionClick mActionClick;
    /**
     * Read only in onViewCreated, so a change after the view exists has no effect on what is
     * shown. Any value other than NO_LIGHTS_FOUND, null included, selects the hub-pairing
     * resources.
     */
    public ErrorType mErrorType;

    public void setActionClick(OnActionClick actionClick){
        mActionClick = actionClick;
    }

    public void setErrorType(ErrorType errorType){
        mErrorType = errorType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.add_to_wink_error_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        ImageView errorImage = (ImageView) view.findViewById(R.id.error_image);

        // All three ternaries test the same condition, so image, title and help text always come
        // from one error type. For example, HUB_DID_NOT_PAIR yields plug_in_hub,
        // cant_connect_to_hub and cant_connect_to_hub_help.
        errorImage.setImageBitmap(Utils.getRoundedCornerBitmap(getActivity(),
            mErrorType == ErrorType.NO_LIGHTS_FOUND ? R.drawable.no_bulb_found : R.drawable.plug_in_hub
        ));

        ((TextView) view.findViewById(R.id.error_title)).setText(
            mErrorType == ErrorType.NO_LIGHTS_FOUND
            ? R.string.no_lights_found
            : R.string.cant_connect_to_hub
        );

        ((TextView) view.findViewById(R.id.error_copy)).setText(
            mErrorType == ErrorType.NO_LIGHTS_FOUND
                ? R.string.no_lights_found_help
                : R.string.cant_connect_to_hub_help
        );

        Button getHelp = (Button) view.findViewById(R.id.get_help_button);
        getHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is dismissed before the callback runs, so the callback should not
                // expect this screen to still be showing. mActionClick may be null after recreation.
                dismiss();
                if (mActionClick != null) {
                    mActionClick.clickedHelp();
                }
            }
        });


        Button tryAgain = (Button) view.findViewById(R.id.try_again_button);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the help button: dismiss first, then run the null-checked
                // callback.
                dismiss();
                if (mActionClick != null) {
                    mActionClick.clickedTryAgain();
                }
            }
        });
    }


}
