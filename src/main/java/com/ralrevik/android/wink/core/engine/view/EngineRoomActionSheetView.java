/*
 * Builds an action sheet for one engine-room element, putting a settings section before the
 * sections ActionSheetView adds. The section offers a rearrange row for any element and an edit
 * row only for scenes and robots. Rearrange launches RearrangeActivity with the element list plus
 * navigation types for products, or with a JSON summary for scenes and robots. Edit opens the
 * element's own screen. The element, element list, navigation types and listener must be set
 * before the sheet is used.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseEditEventFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.RearrangeActivity;
import com.ralrevik.android.wink.core.RearrangeObject;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.engine.robot.RobotActivity;
import com.ralrevik.android.wink.core.engine.shortcut.ShortcutActivity;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class EngineRoomActionSheetView extends ActionSheetView {


    public interface EngineRoomActionSheetListener {
        void edit();

        void unbox();
    }

    public class SettingsSection extends Section {
        public int mEditRow;
        public int mRearrangeRow;

        public SettingsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        /**
         * Row indices are recomputed on each call, and getRowView and onItemClick compare
         * positions against them. A Scene gives rearrange 0, edit 1 and count 2; a device gives
         * rearrange 0, edit -1 and count 1; a null element gives no rows.
         */
        @Override
        public int getRowCount() {
            int rowCount = 0;
            mRearrangeRow = -1;
            mEditRow = -1;
            if (mElement != null) {
                mRearrangeRow = rowCount;
                rowCount++;

                if (mElement instanceof Scene || mElement instanceof Robot) {
                    mEditRow = rowCount;
                    rowCount++;
                }
            }

            return rowCount;

        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View view;
            if (position == mRearrangeRow) {
                // The rearrange title uses the category name, such as the shortcuts string, while
                // the edit title uses the element's own name.
                String title = String.format(getString(R.string.rearrange), getElementType());
                IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, title);
                item.setTitleGravity(Gravity.CENTER);
                view = item;
            } else if (position == mEditRow) {
                String title = String.format(getString(R.string.edit_element), getElementName());
                IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, title);
                item.setTitleGravity(Gravity.CENTER);
                view = item;
            } else {
                // Only the indices set by getRowCount are valid, so any other position is a
                // programming error.
                throw new IllegalStateException("unknown row: " + position);
            }

            return view;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {

            // The element is captured before hide runs, so the branches below use the element the
            // row was built for.
            CacheableApiElement element = mElement;

            if (position == mEditRow) {
                hide();
                openElement(element);
            } else if (position == mRearrangeRow) {
                hide();
                Bundle bundle = new Bundle();

                // For products, the whole element list goes as a Serializable along with a copy of
                // the navigation types, which RearrangeActivity can use to rebuild the product
                // order.
                if (getRearrangeType(element).equals("product_v1.1")) {
                    bundle.putSerializable("list", mElements);
                    bundle.putStringArrayList("navigation_types", new ArrayList<String>(mNavigationTypes));
                } else {
                    // Scenes and robots are reduced to name, type, id and icon, and passed as a
                    // JSON string.
                    ArrayList<RearrangeObject> tempList = new ArrayList<RearrangeObject>();
                    for (CacheableApiElement item : mElements) {
                        RearrangeObject ro = new RearrangeObject();
                        ro.name = item.getName();
                        ro.object_type = item.getType();
                        ro.object_id = item.getId();
                        ro.icon_id = item.getIconId();
                        tempList.add(ro);
                    }
                    bundle.putString("device_list_json", GsonSingle.getInstance().toJson(tempList));
                }

                // The object type tells RearrangeActivity which of the two bundle shapes above it
                // received.
                bundle.putString("object_type", getRearrangeType(element));
                // The listener must be an app.engine.listeners.EngineRoomActionSheetListener whose
                // fragment is attached to a BaseActivity; otherwise these casts fail.
                BaseActivity activty = (BaseActivity) ((app.engine.listeners.EngineRoomActionSheetListener) mEngineRoomActionSheetListener).fragment.getActivity();
                activty.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_animation);
                Intent intent = new Intent((BaseActivity) ((app.engine.listeners.EngineRoomActionSheetListener) mEngineRoomActionSheetListener).fragment.getActivity(), RearrangeActivity.class);
                intent.putExtras(bundle);
                activty.startActivity(intent);
            }

        }
    }


    public CacheableApiElement mElement;
    public EngineRoomActionSheetListener mEngineRoomActionSheetListener;
    /**
     * This is the list offered for rearranging. setElements replaces it with the caller's list
     * without copying.
     */
    public ArrayList<CacheableApiElement> mElements = new ArrayList<CacheableApiElement>();
    public List<String> mNavigationTypes = new ArrayList<String>();

    public EngineRoomActionSheetView(Context context) {
        super(context);
    }

    public EngineRoomActionSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EngineRoomActionSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Callers must ensure mElement is non-null; this runs only from the edit row, which exists
     * only when an element is set.
     */
    private String getElementName() {
        String elementName = null;
        if (mElement instanceof Scene || mElement instanceof Robot) {
            elementName = mElement.getName();
        } else {
            elementName = getContext().getString(ObjectUtil.getPluralRes(mElement.getType()));
        }
        return elementName;
    }

    private String getElementType() {
        String type;
        if (mElement instanceof Scene) {
            type = getContext().getString(R.string.shortcuts);
        } else if (mElement instanceof Robot) {
            type = getContext().getString(R.string.robots);
        } else {
            type = getContext().getString(R.string.products);
        }
        return type;
    }

    /**
     * The settings section is added before the base class adds its own sections.
     */
    @Override
    public void addSections() {
        mActionSheetAdapter.addSection(new SettingsSection(getContext()), null);
        super.addSections();
    }

    /**
     * Robot is checked before Scene. "product_v1.1" is the same order key that DeviceLayout reads
     * through retrieveLocalOrder.
     */
    public final String getRearrangeType(CacheableApiElement element) {
        String type;
        if (element instanceof Robot) {
            type = "robot";
        } else if (element instanceof Scene) {
            type = "scene";
        } else {
            type = "product_v1.1";
        }
        return type;
    }

    /**
     * Schedule robots open the event editor by id, and other robots open RobotActivity by key.
     * Scenes open ShortcutActivity by key. Any other element records its type as the current
     * navigation type, with a null key, and opens the control screen for that type.
     */
    public final void openElement(CacheableApiElement object) {
        if (object instanceof Scene) {
            Intent intent = new Intent(getContext(), ShortcutActivity.class);
            intent.putExtra("object_key", object.getKey());
            getContext().startActivity(intent);
        } else if (object instanceof Robot) {
            Robot robot = (Robot) object;
            if (robot.isSchedule()) {
                Bundle args = new Bundle();
                args.putString("object_id", robot.getId());
                GenericFragmentWrapperActivity.startWithFragment(getContext(), BaseEditEventFragment.class, args, null, false);
            } else {
                Intent intent = new Intent(getContext(), RobotActivity.class);
                intent.putExtra("object_key", robot.getKey());
                getContext().startActivity(intent);
            }
        } else {
            WinkCoreApplication.persistNavigationTypeAndKey(getContext(), object.getType(), null);
            Intent intent = new Intent(getContext(), ControlScreenActivity.class);
            intent.putExtra("object_type", object.getType());
            getContext().startActivity(intent);
        }

        // The sheet hides itself after any of the launches above.
        setVisibility(GONE);
    }


    public void setElement(CacheableApiElement element) {
        mElement = element;
    }

    public void setElements(ArrayList<CacheableApiElement> mElements) {
        this.mElements = mElements;
    }

    public void setEngineRoomActionSheetListener(EngineRoomActionSheetListener engineRoomActionSheetListener) {
        mEngineRoomActionSheetListener = engineRoomActionSheetListener;
    }

    public void setNavigationTypes(List<String> navigationTypes) {
        mNavigationTypes = navigationTypes;
    }

}
