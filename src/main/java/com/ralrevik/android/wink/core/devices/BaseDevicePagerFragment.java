/*
 * Shows each device of a control screen as a page in a swipeable pager with a tab strip, and
 * decorates every page with status banners. Elements arrive through setElements or
 * onNotifyDataSetChanged, which create or refresh the DevicePagerAdapter. The adapter builds each
 * page with the subclass's createDeviceView, tags it with the element key and passes it to
 * configureView, while loadAllElements re-runs configureView on the pages currently attached.
 * configureView picks at most one hub banner (transfer error, progress or success, reconnect
 * prompt, replace-hub prompt, resume banner or offline banner) and also handles low-battery and
 * linked-service banners. onCreateView must run before setElements because it assigns mViewPager
 * and mSlidingTabLayout.
 */
package com.ralrevik.android.wink.core.devices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.devices.hub.Hub1TroubleShootingFragment;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.ui.HubUpdateBanner;
import com.ralrevik.android.wink.core.ui.LutronReconnectDevicesFragment;
import com.ralrevik.android.wink.core.ui.SlidingTabLayout;
import com.ralrevik.android.wink.core.ui.TransferHubFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.WrappingViewPager;
import com.ralrevik.android.wink.core.ui.bannerview.BannerHelp;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.ui.bannerview.LinkedServiceReconnectView;
import com.ralrevik.android.wink.core.ui.bannerview.LookoutBundleBannerView;
import com.ralrevik.android.wink.core.ui.bannerview.LowBatteryBannerView;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;
import com.ralrevik.android.wink.core.ui.help.Hub2WifiSettingsFragment;
import com.ralrevik.android.wink.core.ui.help.WifiSettingsFragment;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.HashSet;
import java.util.List;

public abstract class BaseDevicePagerFragment extends BaseDeviceControlScreenFragment {
    /**
     * Assigned in onCreateView from R.id.view_pager; every pager, paging and adapter call assumes
     * it is non-null.
     */
    public WrappingViewPager mViewPager;
    /**
     * Assigned in onCreateView, which throws if the layout lacks it, so later calls can use it
     * without a null check.
     */
    public SlidingTabLayout mSlidingTabLayout;

    /**
     * Created lazily by setElements or onNotifyDataSetChanged the first time either runs, and
     * reused afterwards.
     */
    public DevicePagerAdapter mPagerAdapter;
    /**
     * Set in onNotifyDataSetChanged to a hub seen in transfer mode and never cleared there, so
     * after the transfer ends configureView can still match the finished hub against it and show
     * the success banner.
     */
    public Hub mTransferHub;
    /**
     * Guards the delayed post-transfer screen so it is launched at most once per fragment
     * instance, even though configureView runs on every refresh.
     */
    public boolean mSuccessModalShown = false;

    /**
     * Maps the position-ordered keys in mActiveOrderedKeys to page views. Each page's tag holds
     * its element key, and that tag is how pages are matched, repositioned and reconfigured.
     */
    public class DevicePagerAdapter extends PagerAdapter {
        public DevicePagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // The page count follows mActiveOrderedKeys, so changing that list must be followed by
            // notifyDataSetChanged or the pager and the list disagree.
            return mActiveOrderedKeys.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are matched by comparing tags with ==, which holds when both tags are the same
            // key object that instantiateItem stored.
            return view.getTag() == ((View)o).getTag();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                @NonNull Object object) {
            // Pages are not cached; a destroyed page is removed, and instantiateItem builds a new
            // one if it comes back.
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            View view = (View) object;
            Object key = view.getTag();
            // Looks the page's key up in the current order. Example: a page tagged with a key that
            // was removed yields -1 and so POSITION_NONE, making the pager destroy it; a key that
            // moved from index 2 to 0 returns 0 and the page is moved instead of rebuilt.
            int index = mActiveOrderedKeys.indexOf(key);
            return (index < 0 ? POSITION_NONE : index);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String key = mActiveOrderedKeys.get(position);
            // The title comes from the element cache, not from mElements, so a key missing from
            // the cache gives a null title.
            CacheableApiElement device = CacheableApiElement.retrieve(key);
            if (device == null) {
                return null;
            }
            return device.getDisplayName(getActivity());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The tag is set before configureView and before the view is added, because
            // isViewFromObject, getItemPosition and loadAllElements all find the element through
            // this tag.
            CacheableApiElement element = getElement(position);
            ViewGroup view = createDeviceView(element);
            view.setTag(element.getKey());

            configureView(view, element);

            container.addView(view);

            return view;
        }

