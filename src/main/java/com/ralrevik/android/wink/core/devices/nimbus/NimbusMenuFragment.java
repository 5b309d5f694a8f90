/*
 * Builds the settings menu for one dial of a cloud clock as a sectioned list, and writes each
 * choice the user makes back into that dial. A host hands over the clock, the dial, linked
 * accounts, egg trays, piggy banks and listeners through the setters, and can fill type-specific
 * defaults through setDefaults, before createSections runs. createSections reads the dial's
 * channel type and adds the inner Section classes that type needs; all of them share the outer
 * mDial and mCloudClock. On a selection, a section edits mDial.channel_configuration, stores mDial
 * back at its dial_index in mCloudClock.dials and passes the whole clock to the listener's
 * onClockUpdate.
 */
package com.ralrevik.android.wink.core.devices.nimbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.configuration.ChannelConfiguration;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.api.linkedservice.FitbitLinkedService;
import com.ralrevik.android.wink.api.linkedservice.GoogleLinkedService;
import com.ralrevik.android.wink.api.linkedservice.InstagramLinkedService;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.linkedservice.TwitterLinkedService;
import com.ralrevik.android.wink.api.nimbus.CloudClock;
import com.ralrevik.android.wink.api.nimbus.Dial;
import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.action.EditTextFragment;
import com.ralrevik.android.wink.core.devices.nimbus.activity.NimbusTimezoneActivity;
import com.ralrevik.android.wink.core.devices.nimbus.activity.NimbusTrafficActivity;
import com.ralrevik.android.wink.core.devices.nimbus.listener.NimbusMenuListener;
import com.ralrevik.android.wink.core.devices.nimbus.ui.NimbusView;
import com.ralrevik.android.wink.core.devices.nimbus.util.NimbusResources;
import com.ralrevik.android.wink.core.listviewitem.IconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.TimezoneUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inner sections read the outer fields each time they render, so replacing mDial or a list after
 * createSections changes what later rows show. mListener must also implement
 * NimbusView.NimbusListener, because every selection handler casts it to that type and the cast
 * would otherwise throw.
 */
public class NimbusMenuFragment extends SectionalListFragment {
    /**
     * Shared logger; logoutLinkedService writes its debug lines here.
     */
    public static final Logger log = LoggerFactory.getLogger(NimbusMenuFragment.class);
    public NimbusMenuListener mListener;
    public CloudClock mCloudClock;
    public Dial mDial;
    /**
     * Starts null and is filled only by setLinkedServices; setDefaults and the menu builders look
     * accounts up in it by service key.
     */
    public List<LinkedService> mLinkedServices;
    public List<PiggyBank> mPiggyBanks;
    public List<Eggtray> mEggMinders;
    /**
     * Handed to each linked-service add call in LoginSection, so the login flow has somewhere to
     * report its result.
     */
    public NimbusView.LinkedServicesListener mServicesListener;

    public NimbusMenuFragment() {
        mLinkedServices = null;
        // The device lists start empty rather than null, so the egg tray and piggy bank sections
        // can call size() before any setter has run.
        mPiggyBanks = new ArrayList<PiggyBank>();
        mEggMinders = new ArrayList<Eggtray>();
    }

    public void setCloudClock(CloudClock clock) {
        mCloudClock = clock;
    }

    /**
     * Stores the dial. With setDefaults true, the dial is also reset in place by setDefaults,
     * which returns the same object, so mDial ends up as the caller's instance either way.
     */
    public void setDial(Dial dial, boolean setDefaults) {
        mDial = dial;
        if (setDefaults) {
            mDial = setDefaults(dial);
        }
    }

    public void setEggMinders(List<Eggtray> eggminders) {
        // Only the reference is stored; EggminderSection and case 11 of setDefaults read the list
        // when they run.
        mEggMinders = eggminders;
    }

    public void setLinkedServices(List<LinkedService> services) {
        // Stored as given; LinkedService.get filters it by service key wherever accounts are
        // needed.
        mLinkedServices = services;
    }

    public void setPiggyBanks(List<PiggyBank> piggyBanks) {
        mPiggyBanks = piggyBanks;
    }

    public void setListener(NimbusMenuListener listener) {
        mListener = listener;
    }

    public void setServicesListener(NimbusView.LinkedServicesListener listener) {
        mServicesListener = listener;
    }

