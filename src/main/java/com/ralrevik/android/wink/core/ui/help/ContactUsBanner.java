/*
 * Contact strip with call and email icons and an optional premium-service panel. init, run by
 * every constructor, inflates the layout and wires the icons. Tapping call opens a confirmation
 * dialog that leads to the phone dialer, and tapping email opens EmailHelpFragment inside a
 * wrapper activity. mIsWinkPlusMember decides which support number is shown and dialed and is
 * passed on to the email screen, and setIsWinkPlusMember also decides what the panel shows. The
 * product and membership setters only store values that are read later on click, so they can be
 * called at any time after construction.
 */
package com.ralrevik.android.wink.core.ui.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.help.EmailHelpFragment;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.premium_services.wink_plus.BenefitsFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

public class ContactUsBanner extends LinearLayout {

    public ImageView mCallUs;
    public ImageView mEmailUs;
    public BaseFragment mParentFragment;
    public ViewGroup mWinkPlusLearnMoreLayout;
    public TextView mLearnMoreText;
    public TextView mLearnMoreButton;
    public Product mProduct;

    /**
     * Changed only by setIsWinkPlusMember; it stays false until then, so the regular support
     * number is used.
     */
    public boolean mIsWinkPlusMember;

    public ContactUsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactUsBanner(Context context) {
        super(context);
        init();
    }

    public ContactUsBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void callWinkSupport(){
        // Starts with the regular number and switches to the priority line for members, logging
        // that action.
        String callNum = getContext().getString(R.string.support_number);
        if (mIsWinkPlusMember){
            callNum = getContext().getString(R.string.plus_support_number);
            MLData.logServiceAction(getContext(), "wink_plus", "priority_call", null, null);
        }
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNum));
        // getContext() may not be an Activity, and starting an activity from a non-Activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);

    }

    public final void displayCallSupportDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
        builder.setTitle(0);
        if (mIsWinkPlusMember) {
            builder.setMessage(R.string.plus_support_number_display);
        } else {
            builder.setMessage(R.string.support_number_display);
        }
        builder.setMessageCentered(true);
        // Only the positive button dials; cancel has no callback and just closes the dialog.
        builder.setPositiveButton(R.string.call_support, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                callWinkSupport();
            }
        });
        builder.setNegativeButton(R.string.cancel,null);
        builder.show();
    }

    public final void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.contact_us, this, true);
        mCallUs = (ImageView) findViewById(R.id.call_us);
        mCallUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                displayCallSupportDialog();
            }
        });
        mEmailUs = (ImageView) findViewById(R.id.email_us);
        mEmailUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSupportEmailIntent();
            }
        });
        mWinkPlusLearnMoreLayout = (ViewGroup) findViewById(R.id.wink_plus_learn_more_layout);
        mLearnMoreText = (TextView) findViewById(R.id.help_learn_more_text);
        mLearnMoreButton = (TextView) findViewById(R.id.help_learn_more_button);
    }

    public final void launchSupportEmailIntent() {
        Bundle args = new Bundle();
        if (mProduct != null) {
            // The primary UPC is sent only when a product was set, while the membership flag is
            // always sent.
            args.putString("upc_extra", mProduct.getPrimaryUpc());
        }
        args.putBoolean("wink_plus_extra", mIsWinkPlusMember);
        GenericFragmentWrapperActivity.startWithFragment(getContext(),
                EmailHelpFragment.class,
                args,
                null,
                false);
    }

    public void setIsWinkPlusMember(boolean isWinkPlusMember) {
        mIsWinkPlusMember = isWinkPlusMember;
        // The logged-in user's account is checked too, so the panel can appear even when the flag
        // passed in is false.
        User user = User.retrieveAuthUser();
        if (isWinkPlusMember || (user != null && user.hasWinkPlus())){
            // Members see the unlocked message with no button. Users whose account has the service
            // but whose flag is false get a button that opens the benefits screen, which slides in
            // from the bottom.
            if (isWinkPlusMember){
                mLearnMoreText.setText(R.string.help_wink_plus_message_unlocked);
                mLearnMoreButton.setVisibility(View.GONE);
            }
            else {
                mLearnMoreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putBoolean("is_wink_plus_member_arg", false);
                        b.putInt("extra_entrance_animation", R.anim.slide_in_bottom);
                        GenericFragmentWrapperActivity.startWithFragment(getContext(), BenefitsFragment.class, b, null, false);
                    }
                });
            }
            mWinkPlusLearnMoreLayout.setVisibility(View.VISIBLE);


        }
        else {
            // Hidden when neither the flag nor the account shows the service.
            mWinkPlusLearnMoreLayout.setVisibility(View.GONE);
        }
    }

    public void setParentFragment(BaseFragment parentFragment) {
        mParentFragment = parentFragment;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

}