        /**
         * Only pages currently attached to the pager are reconfigured, and each is resolved
         * through mElements by its tag; pages built later get configured in instantiateItem
         * instead.
         */
        public void loadAllElements() {
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                ViewGroup view = (ViewGroup) mViewPager.getChildAt(i);
                CacheableApiElement element = mElements.get(view.getTag());
                configureView(view, element);
            }
        }
    }

    /**
     * Subclasses build the page body for one element; configureView later adds banners to the
     * returned group, so it must be able to take extra children.
     */
    public abstract ViewGroup createDeviceView(CacheableApiElement element);

    /**
     * Subclasses may supply another layout, but it must contain R.id.view_pager and
     * R.id.sliding_tabs or onCreateView fails.
     */
    public int getLayoutRes() {
        return R.layout.base_pager_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutRes(), container, false);
        mViewPager = (WrappingViewPager) view.findViewById(R.id.view_pager);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        if (mSlidingTabLayout == null) {
            // Fails fast on a layout without the tab strip, since setElements and
            // setPagerIndicatorVisible call it unconditionally.
            throw new IllegalStateException("Missing tabs");
        }

        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));

        int selectedIndicatorColor = getResources().getColor(R.color.wink_blue);
        // Alpha is forced to 255 so the indicator is fully opaque whatever alpha the color
        // resource carries; the border color below gets the same treatment.
        selectedIndicatorColor = Utils.setColorAlpha(selectedIndicatorColor, 255);
        mSlidingTabLayout.setSelectedIndicatorColors(selectedIndicatorColor);

        int borderColor = getResources().getColor(R.color.wink_light_slate);
        borderColor =  Utils.setColorAlpha(borderColor, 255);
        mSlidingTabLayout.setBottomBorderColor(borderColor);
        // Each tab is inflated from strip_item and its text goes into the view with id title.
        mSlidingTabLayout.setCustomTabView(R.layout.strip_item, R.id.title);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) { }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // The action bar or kiosk title is refreshed on every page change, then the
                // onViewPageSelected hook runs for the new position.
                String title = getTitle(position);
                setName(position, title);

                onViewPageSelected(position);
            }
        });

        return view;
    }

    /**
     * Passed straight to the pager; configureOrientation turns paging off in landscape.
     */
    public void setPagingEnabled(boolean on) {
        mViewPager.setPagingEnabled(on);
    }

    /**
     * Builds the banner for a transfer that ran past its 600-second window, using red title and
     * icon.
     */
    public void configureTransferErrorBanner(final SlidingBannerView view, final Hub hub) {
        final BannerView bannerView = view.getBannerView();
        bannerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        int mainTextColor = R.color.wink_red;
        bannerView.setTitleColorRes(mainTextColor);

        bannerView.setTitle(R.string.transfer_error_title);
        bannerView.setIconRes(R.drawable.offline_cloud_mini_icon, mainTextColor);

        BannerHelp bannerHelp = new BannerHelp(getActivity());
        bannerHelp.setExplanationText(getString(R.string.transfer_error_message));
        bannerHelp.setCenter();
        bannerHelp.setPositiveActionButtonText(R.string.try_again);
        // Both action buttons are hidden in kiosk mode, leaving only the explanation text.
        bannerHelp.setPositiveActionButtonVisibility(isKioskMode() ? View.GONE : View.VISIBLE);
        bannerHelp.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The transfer screen finds the hub through object_id and object_key;
                // from_settings marks where it was started from.
                args.putString("object_id", hub.getId());
                args.putString("object_key", hub.getKey());
                args.putBoolean("from_settings", true);
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), TransferHubFragment.class, args, "", false);
            }
        });

        bannerHelp.setNegativeActionButtonText(R.string.contact_us);
        bannerHelp.setNegativeActionButtonVisibility(isKioskMode() ? View.GONE : View.VISIBLE);
        bannerHelp.setNegativeActionButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle arguments = new Bundle();
                // The help screen is opened for the first UPC in the list, with a fixed help page
                // as its URL.
                arguments.putString("upc_extra", Product.WINK_HUB2_UPCS[0]);
                arguments.putString("override_url", "http://www.smarthome.example/help/faq/hub-2-transfer/");
                Fragment frag = new ProductHelpFragment();
                frag.setArguments(arguments);

                pushFragment(frag);
            }
        });

        view.addHelp(bannerHelp);

        // Show explanation of the problem since error has occurred
        view.showExplanation();
        // The error banner cannot be dismissed, so it stays until a refresh chooses another
        // banner.
        view.setDismissable(false);
    }

    /**
     * Shows an in-progress transfer with a spinner and a progress bar filled on a 0-100 scale from
     * the time left. Example: secondsLeft 450 gives a subtitle of 450/60 = 7 minutes (integer
     * division), remaining = 100*450/600 = 75 and progress = 100-75 = 25.
     */
    public void configureTransferModeBanner(final SlidingBannerView view, long secondsLeft) {
        final BannerView bannerView = view.getBannerView();
        bannerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        int textColor = R.color.wink_dark_slate;
        bannerView.setTitleColorRes(textColor);

        bannerView.setTitle(R.string.transfer_in_progress);
        bannerView.setSpinnerRes(R.drawable.ic_dashed_throbber);
        bannerView.setSpinnerColorRes(textColor);
        bannerView.setSpinnerHidden(false);
        bannerView.setSubtitle(getString(R.string.transfer_in_progress_estimated, secondsLeft / 60));
        bannerView.setSubtitleColorRes(R.color.wink_light_slate);

        int shiftedPlayedAllowance = 100;

        //Calculate remaining seconds out of 100 (the transfer time is 600 seconds)
        int remaining = (int) (100 * (secondsLeft) / 600);
        int progress = shiftedPlayedAllowance - remaining;
        // With the full 600 seconds left, remaining is 100 and progress 0; it is raised to 1 so
        // the bar shows a sliver rather than looking empty.
        if (progress == 0) {progress = 1;}

        view.setProgressBar(progress);

        // Animate the progress bar toward 95 percent.
        Handler startHandler = new Handler();
        // The handler keeps advancing the bar from the current progress toward 95 over the seconds
        // left, so it never reaches 100 until configureTransferSuccessBanner fills it.
        view.setProgressBarHandler(startHandler, progress, secondsLeft, 95, 6315);
    }

    /**
     * Offers to replace the hub with an explanation panel and two actions: start the transfer, or
     * keep both hubs.
     */
    public void configureDisplayTransferModeBanner(final SlidingBannerView view, final Hub hub) {
        final BannerView bannerView = view.getBannerView();
        bannerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        int mainTextColor = R.color.wink_green;
        bannerView.setTitleColorRes(mainTextColor);
        // Any help panel from an earlier configure call is removed first so panels do not stack
        // when the same banner view is reused.
        view.clearHelp();

        bannerView.setTitle(R.string.replace_hubs);
        bannerView.setTitleColorRes(R.color.wink_dark_slate);
        bannerView.setSpinnerHidden(true);
        bannerView.setIconRes(R.drawable.ic_blue_arrows, R.color.wink_blue);

        BannerHelp bannerHelp = new BannerHelp(getActivity());
        bannerHelp.setExplanationText(getString(R.string.transfer_products_message));
        bannerHelp.setCenter();
        bannerHelp.setPositiveActionButtonText(R.string.replace_hub);
        bannerHelp.setPositiveActionButtonVisibility(isKioskMode() ? View.GONE : View.VISIBLE);
        bannerHelp.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("object_id", hub.getId());
                args.putString("object_key", hub.getKey());
                args.putBoolean("from_settings", true);

                GenericFragmentWrapperActivity.startWithFragment(getActivity(), TransferHubFragment.class, args, "", false);
            }
        });

        bannerHelp.setNegativeActionButtonText(R.string.use_both_hubs);
        bannerHelp.setNegativeButtonAsText();
        bannerHelp.setNegativeActionButtonVisibility(!isKioskMode() ? View.VISIBLE : View.GONE);
        bannerHelp.setNegativeActionButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(getContext());

                SharedPreferences.Editor editor = prefs.edit();
                // The choice is stored per hub id; configureView reads this key and, once it is
                // true, never shows this banner for that hub again.
                editor.putBoolean("use_both_hubs_pref" + hub.getId(), true);
                editor.apply();

                MaterialDialog dialog = new WinkDialogBuilder(getActivity())
                        .setMessage(R.string.transfer_in_settings)
                        .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).build();
                dialog.show();

                // The banner is hidden at once instead of waiting for the next refresh to drop it.
                view.setVisibility(View.GONE);
            }
        });
        view.addHelp(bannerHelp);

        view.showExplanation();
        // Unlike the error banner, this one can be dismissed.
        view.setDismissable(true);
    }

    /**
     * Offers to reconnect devices on the given hub, opening the reconnect screen with the hub id.
     */
    public void configureLutronTransferModeBanner(final SlidingBannerView view, final Hub hub) {
        final BannerView bannerView = view.getBannerView();
        bannerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        int mainTextColor = R.color.wink_green;
        bannerView.setTitleColorRes(mainTextColor);
        view.clearHelp();

        bannerView.setTitle(R.string.reconnect_lutron_title);
        bannerView.setTitleColorRes(R.color.wink_dark_slate);
        bannerView.setSpinnerHidden(true);
        bannerView.setIconRes(R.drawable.ic_blue_arrows, R.color.wink_blue);

        BannerHelp bannerHelp = new BannerHelp(getActivity());
        bannerHelp.setExplanationText(getString(R.string.reconnect_lutron_message));
        bannerHelp.setPositiveActionButtonText(R.string.reconnect);
        bannerHelp.setPositiveActionButtonVisibility(isKioskMode() ? View.GONE : View.VISIBLE);
        bannerHelp.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString(LutronReconnectDevicesFragment.HUB_ID, hub.getId());
                GenericFragmentWrapperActivity.startWithFragment(getActivity(), LutronReconnectDevicesFragment.class, args);
            }
        });
        bannerHelp.setNegativeActionButtonText(R.string.skip);
        bannerHelp.setNegativeButtonAsText();
        bannerHelp.setNegativeActionButtonVisibility(!isKioskMode() ? View.VISIBLE : View.GONE);
        bannerHelp.setNegativeActionButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping collapses the explanation at once and remembers the choice in one
                // preference that is not keyed by hub, so it applies to every hub.
                view.hideExplanation();
                SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(getContext());

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("skip_lutron_pref", true);
                editor.apply();
            }
        });
        view.addHelp(bannerHelp);

        SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(getActivity());
        // The banner itself still shows after skipping; only the expanded explanation is held
        // back.
        boolean skip = prefs.getBoolean("skip_lutron_pref", false);

        if (!skip) {
            view.showExplanation();
        }
        view.setDismissable(true);
    }

    /**
     * Builds the offline banner, with its title made by formatting the offline_mode string with
     * the device type's name, then adds extra help that depends on what kind of device is offline.
     */
    public void configureOfflineBanner(final SlidingBannerView view, final WinkDevice winkDevice) {
        final BannerView bannerView = view.getBannerView();

        bannerView.setIconRes(R.drawable.ic_offline_cloud, R.color.wink_dark_slate);
        bannerView.setBackgroundColor(getResources().getColor(R.color.white));
        bannerView.setTitleColorRes(R.color.wink_dark_slate);
        bannerView.setSubtitleColorRes(R.color.wink_light_slate);
        // Clears any right icon so only the Hub-1 branch ends up with a chevron.
        bannerView.setRightIconRes(0, R.color.black);
        int id = ObjectUtil.getStringRes(winkDevice.getNavigationType());
        String title = String.format(getString(R.string.offline_mode), getString(id));

        // The Hub-1 branch gets a tappable banner that opens troubleshooting instead of a help
        // panel.
        if (winkDevice instanceof Hub && ((Hub)winkDevice).isWinkHub() && !((Hub)winkDevice).isWinkHub2()) {
            // Hub 1
            bannerView.setRightIconRes(R.drawable.ic_chevron_up, R.color.black);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new Hub1TroubleShootingFragment();
                    Bundle args = new Bundle();
                    args.putString("object_id", winkDevice.getId());
                    args.putString("object_key", winkDevice.getKey());
                    fragment.setArguments(args);

                    ((BaseActivity) getActivity()).showFragment(fragment, true, BaseActivity.FragmentTransactionType.ADD);
                }
            });

        } else if (winkDevice instanceof Hub) {
            final Hub hub = (Hub) winkDevice;
            // The subtitle says some lights are still controllable only when the hub reports
            // locally controllable devices; 0 clears it.
            if (hub.hasLocallyControllableDevices(getContext())) {
                view.getBannerView().setSubtitle(R.string.some_lights_controllable);
            } else {
                view.getBannerView().setSubtitle(0);
            }

            BannerHelp bannerHelp = new BannerHelp(getActivity());
            if (hub.isLinkHub()) {
                bannerHelp.setExplanationText(getString(R.string.link_hub_offline_lights_troubleshoot));
            } else {
                bannerHelp.setExplanationText(getString(R.string.hub_offline_lights_troubleshoot));
            }

            bannerHelp.setPositiveActionButtonText(R.string.get_help);
            bannerHelp.setPositiveActionButtonVisibility(isKioskMode() ? View.GONE : View.VISIBLE);
            bannerHelp.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("url", "http://www.smarthome.example/help/faq");
                    intent.putExtra("title", getString(R.string.wink_faq));
                    getActivity().startActivity(intent);
                }
            });
            bannerHelp.setNegativeActionButtonText(R.string.wifi_settings);
            bannerHelp.setNegativeActionButtonVisibility(isKioskMode() ? View.GONE : View.VISIBLE);
            bannerHelp.setNegativeActionButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("object_id", winkDevice.getId());
                    args.putString("object_key", winkDevice.getKey());

                    Intent intent;
                    // Second-generation hubs open their own Wi-Fi settings screen, and other hubs
                    // the general one.
                    if (hub.isWinkHub2()) {
                        intent = GenericFragmentWrapperActivity.getStartIntent(getActivity(), Hub2WifiSettingsFragment.class, args);
                    } else {
                        intent = GenericFragmentWrapperActivity.getStartIntent(getActivity(), WifiSettingsFragment.class, args);
                    }
                    getActivity().startActivity(intent);
                }
            });
            view.addHelp(bannerHelp);

        } else if ("quirky_ge_spotter_v2".equals(winkDevice.getModel())) {
            BannerHelp bannerHelp = new BannerHelp(getActivity());
            bannerHelp.setExplanationText(getString(R.string.spotter_offline_troubleshoot));
            bannerHelp.setPositiveActionButtonText(R.string.get_help);
            bannerHelp.setPositiveActionButtonVisibility(isKioskMode() ? View.GONE : View.VISIBLE);
            bannerHelp.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("url", "http://www.smarthome.example/help/products/spotter-multipurpose-sensor/#faq");
                    intent.putExtra("title", getString(R.string.wink_faq));
                    getActivity().startActivity(intent);
                }
            });

            bannerHelp.setNegativeActionButtonText(R.string.wifi_settings);
            bannerHelp.setNegativeActionButtonVisibility(isKioskMode() ? View.GONE : View.VISIBLE);
            bannerHelp.setNegativeActionButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putString("object_id", winkDevice.getId());
                    args.putString("object_key", winkDevice.getKey());
                    Intent intent = GenericFragmentWrapperActivity.getStartIntent(
                            getActivity(), WifiSettingsFragment.class, args);
                    getActivity().startActivity(intent);
                }
            });

            view.addHelp(bannerHelp);

        } else if (winkDevice instanceof Group) {
            Group g = (Group) winkDevice;
            // For a thermostat group, the title changes only when some but not all members are
            // offline. Example: with 3 members, 1 offline gives the "one" string, 2 give the
            // "some" string, and 3 keep the generic offline title.
            if (g.getFirstMember().getType().equals("thermostat")) {
                int numberOffline = g.getNumberMembersOffline();
                if (numberOffline > 0 && numberOffline < g.members.length) {
                    title = getString(R.string.thermostat_group_offline_mode_one);

                    if (numberOffline > 1) {
                        title = getString(R.string.thermostat_group_offline_mode_some);
                    }
                }
            }
        }
        // The title is applied last because the group branch may have replaced it.
        view.getBannerView().setTitle(title);
    }

    /**
     * Portrait shows the tabs and allows swiping; landscape hides the tabs and locks the pager to
     * the current page.
     */
    public void configureOrientation() {
        if (Utils.isPortrait(getActivity())) {
            setPagerIndicatorVisible(true);
            setPagingEnabled(true);
        } else {
            setPagerIndicatorVisible(false);
            setPagingEnabled(false);
        }
    }

    /**
     * The position is not used: the title depends only on the navigation type, with energy_monitor
     * mapped to the energy string and every other type to its plural resource.
     */
    public String getTitle(int position) {
        String title;
        String type = getNavigationType();
        if (type.equals("energy_monitor")) {
            title = getString(R.string.energy);
        } else {
            int id = ObjectUtil.getPluralRes(type);
            title = getString(id);
        }
        return title;
    }

    /**
     * Rebuilds all banners on one page from the element and the cached hubs and linked services.
     * It runs on every refresh, so each banner must be reset, shown or hidden here rather than
     * left as it was.
     */
    public void configureView(ViewGroup view, CacheableApiElement cacheableElement) {

        if (!isPresent()) {
            // Skipped when isPresent is false, since the banner helpers need the activity and
            // resources.
            return;
        }

        // The cast assumes every element shown by this pager is a WinkDevice; any other element
        // type throws here.
        final WinkDevice element = (WinkDevice) cacheableElement;

        // Low battery banner
        LowBatteryBannerView lowBattery = LowBatteryBannerView.getOrCreateView(view);
        Double batteryP = element.getDisplayDoubleValueAllowNull("battery");
        // A missing battery value hides the banner, as does a level above the alert threshold;
        // only a known level at or under it shows the banner.
        if (batteryP != null && batteryP <= ObjectState.LOW_BATTERY_ALERT_THRESHOLD) {
            lowBattery.setVisibility(View.VISIBLE);
            lowBattery.setBatteryLevel(batteryP);
            lowBattery.setTitle(getString(R.string.low_battery_message));
        } else {
            lowBattery.setVisibility(View.GONE);
        }

        // Hub disconnected banner
        final String tag = "SlidingBannerView" + cacheableElement.getKey();
        SlidingBannerView hubView = (SlidingBannerView) view.findViewWithTag(tag);
        boolean configureValue = true;
        if (hubView != null) {
            // A banner that already holds the resume banner is kept as it is; any other existing
            // banner is replaced by a fresh one so settings from the last pass do not carry over.
            if (hubView.findViewWithTag("lookout_resume_banner") != null) {
                configureValue = false;
            }
        }
        if (configureValue) {
            view.removeView(hubView);
            hubView = new SlidingBannerView(getActivity());
            hubView.setTag(tag);
            view.addView(hubView);
        }

        // Made visible first; each branch below either fills it or hides it again.
        hubView.setVisibility(View.VISIBLE);

        final HubUpdateBanner updateView = HubUpdateBanner.getOrCreateView(view);

        // Offline banner and transfer mode
        String relevantHubKey = CacheableApiElement.getKey("hub", element.getHubId());
        HashSet<Hub> hubs = new HashSet<>();
        final Hub hub = mHubs.get(relevantHubKey);
        if (hub != null) {
            hubs.add(hub);
            updateView.setHubs(hubs, isKioskMode());

            // When the hub update banner is showing, or in kiosk mode, the hub banner is hidden so
            // only one hub banner appears.
            if (updateView.getVisibility() != View.VISIBLE && !isKioskMode()) {

                // In transfer mode
                long now = System.currentTimeMillis() / 1000;
                final Long changedAt = hub.getChangedAt("transfer_mode");

                if (hub.isInTransferMode() && changedAt != null) {
                    final long startTime = changedAt;
                    long difference = now - startTime;

                    // Example: a transfer that started 150 seconds ago gives a progress banner
                    // with 450 seconds left; after 601 seconds the error banner is shown instead.
                    if (difference > 600) {
                        configureTransferErrorBanner(hubView, hub);

                    } else {
                        configureTransferModeBanner(hubView, 600 - difference);
                    }

                    // Transfer to the new hub has completed; the mac addresses are compared to ensure that they are the same.
                } else if (mTransferHub != null && mTransferHub.equals(hub) && mTransferHub.getDisplayStringValue("mac_address", "").equals(hub.getDisplayStringValue("mac_address"))) {
                    configureTransferSuccessBanner(hubView);

                    if (!mSuccessModalShown) {
                        mSuccessModalShown = true;
                        // After 4000 ms, and only if the fragment is still present, the transfer
                        // screen opens in reset mode and all pages are reloaded and re-positioned.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isPresent()) {

                                    Bundle args = new Bundle();
                                    args.putString("object_id", hub.getId());
                                    args.putString("object_key", hub.getKey());
                                    args.putBoolean("hub_reset_arg", true);
                                    GenericFragmentWrapperActivity.startWithFragment(getContext(), TransferHubFragment.class, args);
                                    mPagerAdapter.loadAllElements();
                                    mPagerAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 4000);
                    }

                } else if (hub.displayLutronTransferFlow()) {
                    configureLutronTransferModeBanner(hubView, hub);

                } else if (hub.displayTransferFlow()) {
                    // Do not display transfer mode if the user has chosen to use both hubs
                    SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(getActivity());

                    boolean useBothHubs = prefs.getBoolean("use_both_hubs_pref" + hub.getId(), false);

                    // Once both hubs are kept, the page falls back to the same resume and offline
                    // logic used when no transfer flow applies.
                    if (useBothHubs) {
                        if ("hub".equals(getNavigationType()) || "siren".equals(getNavigationType())) {
                            if (LookoutBundleBannerView.showLookoutResumeBannerIfNeededForHub(getContext(), hubView, hub)) {
                                // Do nothing
                            } else {
                                // Show the offline mode banner
                                if (!element.hasConnection(getContext())) {
                                    configureOfflineBanner(hubView, element);
                                } else {
                                    hubView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Show the offline mode banner
                            if (!element.hasConnection(getContext())) {
                                configureOfflineBanner(hubView, element);
                            } else {
                                hubView.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        configureDisplayTransferModeBanner(hubView, hub);
                    }

                } else if ("hub".equals(getNavigationType()) || "siren".equals(getNavigationType())) {
                    if (LookoutBundleBannerView.showLookoutResumeBannerIfNeededForHub(getContext(), hubView, hub)) {
                        // Do nothing
                    } else {
                        // Show the offline mode banner
                        if (!element.hasConnection(getContext())) {
                            configureOfflineBanner(hubView, element);
                        } else {
                            hubView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Show the offline mode banner
                    if (!element.hasConnection(getContext())) {
                        configureOfflineBanner(hubView, element);
                    } else {
                        hubView.setVisibility(View.GONE);
                    }
                }
            } else {
                hubView.setVisibility(View.GONE);
            }
        } else if (!element.hasConnection(getContext())) {
            configureOfflineBanner(hubView, element);
        } else {
            hubView.setVisibility(View.GONE);
        }

        // Linked service reconnect banner
        WinkDevice ls = (WinkDevice) cacheableElement;
        // A linked-service banner is added only when the service is found in mLinkedServices;
        // otherwise no linked-service banner is touched.
        String linkedServiceKey = CacheableApiElement.getKey("linked_service", ls.getLinkedServiceId());
        String upc = element.upc_id;

        LinkedService linkedService = mLinkedServices.get(linkedServiceKey);

        if (linkedService != null) {
            LinkedServiceReconnectView staleTokenView = LinkedServiceReconnectView.getOrCreateView(view);
            // This fragment receives the reconnect view's callbacks.
            staleTokenView.setLinkedServiceReconnectViewListener(this);
            staleTokenView.configure(linkedService, upc, getString(ObjectUtil.getStringRes(ls)), isKioskMode());
        }


    }

    /**
     * Marks a finished transfer by filling the bar to 100, hiding the spinner and clearing the
     * subtitle.
     */
    public void configureTransferSuccessBanner(SlidingBannerView view) {
        BannerView bannerView = view.getBannerView();
        bannerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        int mainTextColor = R.color.wink_green;
        bannerView.setTitleColorRes(mainTextColor);
        bannerView.setTitle(R.string.transfer_complete);
        bannerView.setSpinnerHidden(true);
        bannerView.setIconRes(R.drawable.ic_check_mark, mainTextColor);

        // Fill the progress bar.
        view.setProgressBar(100);
        bannerView.setSubtitle(0);
    }

    /**
     * Sets the screen title for a page; the position is used only to check that the page's element
     * exists.
     */
    public void setName(int position, String title) {
        if (!isPresent()) {
            return;
        }

        if (getElement(position) == null) {
            return;
        }

        if (!isKioskMode()) {
            // Outside kiosk mode the title goes into the action bar; in kiosk mode it goes into
            // mControlBarTitle, if that view exists.
            Utils.setActionBarTitle(getActivity(), title, null, R.color.wink_blue);
        } else {
            if (mControlBarTitle != null) {
                // Kiosk title is all caps
                mControlBarTitle.setText(title.toUpperCase());
            }
        }
    }

    @Override
    public void scrollToDeviceKey(String key) {
        // A key not in the active order is ignored, and neither the page nor the title changes.
        int position = mActiveOrderedKeys.indexOf(key);
        if (position != -1) {
            mViewPager.setCurrentItem(position);
            setName(position, getTitle(position));
        }
    }

    /**
     * Loads new elements into the pager: the adapter is created on the first call, attached pages
     * are reconfigured, and the tabs are rebound so they pick up the new count and titles.
     */
    @Override
    public void setElements(List<? extends CacheableApiElement> elements) {
        super.setElements(elements);

        if (mPagerAdapter == null) {
            mPagerAdapter = new DevicePagerAdapter();
            mViewPager.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }

        mPagerAdapter.loadAllElements();
        // Notified again after loadAllElements so positions are recomputed through getItemPosition
        // with the refreshed pages.
        mPagerAdapter.notifyDataSetChanged();

        mSlidingTabLayout.setViewPager(mViewPager);

        // The title starts with the page of mNavigationDeviceKey if that key is active, else page
        // 0; only the title is set here, not the pager's current page.
        if (mElements != null && mElements.size() > 0) {
            int position = 0;
            if (mNavigationDeviceKey != null) {
                int i = mActiveOrderedKeys.indexOf(mNavigationDeviceKey);
                if (i != -1) {
                    position = i;
                }
            }
            setName(position, getTitle(position));
        }
    }

    @Override
    public void onNotifyDataSetChanged() {
        super.onNotifyDataSetChanged();

        if (mPagerAdapter == null) {
            mPagerAdapter = new DevicePagerAdapter();
            mViewPager.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }

        if (mHubs != null) {
            // When several hubs match, the last one in iteration order wins; when none match, the
            // previous value is kept.
            for (Hub hub : mHubs.values()) {
                if (hub.isInTransferMode() && hub.isWinkHub()) {
                    mTransferHub = hub;
                }
            }
        }

        mSlidingTabLayout.setViewPager(mViewPager);
        // Pages are reconfigured after mTransferHub is updated so the transfer banners see the
        // current hub.
        mPagerAdapter.loadAllElements();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pages may have gone stale while paused, so positions are rechecked; the adapter exists
        // only after elements were set.
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    public void setPagerIndicatorVisible(boolean value) {
        // GONE rather than INVISIBLE, so the hidden tab strip also gives up its space.
        mSlidingTabLayout.setVisibility(value ? View.VISIBLE : View.GONE);
    }
}