    /**
     * Mutates the dial's channel configuration in place for its current channel type and returns
     * that same dial. Linked service ids are cleared first, then each branch fills only what its
     * type needs; a type with no case keeps every other field. The two location branches start an
     * asynchronous location request, so their coordinates arrive after this method has returned
     * and are written straight into the dial object.
     */
    public Dial setDefaults(final Dial dial) {
        Dial updateDial = dial;
        int channelType = updateDial.channel_configuration.getChannelType();
        final ChannelConfiguration channelConfiguration = updateDial.channel_configuration;

        // Cleared before the switch so only the branches below can leave an account id on the
        // dial; a type without an account ends with none.
        channelConfiguration.linked_service_ids = null;

        switch (channelType) {
            case 1:
                // The device's current zone id, for example Europe/Paris on a phone set to that
                // zone.
                channelConfiguration.timezone = TimeZone.getDefault().getID();
                break;
            case 2:
                // The host activity is cast to BaseActivity for its location lookup; when the
                // fragment is detached the branch sets nothing at all, not even the units.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).getCurrentLocation(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                double lat = location.getLatitude();
                                double lng = location.getLongitude();
                                // Runs later, when a fix arrives; a null fix leaves the
                                // coordinates as they were.
                                dial.channel_configuration.setLatLong(lat, lng);
                            }
                        }
                    });
                    // Fahrenheit unless a non-US locale is known. The clock's own locale wins over
                    // the device's: it is compared case-insensitively with Locale.US.toString(),
                    // which is en_US, so a clock locale of en_gb gives c even on a US phone. With
                    // no clock locale, the device default must equal Locale.US exactly to keep f.
                    String temperatureModeAPI = "f";
                    if (mCloudClock != null && mCloudClock.locale != null) {
                        String locale = Locale.US.toString();
                        if (!mCloudClock.locale.equalsIgnoreCase(locale)) {
                            temperatureModeAPI = "c";
                        }
                    } else if (!Locale.getDefault().equals(Locale.US)) {
                        temperatureModeAPI = "c";
                    }
                    // A fresh UnitConfiguration replaces any earlier units object, and only its
                    // temperature field is set.
                    UnitConfiguration units = new UnitConfiguration();
                    units.temperature = temperatureModeAPI;
                    channelConfiguration.units = units;
                    channelConfiguration.reading_type = "weather_conditions";
                }
                break;
            case 3:
                if (getActivity() != null) {
                    // The first traffic reading type listed by NimbusResources is the default.
                    channelConfiguration.reading_type = NimbusResources.trafficAPIReadTypes().get(0);
                    ((BaseActivity) getActivity()).getCurrentLocation(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                double lat = location.getLatitude();
                                double lng = location.getLongitude();
                                // Start and stop both become the current position, so the route
                                // begins with its two ends at the same point.
                                dial.channel_configuration.setStartLatLong(lat, lng);
                                dial.channel_configuration.setStopLatLong(lat, lng);
                            }
                        }
                    });
                }
                break;
            case 4:
                // Sets the device time zone as type 1 does, even when no account is linked.
                channelConfiguration.timezone = TimeZone.getDefault().getID();
                // Only the first linked account for the key is used. With none, the ids stay null
                // from the clearing above and no reading type is set.
                List<LinkedService> services = LinkedService.get(mLinkedServices, "google");
                if (services != null && services.size() > 0) {
                    dial.channel_configuration.linked_service_ids = new String[]{services.get(0).linked_service_id};
                    // The type string is the service key plus a permission suffix, here
                    // read_calendar; the other account branches use read_messages.
                    dial.channel_configuration.linked_service_types = new String[]{"google" + ".read_calendar"};
                    dial.channel_configuration.reading_type = NimbusResources.calendarAPIReadTypes().get(0);
                }
                break;
            case 5:
                services = LinkedService.get(mLinkedServices, "google");
                if (services != null && services.size() > 0) {
                    dial.channel_configuration.linked_service_ids = new String[]{services.get(0).linked_service_id};
                    dial.channel_configuration.linked_service_types = new String[]{"google" + ".read_messages"};
                    dial.channel_configuration.reading_type = "unread_message_count"; // current hardcoded to unread_message_count
                }
                break;
            case 7:
                services = LinkedService.get(mLinkedServices, "instagram");
                if (services != null && services.size() > 0) {
                    dial.channel_configuration.linked_service_ids = new String[]{services.get(0).linked_service_id};
                    dial.channel_configuration.linked_service_types = new String[]{"instagram" + ".read_messages"};
                    dial.channel_configuration.reading_type = NimbusResources.instagramAPIReadTypes().get(0);
                }
                break;
            case 8:
                services = LinkedService.get(mLinkedServices, "twitter");
                if (services != null && services.size() > 0) {
                    dial.channel_configuration.linked_service_ids = new String[]{services.get(0).linked_service_id};
                    dial.channel_configuration.linked_service_types = new String[]{"twitter" + ".read_messages"};
                    dial.channel_configuration.reading_type = NimbusResources.twitterAPIReadTypes().get(0);
                }
                break;
            case 9:
                services = LinkedService.get(mLinkedServices, "fitbit");
                if (services != null && services.size() > 0) {
                    dial.channel_configuration.linked_service_ids = new String[]{services.get(0).linked_service_id};
                    dial.channel_configuration.linked_service_types = new String[]{"fitbit" + ".read_messages"};
                    dial.channel_configuration.reading_type = NimbusResources.fitbitAPIReadTypes().get(0);
                }
                break;
            case 11:
                // The first egg tray becomes the default when any exist. The device type is set
                // even when the list is empty, and in that case the device ids are left as they
                // were.
                if (mEggMinders != null && mEggMinders.size() > 0) {
                    dial.channel_configuration.wink_device_ids = new String[]{mEggMinders.get(0).eggtray_id};
                }
                dial.channel_configuration.wink_device_types = new String[]{"eggtray"};
                break;
            case 12:
                if (mPiggyBanks != null && mPiggyBanks.size() > 0) {
                    // Same rule as the egg tray branch: the first piggy bank when any exist, and
                    // the type is set regardless.
                    dial.channel_configuration.wink_device_ids = new String[]{mPiggyBanks.get(0).piggy_bank_id};
                }
                dial.channel_configuration.wink_device_types = new String[]{"piggy_bank"};
                break;
        }
        // Returns the argument itself, already changed in place.
        return dial;
    }

    @Override
    public void createSections() {
        if (mDial != null && mDial.channel_configuration != null) {
            if (mDial.channel_configuration.channel_id != null) {
                int channelType = mDial.channel_configuration.getChannelType();
                switch (channelType) {
                    case 1:
                        buildTimeMenu();
                        break;
                    case 2:
                        buildWeatherMenu();
                        break;
                    case 3:
                        buildTrafficMenu();
                        break;
                    case 4:
                        // Each social call passes the service key, the channel type number used
                        // for reading types and login, the account header text and the add-account
                        // button text.
                        buildSocialMenu("google", 4, R.string.nimbus_calendar_account_label, R.string.nimbus_add_google_account);
                        break;
                    case 5:
                        buildEmailMenu();
                        break;
                    case 7:
                        buildSocialMenu("instagram", 7, R.string.nimbus_instagram_account_label, R.string.nimbus_add_instagram_account);
                        break;
                    case 8:
                        buildSocialMenu("twitter", 8, R.string.nimbus_twitter_account_label, R.string.nimbus_add_twitter_account);
                        break;
                    case 9:
                        buildSocialMenu("fitbit", 9, R.string.nimbus_fitbit_account_label, R.string.nimbus_add_fitbit_account);
                        break;
                    case 11:
                        buildEggminderMenu();
                        break;
                    case 12:
                        buildPorkfolioMenu();
                        break;
                    default:
                        break;
                }
            }
            // Added after any type menu, so the logo is always the final section.
            addSection(new LogoSection(getActivity()));
        }
    }

    /**
     * Explanation text, then the piggy bank picker.
     */
    public final void buildPorkfolioMenu() {
        addSection(new ExplanationSection(getActivity(), R.string.nimbus_porkfolio_description));
        addSection(new PorkfolioSection(getActivity()));
    }

    /**
     * Explanation text, then the egg tray picker.
     */
    public final void buildEggminderMenu() {
        addSection(new ExplanationSection(getActivity(), R.string.nimbus_eggminder_description));
        addSection(new EggminderSection(getActivity()));
    }

    /**
     * Unlike buildSocialMenu there is no reading type choice. The account list appears only when
     * accounts exist, and the login section shows a full button only when there are none.
     */
    public final void buildEmailMenu() {
        addSection(new ExplanationSection(getActivity(), R.string.nimbus_email));

        boolean showLoginSection = true;
        List<LinkedService> services = LinkedService.get(mLinkedServices, "google");
        if (services != null && services.size() > 0) {
            showLoginSection = false;
            addSection(new LinkedServiceSection(getActivity(), R.string.nimbus_email_account_label, services, 5));
        }
        addSection(new LoginSection(getActivity(), R.string.nimbus_add_google_account, 5, showLoginSection));
    }

    /**
     * With accounts present the order is enabled reading types, account list, then an add-account
     * row. With none it is a login button first, then the reading types greyed out, so the choices
     * are visible but cannot be picked before an account exists.
     */
    public final void buildSocialMenu(String service, int channelType, int accountBtnRes, int addAccountBtnRes) {
        boolean addAccountWithLabel = true;
        List<LinkedService> services = LinkedService.get(mLinkedServices, service);
        if (services != null && services.size() > 0) {
            addAccountWithLabel = false;
            addSection(new ReadTypeSection(getActivity(), channelType, true));
            addSection(new LinkedServiceSection(getActivity(), accountBtnRes, services, channelType));
        }
        addSection(new LoginSection(getActivity(), addAccountBtnRes, channelType, addAccountWithLabel));
        if (addAccountWithLabel) {
            addSection(new ReadTypeSection(getActivity(), channelType, false));
        }
    }

    /**
     * Traffic reading types are always enabled, since this menu needs no linked account.
     */
    public final void buildTrafficMenu() {
        addSection(new ExplanationSection(getActivity(), R.string.nimbus_traffic_description));
        addSection(new ReadTypeSection(getActivity(), 3, true));
        addSection(new TrafficRouteSection(getActivity()));
        addSection(new TrafficModeSection(getActivity()));
    }

    /**
     * Unit choice, typed location, then a button that takes the device's current position; the
     * last two both write the dial's coordinates.
     */
    public final void buildWeatherMenu() {
        addSection(new ExplanationSection(getActivity(), R.string.nimbus_weather_label));
        addSection(new WeatherUnitSection(getActivity()));
        addSection(new WeatherLocationSection(getActivity()));
        addSection(new WeatherCurrentLocationSection(getActivity()));
    }

    public final void buildTimeMenu() {
        addSection(new TimeSection(getActivity()));
    }

    /**
     * A single logo row with a clear background, added last by createSections.
     */
    public class LogoSection extends Section {

        public LogoSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            // An empty header, so no title sits above the logo.
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return IconListViewItem.class.getSimpleName();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconListViewItem v = mFactory.getIconListViewItem(convertView, R.drawable.ic_logo_quirky_ge_default);
            v.setBackground(R.drawable.clear_color);
            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            // Lists the one string that getRowViewType returns.
            return new String[]{IconListViewItem.class.getSimpleName()};
        }
    }

    /**
     * One grey row of text from a string resource, used as the opening of most menus.
     */
    public class ExplanationSection extends Section {
        public int mTitleRes;

        public ExplanationSection(Context context, int titleRes) {
            super(context);
            mTitleRes = titleRes;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // mTitleRes is handed to the factory as a string resource id.
            IconTextDetailListViewItem v = mFactory.getTextListViewItem(convertView, mTitleRes);
            v.setBackground(R.color.light_gray);
            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            // The same string getRowViewType returns, so the list of types and the per-row type
            // agree.
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }
    }

    // Login Section
    public class LoginSection extends Section {
        /**
         * The channel type number; loginSocial uses it to pick which service to link.
         */
        public int mChannelConfig;
        public int mButtonRes;
        /**
         * True shows a full-width action button whose own listener starts login; false shows an
         * add-account row that starts login through onItemClick.
         */
        public boolean mUseButton;

        public LoginSection(Context context, int buttonRes, int channelConfig, boolean useButton) {
            super(context);
            mButtonRes = buttonRes;
            mChannelConfig = channelConfig;
            mUseButton = useButton;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public boolean isRowEnabled(int position) {
            // The row is disabled while the button is shown, so taps start login through the
            // button's listener rather than through onItemClick.
            return !mUseButton;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View v;
            if (mUseButton) {
                // The button text is the resource chosen by the builder.
                v = mFactory.getButtonListViewItem(convertView, getString(mButtonRes), R.layout.listview_item_action_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginSocial(mChannelConfig);
                    }
                });
            } else {
                // Without a button, a generic add-account row with a blue add icon is shown;
                // tapping it reaches onItemClick.
                v = mFactory.getIconTextListViewItem(convertView, getString(R.string.nimbus_add_account), R.drawable.ic_add_filled, R.color.wink_blue);
            }
            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            // Both variants are listed because mUseButton decides, per instance, which one
            // getRowViewType returns.
            return new String[]{"ButtonListViewItem-Action", "IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return (mUseButton ? "ButtonListViewItem-Action" : "IconTextDetailListViewItem-Horiz");
        }

        /**
         * Starts linking an account for a channel type and hands results to mServicesListener.
         * Types 4 and 5 share one service and first check Google Play services; when that check
         * does not return SUCCESS, the library's error dialog is shown with request code 0. Any
         * other number does nothing. mContext must be an Activity, since every branch casts it.
         */
        public final void loginSocial(int channel_configuration) {
            switch (channel_configuration) {
                case 9:
                    FitbitLinkedService.add((Activity) mContext, mServicesListener);
                    break;
                case 8:
                    TwitterLinkedService.add((Activity) mContext, mServicesListener);
                    break;
                case 7:
                    InstagramLinkedService.add((Activity) mContext, mServicesListener);
                    break;
                case 4:
                case 5:
                    int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                    if (googlePlayServicesAvailable == ConnectionResult.SUCCESS) {
                        GoogleLinkedService.add((Activity) mContext, mServicesListener);
                    } else {
                        GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable, (Activity) mContext, 0).show();
                    }
                    break;
            }
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            // Reached only when the row is enabled, that is when mUseButton is false.
            loginSocial(mChannelConfig);
        }


    }

    // Read Type Section
    public class ReadTypeSection extends Section {
        /**
         * Display strings and API values are parallel lists for the channel: row i shows
         * mReadTypes[i] and stores mAPIReadTypes[i], so the API list must be at least as long as
         * the display list.
         */
        public List<Integer> mReadTypes;
        public List<String> mAPIReadTypes;
        /**
         * False greys out every row; buildSocialMenu passes false while no account is linked.
         */
        public boolean mEnabled;

        public ReadTypeSection(Context context, int channelConfig, boolean enabled) {
            super(context);
            // Both lists come from NimbusResources, keyed by the channel type number.
            mReadTypes = NimbusResources.readTypesByChannel(channelConfig);
            mAPIReadTypes = NimbusResources.apiReadTypesByChannel(channelConfig);
            mEnabled = enabled;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.display);
        }

        @Override
        public int getRowCount() {
            return mReadTypes.size();
        }

        @Override
        public boolean isRowEnabled(int position) {
            return mEnabled;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            String readTypeAPI;

            if (mDial.channel_configuration.reading_type != null) {
                readTypeAPI = mDial.channel_configuration.reading_type;
            } else {
                readTypeAPI = mAPIReadTypes.get(0);
            }

            boolean checked = mAPIReadTypes.get(position).equals(readTypeAPI);
            int readTypeRes = mReadTypes.get(position);
            final RadioButtonListViewItem v = mFactory.getRadioButtonListViewItem(convertView, readTypeRes);
            setItemChecked(position, checked);
            v.setEnabled(mEnabled);
            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{RadioButtonListViewItem.class.getSimpleName()};
        }

        @Override
        public String getRowViewType(int position) {
            return RadioButtonListViewItem.class.getSimpleName();
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            mDial.dial_configuration = null;
            mDial.channel_configuration.reading_type = mAPIReadTypes.get(position);
            mCloudClock.dials[mDial.dial_index] = mDial;
            ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
            setItemChecked(position, true);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }
    }

    // Linked Service Section
    public class LinkedServiceSection extends Section {
        /**
         * Channel type number; types 4 and 5 show the account field as the row title, any other
         * type the name.
         */
        public int mChannelConfig;
        public int mHeaderRes;
        public List<LinkedService> mServices;

        public LinkedServiceSection(Context context, int headerRes, List<LinkedService> services, int channelConfig) {
            super(context);
            mServices = new ArrayList<LinkedService>();
            mHeaderRes = headerRes;
            // The list given to the constructor is kept, not copied, and logoutLinkedService
            // removes entries from it.
            mServices = services;
            mChannelConfig = channelConfig;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, mHeaderRes);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public int getRowCount() {
            return mServices.size();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            final LinkedService linkedService = mServices.get(position);
            String title = "";
            if (linkedService != null) {
                title = (mChannelConfig == 4 ||
                        mChannelConfig == 5) ?
                        linkedService.account : linkedService.name;
            }
            boolean checked = false;
            if (mDial != null && mDial.channel_configuration != null && mDial.channel_configuration.linked_service_ids != null &&
                    mDial.channel_configuration.linked_service_ids.length != 0 && linkedService != null) {
                // Each listed account needs a non-null linked_service_id for this equals call.
                checked = linkedService.linked_service_id.equals(mDial.channel_configuration.linked_service_ids[0]);
            }

            final RadioButtonListViewItem item = mFactory.getRadioButtonListViewItem(row, title, true, R.drawable.ic_delete, R.color.wink_red, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkedService != null) {
                        logoutSocial(linkedService.linked_service_id);
                    }
                }
            });

            // The checked state goes both to the section and to the item view itself.
            setItemChecked(position, checked);
            item.setChecked(checked);

            return item;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{RadioButtonListViewItem.class.getSimpleName()};
        }

        @Override
        public String getRowViewType(int position) {
            return RadioButtonListViewItem.class.getSimpleName();
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            LinkedService service = mServices.get(position);
            String linkedServiceID = service.linked_service_id;
            mDial.dial_configuration = null;

            mDial.channel_configuration.linked_service_ids = new String[]{linkedServiceID};
            mDial.channel_configuration.linked_service_types = null;

            mCloudClock.dials[mDial.dial_index] = mDial;
            ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
            setItemChecked(position, true);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        /**
         * Deletes the account on the server only when the id is found in mServices; an unknown id
         * does nothing. Dials change only after a successful delete: every dial of the clock that
         * uses the id loses its device and account links, its dial_configuration and its
         * channel_id. Then the account leaves the list, the listener receives the new list and the
         * clock, and the list view is redrawn. A failed delete only shows a toast.
         */
        public final void logoutLinkedService(final String id) {
            final LinkedService service = LinkedService.getService(mServices, id);
            if (service != null) {
                service.delete(mContext, new CacheableApiElement.DeleteResponseHandler() {
                    @Override
                    public void onSuccess() {
                        log.debug("Deleted " + id);
                        int channelConfig = mChannelConfig;
                        // Matches across all dials of the clock, not only the dial this menu
                        // edits.
                        List<Dial> dialList = mCloudClock.getDialsWithService(id);
                        log.debug("found " + dialList.size() + " dials");
                        for (Dial dial : dialList) {
                            dial.channel_configuration.wink_device_types = null;
                            dial.channel_configuration.wink_device_ids = null;

                            dial.channel_configuration.linked_service_ids = null;
                            dial.channel_configuration.linked_service_types = null;

                            dial.dial_configuration = null;

                            // A null channel_id makes createSections skip the type menu for that
                            // dial.
                            dial.channel_configuration.channel_id = null;
                            mCloudClock.dials[dial.dial_index] = dial;
                        }
                        // Removed from the list only after every affected dial has been cleared,
                        // and before the listener is told.
                        mServices.remove(service);
                        ((NimbusView.NimbusListener) mListener).onServicesUpdate(mServices);
                        ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable error, String response) {
                        Utils.showToast(getContext(), R.string.device_delete_network_failure);
                    }
                });
            }
        }

        /**
         * Builds a confirmation whose text depends on how many dials use the account, and logs out
         * only when the user presses OK; cancel just closes the dialog. The service label comes
         * from the channel type and falls back to the word service for a type without a case.
         */
        public final void logoutSocial(final String linkedServiceID) {
            List<Dial> dials = mCloudClock.getDialsWithService(linkedServiceID);
            String service = "service";

            switch (mChannelConfig) {
                case 6:
                    service = "Facebook";
                    break;
                case 17:
                    service = "Nike+";
                    break;
                case 7:
                    service = "Instagram";
                    break;
                case 8:
                    service = "Twitter";
                    break;
                case 9:
                    service = "Fitbit";
                    break;
                case 4:
                case 5:
                    service = "Google";
                    break;
            }
            String message = "";
            // Example: three dials using the account give the start text, then the multiple-dials
            // text with 3 and the label, then the are-you-sure text. One dial gives the this-dial
            // text when it is the dial being edited, otherwise the other-dial text. No dials give
            // a single plain confirmation.
            if (dials.size() > 0) {
                message = String.format(mContext.getResources().getString(R.string.nimbus_logout_start), service);
                if (dials.size() > 1) {
                    message = message + String.format(mContext.getResources().getString(R.string.nimbus_logout_multiple_dials), Integer.toString(dials.size()), service);
                } else if (mDial.channel_configuration.linked_service_ids != null && mDial.channel_configuration.linked_service_ids.length > 0 && mDial.channel_configuration.linked_service_ids[0].equals(linkedServiceID)) {
                    message = message + mContext.getResources().getString(R.string.nimbus_logout_single_dial_this);
                } else {
                    message = message + String.format(mContext.getResources().getString(R.string.nimbus_logout_single_dial_other), service);
                }
                message = message + mContext.getResources().getString(R.string.are_you_sure);
            } else {
                message = String.format(mContext.getResources().getString(R.string.nimbus_logout_confirm), service);
            }

            WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
            builder.setMessage(message)
                    .setTitle(R.string.confirm_logout);
            builder
                    .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            logoutLinkedService(linkedServiceID);
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }

    // Traffic Route Section
    public class TrafficRouteSection extends Section {

        public TrafficRouteSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.nimbus_route);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            String msg = getString(R.string.nimbus_choose_route);
            double[] startLatLon = mDial.channel_configuration.start_lat_lng;
            double[] stopLatLon = mDial.channel_configuration.stop_lat_lng;
            String startAddr = mDial.channel_configuration.start_location;
            String stopAddr = mDial.channel_configuration.stop_location;
            // The platform line separator stacks the start, the to word and the stop on three
            // lines.
            String delim = System.getProperty("line.separator");

            if ((StringUtil.isNullOrEmpty(startAddr) || StringUtil.isNullOrEmpty(stopAddr)) && (startLatLon != null && startLatLon.length > 0)) {
                Geocoder geocoder = new Geocoder(mContext);
                List<Address> startAddrs = null;
                List<Address> stopAddrs = null;
                try {
                    // Indexes 0 and 1 are read from each coordinate array, so both arrays must
                    // hold a latitude then a longitude.
                    startAddrs = geocoder.getFromLocation(startLatLon[0], startLatLon[1], 1);
                    stopAddrs = geocoder.getFromLocation(stopLatLon[0], stopLatLon[1], 1);
                    if (startAddrs.size() > 0 && stopAddrs.size() > 0) {
                        Address startAddress = startAddrs.get(0);
                        Address stopAddress = stopAddrs.get(0);
                        if (startAddr == null) {
                            startAddr = NimbusResources.getFullAddress(startAddress);
                            mDial.channel_configuration.start_location = startAddr;
                        }
                        if (stopAddr == null) {
                            stopAddr = NimbusResources.getFullAddress(stopAddress);
                            mDial.channel_configuration.stop_location = stopAddr;
                        }
                    }
                } catch (IOException e) {
                }
            }

            // Example: start A Street and stop B Road give A Street, a line break, to, a line
            // break, B Road.
            if (!StringUtil.isNullOrEmpty(startAddr) && !StringUtil.isNullOrEmpty(stopAddr)) {
                String to = getString(R.string.to);
                msg = startAddr + delim + to + delim + stopAddr;
            }

            return mFactory.getTextListViewItem(convertView, msg);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            Intent intent = new Intent(mContext, NimbusTrafficActivity.class);
            intent.putExtra("object_key", mCloudClock.getKey());
            intent.putExtra("dial_index", mDial.dial_index);
            ((Activity) mContext).startActivityForResult(intent, 0);
        }
    }

    // Traffic Mode Section
    public class TrafficModeSection extends Section {

        public TrafficModeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.nimbus_transit_mode);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public int getRowCount() {
            // Fixed at four rows, so NimbusResources.transitModes and transitModesAPI must each
            // hold at least four entries in matching order.
            return 4;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            String mode = mDial.channel_configuration.transit_mode;
            // A missing transit mode shows the first API mode as checked without storing it.
            String selectedMode = mode != null ? mode : NimbusResources.transitModesAPI().get(0);
            boolean checked = NimbusResources.transitModesAPI().get(position).equals(selectedMode);
            int mostOptionRes = NimbusResources.transitModes().get(position);
            final RadioButtonListViewItem v = mFactory.getRadioButtonListViewItem(convertView, mostOptionRes);
            setItemChecked(position, checked);
            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{RadioButtonListViewItem.class.getSimpleName()};
        }

        @Override
        public String getRowViewType(int position) {
            return RadioButtonListViewItem.class.getSimpleName();
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            mDial.dial_configuration = null;
            mDial.channel_configuration.transit_mode = NimbusResources.transitModesAPI().get(position);
            mCloudClock.dials[mDial.dial_index] = mDial;
            ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
            setItemChecked(position, true);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }
    }

    // Weather Unit Section
    public class WeatherUnitSection extends Section {

        public WeatherUnitSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public int getRowCount() {
            // Two rows, indexed into temperatureModesAPI and temperatureModes in parallel.
            return 2;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // A stored unit wins. Otherwise the same locale rule as setDefaults picks f for a US
            // locale and c for any other, for display only.
            String temperatureModeAPI = null;
            if (mDial != null && mDial.channel_configuration != null && mDial.channel_configuration.units != null && mDial.channel_configuration.units.temperature != null) {
                temperatureModeAPI = mDial.channel_configuration.units.temperature;
            }

            if (temperatureModeAPI == null) {
                boolean english = false;

                if (mCloudClock != null && mCloudClock.locale != null) {
                    String locale = Locale.US.toString();
                    english = mCloudClock.locale.equalsIgnoreCase(locale);
                } else {
                    english = Locale.getDefault().equals(Locale.US);
                }
                if (english) {
                    temperatureModeAPI = "f";
                } else {
                    temperatureModeAPI = "c";
                }
            }
            boolean checked = NimbusResources.temperatureModesAPI().get(position).equals(temperatureModeAPI);
            int temperatureModeRes = NimbusResources.temperatureModes().get(position);
            final RadioButtonListViewItem v = mFactory.getRadioButtonListViewItem(convertView, temperatureModeRes);
            setItemChecked(position, checked);
            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{RadioButtonListViewItem.class.getSimpleName()};
        }

        @Override
        public String getRowViewType(int position) {
            return RadioButtonListViewItem.class.getSimpleName();
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            mDial.dial_configuration = null;
            String temperatureMode = NimbusResources.temperatureModesAPI().get(position);
            UnitConfiguration units = new UnitConfiguration();
            units.temperature = temperatureMode;
            mDial.channel_configuration.units = units;
            mCloudClock.dials[mDial.dial_index] = mDial;
            ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
            setItemChecked(position, true);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }
    }

    // Weather Location Section
    public class WeatherLocationSection extends Section {

        public WeatherLocationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.location);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            double lat = 0;
            double lon = 0;
            String zipCode = mDial.channel_configuration.location;
            if (zipCode == null) {
                Geocoder geocoder = new Geocoder(mContext);

                if (mDial.channel_configuration.lat_lng != null && mDial.channel_configuration.lat_lng.length > 0) {
                    int i = 0;
                    lat = mDial.channel_configuration.lat_lng[i++];
                    lon = mDial.channel_configuration.lat_lng[i++];
                }
                if (lat != 0 || lon != 0) {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(lat, lon, 1);
                        if (addresses.size() > 0) {
                            Address address = addresses.get(0);
                            zipCode = address.getPostalCode();
                        }
                    } catch (IOException e) {
                        zipCode = "";
                    }
                }
            }
            return mFactory.getTextListViewItem(convertView, zipCode);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            final EditTextFragment fragment = new EditTextFragment();
            fragment.setOnSubmitListener(new EditTextFragment.OnSubmitListener() {
                @Override
                public void onSubmit(String zipCode) {
                    setZipCode(zipCode);
                }
            });
            fragment.setHint(mContext.getString(R.string.nimbus_location));
            fragment.setText(mDial.channel_configuration.location);
            // getChildFragmentManager belongs to the outer NimbusMenuFragment, so the dialog is
            // its child.
            fragment.show(getChildFragmentManager(), EditTextFragment.class.getSimpleName());
        }

        /**
         * Forward-geocodes the typed text to its first match. On a match, the coordinates, the
         * weather reading type and the typed text are saved and the clock is pushed; no match or
         * an IOException shows the same error toast and changes nothing. The adapter is refreshed
         * in every case so the row re-renders.
         */
        public final void setZipCode(String zipCode) {
            Geocoder geocoder = new Geocoder(mContext);
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocationName(zipCode, 1);
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    double lat = address.getLatitude();
                    double lon = address.getLongitude();
                    mDial.channel_configuration.setLatLong(lat, lon);
                    mDial.channel_configuration.reading_type = "weather_conditions"; // current hardcoded to weather_conditions
                    // The text as typed is stored, not the geocoder's postal code.
                    mDial.channel_configuration.location = zipCode;
                    mCloudClock.dials[mDial.dial_index] = mDial;
                    ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
                } else {
                    Utils.showToast(mContext, R.string.nimbus_zipcode_error);
                }
            } catch (IOException e) {
                Utils.showToast(mContext, R.string.nimbus_zipcode_error);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    // Weather Current Location Section
    public class WeatherCurrentLocationSection extends Section {

        public WeatherCurrentLocationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(convertView, getString(R.string.nimbus_current_location), R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).getCurrentLocation(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (location != null) {
                                double lat = location.getLatitude();
                                double lng = location.getLongitude();
                                mDial.channel_configuration.setLatLong(lat, lng);
                                Geocoder geocoder = new Geocoder(mContext);
                                List<Address> addresses = null;
                                try {
                                    addresses = geocoder.getFromLocation(lat, lng, 1);
                                } catch (IOException e) {
                                    // do nothing
                                }
                                if (addresses != null && addresses.size() > 0) {
                                    Address address = addresses.get(0);
                                    String zipCode = address.getPostalCode();
                                    mDial.channel_configuration.location = zipCode;
                                }
                                mDial.channel_configuration.reading_type = "weather_conditions"; // current hardcoded to weather_conditions
                                mCloudClock.dials[mDial.dial_index] = mDial;
                                ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public String getRowViewType(int position) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }
    }

    // Time Section
    public class TimeSection extends Section {

        public TimeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.time);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View v;
            String timezoneID = TimeZone.getDefault().getID();
            if (mDial.channel_configuration.timezone != null) {
                timezoneID = mDial.channel_configuration.timezone;
            } else {
                mDial.channel_configuration.timezone = timezoneID;
            }
            String label = getString(R.string.nimbus_select_location);
            if (mDial.label != null) {
                label = mDial.label;
            }
            // TimezoneUtil turns the zone id into the text shown on the row.
            String time_zone = TimezoneUtil.getDisplayName(mContext, timezoneID);
            v = mFactory.getIconDetailTextListViewItem(convertView, time_zone, label, null, 0, 0, false);
            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Vert"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            Intent intent = new Intent(mContext, NimbusTimezoneActivity.class);
            intent.putExtra("object_key", mCloudClock.getKey());
            intent.putExtra("dial_index", mDial.dial_index);
            ((Activity) mContext).startActivityForResult(intent, 0);
        }
    }

    // Select Eggminder Section
    public class EggminderSection extends Section {
        public EggminderSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public boolean isRowEnabled(int position) {
            // With no egg trays the section shows one disabled placeholder row.
            return mEggMinders.size() > 0;
        }

        @Override
        public int getRowCount() {
            return mEggMinders.size() > 0 ? mEggMinders.size() : 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View v;

            if (mEggMinders.size() > 0) {
                Eggtray defaultEggMinder = null;
                if (mDial.channel_configuration.wink_device_ids != null &&
                        mDial.channel_configuration.wink_device_ids.length > 0) {
                    for (Eggtray eggtray : mEggMinders) {
                        if (eggtray.eggtray_id.equals(mDial.channel_configuration.wink_device_ids[0])) {
                            defaultEggMinder = eggtray;
                            break;
                        }
                    }
                }
                // improperly set?
                if (mDial.channel_configuration.wink_device_ids == null || defaultEggMinder == null) {
                    defaultEggMinder = mEggMinders.get(0);
                    mDial.channel_configuration.wink_device_ids = new String[]{defaultEggMinder.eggtray_id};
                    mDial.channel_configuration.wink_device_types = new String[]{"eggtray"};
                    mCloudClock.dials[mDial.dial_index] = mDial;
                    ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
                    defaultEggMinder = mEggMinders.get(0);
                }
                boolean selected = false;
                // contains checks the whole id array, while the lookup above used only the first
                // id.
                selected = Arrays.asList(mDial.channel_configuration.wink_device_ids).contains(mEggMinders.get(position).eggtray_id);

                String eggminderName = mEggMinders.get(position).getName();
                RadioButtonListViewItem item = mFactory.getRadioButtonListViewItem(convertView, eggminderName);
                setItemChecked(position, selected);
                v = item;
            } else {
                IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, R.string.nimbus_no_eggs);
                item.setBackground(R.color.light_gray);
                v = item;
            }

            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{RadioButtonListViewItem.class.getSimpleName(), "IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            // Agrees with getRowCount: the placeholder type is used exactly when the list is
            // empty.
            return mEggMinders.size() > 0 ? RadioButtonListViewItem.class.getSimpleName() : "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            Eggtray defaultEggMinder = mEggMinders.get(position);
            mDial.channel_configuration.wink_device_ids = new String[]{defaultEggMinder.getId()};
            mDial.channel_configuration.wink_device_types = new String[]{defaultEggMinder.getType()};
            mDial.dial_configuration = null;
            mCloudClock.dials[mDial.dial_index] = mDial;
            ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
            setItemChecked(position, true);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }
    }

    // Select PiggyBank Section
    public class PorkfolioSection extends Section {
        public PorkfolioSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public boolean isRowEnabled(int position) {
            // With no piggy banks the section shows one disabled placeholder row.
            return mPiggyBanks.size() > 0;
        }

        @Override
        public int getRowCount() {
            return mPiggyBanks.size() > 0 ? mPiggyBanks.size() : 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View v;

            if (mPiggyBanks.size() > 0) {
                PiggyBank defaultPiggyBank = null;
                if (mDial.channel_configuration.wink_device_ids != null &&
                        mDial.channel_configuration.wink_device_ids.length > 0) {
                    for (PiggyBank piggyBank : mPiggyBanks) {
                        if (piggyBank.piggy_bank_id.equals(mDial.channel_configuration.wink_device_ids[0])) {
                            defaultPiggyBank = piggyBank;
                            break;
                        }
                    }
                }
                // improperly set?
                if (mDial.channel_configuration.wink_device_ids == null || defaultPiggyBank == null) {
                    defaultPiggyBank = mPiggyBanks.get(0);
                    mDial.channel_configuration.wink_device_ids = new String[]{defaultPiggyBank.piggy_bank_id};
                    mDial.channel_configuration.wink_device_types = new String[]{"piggy_bank"};
                    mCloudClock.dials[mDial.dial_index] = mDial;
                    ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
                    defaultPiggyBank = mPiggyBanks.get(0);
                }
                // The reading type is set to balance on every render that has banks, but it
                // reaches the listener only when the correction above runs or a row is tapped.
                mDial.channel_configuration.reading_type = "balance";
                boolean selected = false;
                selected = Arrays.asList(mDial.channel_configuration.wink_device_ids).contains(mPiggyBanks.get(position).piggy_bank_id);

                String piggyBankName = mPiggyBanks.get(position).getName();
                RadioButtonListViewItem item = mFactory.getRadioButtonListViewItem(convertView, piggyBankName);
                setItemChecked(position, selected);
                v = item;
            } else {
                IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, R.string.nimbus_no_pigs);
                item.setBackground(R.color.light_gray);
                v = item;
            }

            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{RadioButtonListViewItem.class.getSimpleName(), "IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            // Agrees with getRowCount: the placeholder type is used exactly when the list is
            // empty.
            return mPiggyBanks.size() > 0 ? RadioButtonListViewItem.class.getSimpleName() : "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            PiggyBank defaultPiggyBank = mPiggyBanks.get(position);
            mDial.channel_configuration.wink_device_ids = new String[]{defaultPiggyBank.getId()};
            mDial.channel_configuration.wink_device_types = new String[]{defaultPiggyBank.getType()};
            mDial.dial_configuration = null;
            mCloudClock.dials[mDial.dial_index] = mDial;
            ((NimbusView.NimbusListener) mListener).onClockUpdate(mCloudClock);
            setItemChecked(position, true);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }
    }
}
