/*
 * Shows a grid of icons for one CacheableApiElement and lets the user pick one for it. The caller
 * supplies the element through setElement before the fragment starts. onStart then themes the
 * screen by the element's primary type and asks Cashier for the latest wink_plus purchase. That
 * result decides whether the full or reduced icon list loads and whether plus icons appear
 * unlocked. ChooseIconAdapter both draws the grid and handles taps, while updateSelectedItem keeps
 * the checked cell in step with mSelectedIconId. A tap on a new, allowed icon saves it to the
 * element, refreshes shortcut widgets for scenes, notifies the listener and pops the fragment.
 */
package com.ralrevik.android.wink.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.listviewitem.ChooseIconGridItem;
import com.ralrevik.android.wink.core.premium_services.wink_plus.BenefitsFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.widgets.shortcuts.MultiShortcutsWidgetProvider;
import com.ralrevik.android.wink.core.widgets.shortcuts.ShortcutWidgetProvider;

import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class ChooseIconFragment extends BaseFragment {

    public ConfigurableActionBar mConfigurableActionBar;
    public ViewGroup mRootLayout;
    public GridView mGridView;
    public List<Icon> mIcons;
    /**
     * Id of the highlighted icon: seeded from the element in setElement, cleared in onViewCreated
     * when no icon URL resolves for it, and cleared again when a locked plus icon is tapped.
     */
    public String mSelectedIconId = null;
    public ChooseIconAdapter mChooseIconAdapter;
    public CacheableApiElement mElement;
    public IconSelectedListener mListener;
    /**
     * Colour and drawable resource ids picked in onStart from the element's primary type; the two
     * colour ids are reset to 0 on every start before the type check.
     */
    public int mActionbarRes = 0;
    public int mBgRes = 0;
    public int mItemSelectorBg = 0;
    public int mItemSelectedBg = 0;
    /**
     * Set to true only when Cashier reports a non-expired wink_plus purchase; getView and
     * onItemClick read it to lock or unlock plus icons.
     */
    public boolean mIsWinkPlusUser;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootLayout = (ViewGroup) view.findViewById(R.id.root_layout);

        mConfigurableActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        mConfigurableActionBar.setTitle(getString(R.string.choose_an_icon));
        mGridView = (GridView) view.findViewById(R.id.grid_view);

        // If the current icon id resolves to no URL, the selection is dropped so no cell is
        // highlighted.
        if (TextUtils.isEmpty(Icon.getIconUrl(view.getContext(), mSelectedIconId))) {
            mSelectedIconId = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without an element there is nothing to edit, so the fragment backs out; setElement must
        // therefore run before onStart.
        if (mElement == null) {
            this.getActivity().onBackPressed();
        } else {
            // The theme follows the primary type: scenes get blue, robots get green, and light
            // bulbs and groups get yellow with an orange bar.
            String type = ClassResolver.getPrimaryType(mElement.getType());
            mActionbarRes = 0;
            mBgRes = 0;
            if ("scene".equals(type)) {
                mBgRes = R.color.wink_blue;
                mActionbarRes = R.color.wink_blue_shaded;
                mItemSelectorBg = R.drawable.choose_icon_shortcut_selection_circle;
                mItemSelectedBg = R.drawable.dark_blue_circle;
            } else if ("robot".equals(type)) {
                mBgRes = R.color.wink_green;
                mActionbarRes = R.color.wink_green_shaded;
                mItemSelectorBg = R.drawable.choose_icon_robots_selection_circle;
                mItemSelectedBg = R.drawable.dark_green_circle;
            } else if ("light_bulb".equals(type)
                    || "group".equals(type)) {
                mBgRes = R.color.wink_yellow;
                mActionbarRes = R.color.wink_orange;
                mItemSelectorBg = R.drawable.choose_icon_lights_selection_circle;
                mItemSelectedBg = R.drawable.dark_yellow_circle;
            }

            mRootLayout.setBackgroundColor(getResources().getColor(mBgRes));
            mConfigurableActionBar.setBackgroundColor(getResources().getColor(mActionbarRes));
            // Only cancel does anything on this bar; picking an icon is what saves the choice and
            // closes the screen.
            mConfigurableActionBar.setRightVisible(false);
            mConfigurableActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
                @Override
                public void onCancel() {
                    popFragment();
                }

                @Override
                public void onEdit() {
                    //No-op
                }

                @Override
                public void onDone() {
                    //No-op
                }
            });

            // The adapter is also the click listener, and CHOICE_MODE_SINGLE lets setItemChecked
            // in updateSelectedItem mark exactly one cell.
            mChooseIconAdapter = new ChooseIconAdapter();
            mGridView.setAdapter(mChooseIconAdapter);
            mGridView.setOnItemClickListener(mChooseIconAdapter);
            mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            mGridView.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);

            // Icons load asynchronously; until one of these callbacks fires, mIcons is null and
            // the adapter reports zero items.
            Cashier.getInstance().getLastPurchase("wink_plus",
                    new Callback<Purchase>() {
                @Override
                public void update(Purchase arg) {
                    if (null != arg && !arg.isExpired()) {
                        mIsWinkPlusUser = true;
                    }
                    User user = User.retrieveAuthUser();
                    // A plus subscription on the user record also unlocks the full list, while
                    // mIsWinkPlusUser is set from the purchase alone.
                    if(mIsWinkPlusUser || user.hasWinkPlus()) {
                        //setup icons
                        mIcons = Icon.retrieveIcons(mElement.getType());
                    } else {
                        mIcons = Icon.retrieveNonPlusIcons(mElement.getType());
                    }
                    // Sorting uses Icon's natural ordering, so the grid order does not depend on
                    // retrieval order.
                    Collections.sort(mIcons);
                    mChooseIconAdapter.notifyDataSetChanged();
                    // Runs after the data change so the highlight lands on the icon's index in the
                    // sorted list.
                    updateSelectedItem();
                }
            },
            new ErrorCallback() {
                @Override
                public void error(Response response, Throwable e) {
                    // When the purchase lookup fails, only icons without the plus flag are loaded,
                    // and they are left in retrieval order.
                    mIcons = Icon.retrieveNonPlusIcons(mElement.getType());
                    mChooseIconAdapter.notifyDataSetChanged();
                    updateSelectedItem();
                }
            });

        }
    }

    public class ChooseIconAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        private ChooseIconAdapter() {
        }

        @Override
        public int getCount() {
            return mIcons != null ? mIcons.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mIcons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; onItemClick indexes mIcons by position and ignores
            // this value.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Cells are recycled, so each branch below sets both the selection and the lock state
            // rather than relying on defaults.
            ChooseIconGridItem view = convertView != null ? (ChooseIconGridItem) convertView : new ChooseIconGridItem(getActivity());

            Icon icon = mIcons.get(position);
            view.setIconUrl(icon.getIconUrl(getActivity()));

            // The selected cell gets the dark filled circle and every other cell the themed
            // selector circle; both were chosen in onStart.
            if (icon.getId().equals(mSelectedIconId)) {
                view.setSelected(true);
                view.setSelectedDrawable(mItemSelectedBg);
            } else {
                view.setSelected(false);
                view.setSelectedDrawable(mItemSelectorBg);
            }

            // Plus icons are enabled only for plus purchasers; ordinary icons are always enabled.
            if (icon.isWinkPlusIcon()) {
              view.enablePlusIcon(mIsWinkPlusUser);
            } else {
              view.enablePlusIcon(true);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Icon selectedIcon = mIcons.get(position);
            mSelectedIconId = selectedIcon.getId();

            // A locked plus icon is never saved: the selection is cleared and the benefits screen
            // opens, leaving this fragment in place.
            if (selectedIcon.isWinkPlusIcon() && !mIsWinkPlusUser) {
                // User has selected a Wink Plus only icon.  Navigate to the Wink Plus Sales screen.
                mSelectedIconId = null;
                Bundle args = new Bundle();
                args.putBoolean("is_wink_plus_member_arg", false);
                args.putInt("extra_entrance_animation", R.anim.slide_in_bottom);
                GenericFragmentWrapperActivity.startWithFragment(getContext(), BenefitsFragment.class, args, null, false);
            } else if (!mSelectedIconId.equals(mElement.getIconId())) {
                // The new id is set on the element, pushed with updateWithoutDesiredState and
                // stored locally with persist.
                mElement.setIconId(mSelectedIconId);
                mElement.updateWithoutDesiredState(getActivity(), null);
                mElement.persist(getActivity());

                // Only update widgets if this element is a shortcut
                if (mElement.getId() != null && "scene".equals(mElement.getType())) {
                    Intent intent = new Intent(getActivity(), ShortcutWidgetProvider.class);
                    intent.setAction("com.ralrevik.android.wink.core.EDIT_SHORTCUT_ACTION");
                    intent.setData(Uri.parse(mElement.getId()));
                    getActivity().sendBroadcast(intent);

                    Intent multiIntent = new Intent(getActivity(), MultiShortcutsWidgetProvider.class);
                    multiIntent.setAction("com.ralrevik.android.wink.core.EDIT_SHORTCUT_ACTION");
                    multiIntent.setData(Uri.parse(mElement.getId()));
                    getActivity().sendBroadcast(multiIntent);
                }

                if (selectedIcon.isWinkPlusIcon()) {
                    MLData.logServiceAction(getContext(), "wink_plus", "icon", mElement.getType(), null);
                }

                // The listener is cast to EditIconSection, so an IconSelectedListener of any other
                // class would throw ClassCastException here.
                if (null != mListener) {
                    ((EditIconSection) mListener).onIconSelected();
                }
                // The fragment closes only after a real change has been saved.
                popFragment();

            }
        }

    }

    /**
     * Finds the first icon whose id equals mSelectedIconId, then focuses the grid, scrolls to that
     * icon and checks it; a null id or no match changes nothing. For example, if the selected id
     * sits at index 4 of the sorted list, the grid scrolls to 4 and marks 4 as checked.
     */
    public final void updateSelectedItem() {
        // setElement calls this before icons have loaded, so a null list is an expected case.
        if (mIcons == null) {
            return;
        }
        int selection = -1;
        for (int i = 0; i < mIcons.size(); i++) {
            if (mIcons.get(i).getId().equals(mSelectedIconId)) {
                selection = i;
                // Set the current selection
                mGridView.requestFocusFromTouch();
                mGridView.setSelection(selection);
                mGridView.setItemChecked(i, true);
                mChooseIconAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void setOnIconSelectedListener(IconSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Expects a non-null element. Also resets the selection to the element's current icon and
     * refreshes the grid if the adapter already exists.
     */
    public void setElement(CacheableApiElement element) {
        this.mElement = element;
        this.mSelectedIconId = element.getIconId();
        if (null != this.mChooseIconAdapter) {
            this.mChooseIconAdapter.notifyDataSetChanged();
        }
        updateSelectedItem();
    }

    /**
     * Notified once a chosen icon has been saved, just before the fragment pops.
     */
    public static interface IconSelectedListener {
        void onIconSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain root_layout, custom_action_bar and grid_view, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.grid_layout, container, false);
    }
}
