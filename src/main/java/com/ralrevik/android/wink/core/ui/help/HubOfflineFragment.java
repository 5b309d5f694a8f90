/*
 * A help screen for a hub that has gone offline, drawn in one of four states picked by the
 * "configuration" argument. onCreate reads the arguments: device id and key, the show_back flag
 * and the state. onViewCreated binds the views, sets up the custom action bar and then calls
 * configure, which fills the image, title, text and buttons for that state. Buttons open new
 * wrapper activities: this fragment again in the NEAR_ROUTER state, HubBehaviorFragment or
 * WifiSettingsFragment, each passed the same device id and key. show_back decides whether the bar
 * offers Back or Done and whether pausing puts the host's own action bar back.
 */
package com.ralrevik.android.wink.core.ui.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

public class HubOfflineFragment extends BaseFragment {
    public final String ACTION_FRAGMENT = "actionFragment";

    public ImageView mHelpImage;
    public TextView mTitle;
    public TextView mText;
    public Button mYesButton;
    public Button mNoButton;
    public boolean mShowBack;
    public OfflineHelpConfiguration mConfiguration;
    public String mDeviceId;
    public String mDeviceKey;

    public enum OfflineHelpConfiguration {
        WHAT_IS_IT_DOING,
        FLASHING_YELLOW,
        FLASHING_VIOLET,
        NEAR_ROUTER
    }

    /**
     * Fills the screen for mConfiguration through the setters below, so the view fields must
     * already be bound; it is called from onViewCreated for that reason. mConfiguration must be
     * non-null, because a switch on a null enum throws NullPointerException. Passing 0 to the
     * image or button setters hides that view instead of showing it.
     */
    public void configure() {
        switch (mConfiguration) {
            case WHAT_IS_IT_DOING:
                setHelpImage(R.drawable.hub_help_yellow);
                setHelpTitle(R.string.wink_hub_offline_label);
                setHelpText(R.string.wink_hub_offline_question);

                setYesButtonText(R.string.yes);
                // Yes opens a new wrapper activity holding this same fragment in the NEAR_ROUTER
                // state. show_back is true there, so that page shows Back instead of Done.
                setYesOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("show_back", true);
                        bundle.putString("object_id", mDeviceId);
                        bundle.putString("object_key", mDeviceKey);
                        bundle.putSerializable("configuration",
                                OfflineHelpConfiguration.NEAR_ROUTER);

                        GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                                HubOfflineFragment.class, bundle);
                    }
                });
                setNoButtonText(R.string.no);
                // No opens HubBehaviorFragment with the same device id and key, also with a Back
                // button.
                setNoOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("object_id", mDeviceId);
                        bundle.putString("object_key", mDeviceKey);
                        bundle.putBoolean("show_back", true);

                        GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                                HubBehaviorFragment.class, bundle);
                    }
                });
                break;
            case FLASHING_YELLOW:
                // Both flashing states drop the image and the No button and keep a single button
                // that opens WifiSettingsFragment. No show_back flag is passed to it.
                setHelpImage(0);
                setHelpText(R.string.hub_flashing_yellow_help);
                setHelpTitle(R.string.hub_flashing_yellow);
                setYesButtonText(R.string.update_wifi);
                setNoButtonText(0);
                setYesOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("object_id", mDeviceId);
                        bundle.putString("object_key", mDeviceKey);

                        GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                                WifiSettingsFragment.class, bundle);
                    }
                });
                break;
            case FLASHING_VIOLET:
                setHelpImage(0);
                setHelpText(R.string.hub_flashing_violet_help);
                setHelpTitle(R.string.hub_flashing_violet);
                setYesButtonText(R.string.update_wifi);
                setNoButtonText(0);
                setYesOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("object_id", mDeviceId);
                        bundle.putString("object_key", mDeviceKey);

                        GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                                WifiSettingsFragment.class, bundle);
                    }
                });
                break;
            // Both buttons are hidden, so this page can only be left through the action bar. As
            // the last case it needs no break.
            case NEAR_ROUTER:
                setHelpImage(R.drawable.hub_router_distance);
                setHelpTitle(R.string.hub_near_router);
                setHelpText(R.string.hub_router_interference);
                setYesButtonText(0);
                setNoButtonText(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. A missing show_back reads as false, which gives
        // the Done variant of the bar.
        mShowBack = getArguments().getBoolean("show_back");
        mDeviceId = getArguments().getString("object_id");
        mDeviceKey = getArguments().getString("object_key");
        mConfiguration = (OfflineHelpConfiguration) getArguments()
                .getSerializable("configuration");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hub_offline_help, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The host action bar comes back on pause only for the Done variant. With show_back set it
        // stays hidden.
        if (!mShowBack) {
            Utils.showActionBar(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is hidden on every resume, because pausing the Done variant shows it again.
        Utils.hideActionBar(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mYesButton = (Button) view.findViewById(R.id.yes_button);
        mNoButton = (Button) view.findViewById(R.id.no_button);

        mTitle = (TextView) view.findViewById(R.id.help_title);
        mText = (TextView) view.findViewById(R.id.help_text);
        mHelpImage = (ImageView) view.findViewById(R.id.help_image);

        final ConfigurableActionBar actionBar =
                (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);

        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle(getString(R.string.wink_hub_help));
        actionBar.setRightText(R.string.done);
        // Exactly one side of the custom bar is visible: Done on the right when show_back is
        // false, Back on the left when it is true.
        actionBar.setRightVisible(!mShowBack);
        actionBar.setLeftVisible(mShowBack);
        actionBar.setLeftText(R.string.back);
        actionBar.setConfigurableActionBarListener(
                new ConfigurableActionBar.ConfigurableActionBarListener() {
                    @Override
                    public void onEdit() {

                    }

                    @Override
                    public void onCancel() {
                        if (isPresent()) {
                            // Back only steps back one screen with a back press. Without show_back
                            // the fragment dismisses itself.
                            if (mShowBack) {
                                getActivity().onBackPressed();
                            } else {
                                dismiss();
                            }
                        }
                    }

                    @Override
                    public void onDone() {
                        if (isPresent()) {
                            if (mShowBack) {
                                // Done with show_back finishes the whole host activity, not just
                                // one step.
                                getActivity().finish();
                            } else {
                                dismiss();
                            }
                        }
                    }
                });

        // Runs only after every view field above is bound, since configure writes into them.
        configure();
        Utils.hideActionBar(getActivity());
    }

    /**
     * A resource id of 0 hides the image. Any other id sets the drawable and makes it visible. The
     * two button-text setters follow the same rule.
     */
    public final void setHelpImage(int drawableId) {
        if (drawableId != 0) {
            mHelpImage.setImageResource(drawableId);
            mHelpImage.setVisibility(View.VISIBLE);
        } else {
            mHelpImage.setVisibility(View.GONE);
        }
    }

    public final void setHelpText(int resourceId) {
        mText.setText(resourceId);
    }

    public final void setHelpTitle(int resourceId) {
        mTitle.setText(resourceId);
    }

    public final void setNoButtonText(int resourceId) {
        if (resourceId != 0) {
            mNoButton.setText(resourceId);
            mNoButton.setVisibility(View.VISIBLE);
        } else {
            mNoButton.setVisibility(View.GONE);
        }
    }

    public final void setNoOnClickListener(View.OnClickListener listener) {
        mNoButton.setOnClickListener(listener);
    }

    public final void setYesButtonText(int resourceId) {
        if (resourceId != 0) {
            mYesButton.setText(resourceId);
            mYesButton.setVisibility(View.VISIBLE);
        } else {
            mYesButton.setVisibility(View.GONE);
        }
    }

    public final void setYesOnClickListener(View.OnClickListener listener) {
        mYesButton.setOnClickListener(listener);
    }
}
