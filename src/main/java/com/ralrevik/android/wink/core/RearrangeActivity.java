/*
 * Lets the user drag a list of elements into a new order and saves that order on the device, with
 * the kind of element given by the "object_type" extra. onCreate picks the column count and
 * spacing for that type. initElements then loads the elements from the intent, sorts them by the
 * keys saved earlier and wraps them as RearrangeItem objects, and initGridView sizes the
 * DynamicGridView and attaches an ElementGridAdapter. A long press starts edit mode and a drop
 * ends it. The action bar's done callback reads the adapter's current order, merges it with the
 * old keys and saves the result.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.google.gson.JsonParser;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.engine.view.DraggableGridIconView;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.DraggableLightView;
import com.ralrevik.android.wink.core.ui.BaseDynamicGridAdapter;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.DrawableFactory;
import com.ralrevik.android.wink.core.ui.DynamicGridView;
import com.ralrevik.android.wink.core.util.ListItemFactory;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.resources.RobotUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for arranging lights, shortcuts, other things.
 */

public class RearrangeActivity extends BaseActivity {


    public static final Logger log = LoggerFactory.getLogger(RearrangeActivity.class);

    public DynamicGridView mGridView;
    public ConfigurableActionBar mActionBar;
    public ElementGridAdapter mGridAdapter;
    /**
     * Elements in display order. initElements replaces this with the sorted list, and for lights
     * the Philips listener in onResume replaces it with a merged list.
     */
    public List<CacheableApiElement> mElementsList;
    /**
     * Adapter data built by initRearrangeItems, with one item per entry of mElementsList in the
     * same order.
     */
    public List<RearrangeItem> mRearrangeItems;
    public String mObjectType;
    public boolean mIsKiosk;
    /**
     * In "product_v1.1" mode this holds navigation type names that line up with mElementsList by
     * index, and it is reordered together with that list.
     */
    public List<String> mNavigationTypes;
    /**
     * Column count and spacing in pixels, set per object type in onCreate before initGridView uses
     * them to work out the column width.
     */
    public int mNumColumns = 1;
    /**
     * Keys saved by an earlier rearrange, which may be null. onDone appends any of them that are
     * missing from the new order.
     */
    public List<String> mOrderedKeys;
    public int mColumnSpacing = 0;

    /**
     * Pairs an element with its navigation type (empty unless arranging navigation types).
     */
    public class RearrangeItem {
        public CacheableApiElement element;
        public String type;

        private RearrangeItem() {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen slides up from the bottom, and finish plays the matching slide-out.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_animation);
        mObjectType = getIntent().getStringExtra("object_type");
        // Kiosk mode hides the status bar, and initCustomActionBar also clears the title in this
        // mode.
        mIsKiosk = getIntent().getBooleanExtra("kiosk",false);
        if(mIsKiosk) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

        // Lights use the default column resources unless the signed-in user's
        // shouldUseThreeColumnLights returns true, in which case the three-column resources are
        // used.
        if("light_bulb".equals(mObjectType)) {
            User user = User.retrieveAuthUser();

            mNumColumns = getResources().getInteger(R.integer.number_of_light_columns_default);
            mColumnSpacing = getResources().getDimensionPixelSize(R.dimen.light_column_spacing_default);

            if(user != null && user.shouldUseThreeColumnLights(getContext())) {
                mNumColumns = getResources().getInteger(R.integer.number_of_light_columns);
                mColumnSpacing = getResources().getDimensionPixelSize(R.dimen.light_column_spacing);
            }
        } else if("robot".equals(mObjectType)) {
            mNumColumns = 1;
            mColumnSpacing = 0;
        } else {
            mNumColumns = 2;
            mColumnSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_xlarge);
        }


        // Elements are loaded and sorted before the layout is set, because initGridView, called
        // last, builds its adapter from mRearrangeItems.
        initElements();
        setContentView(R.layout.draggable_grid);

        findViewById(R.id.container).setBackgroundColor(getBackgroundColor());
        mGridView = (DynamicGridView) findViewById(R.id.gridview);
        mActionBar = (ConfigurableActionBar) findViewById(R.id.custom_action_bar);

        // The screen uses its own ConfigurableActionBar from the layout, so the standard action
        // bar is hidden.
        disableMainActionBar();
        initCustomActionBar();
        initGridView();
    }



    /**
     * Returns a resolved color: green for robots, shaded blue for product navigation types, and
     * plain blue for anything else, including a null mObjectType.
     */
    public final int getHeaderColor() {
        int color = R.color.wink_blue;
        if(mObjectType != null) {
            if(mObjectType.equals("robot")) {
                color = R.color.wink_robot_green;
            } else if(mObjectType.equals("product_v1.1")) {
                color = R.color.wink_blue_shaded;
            }
        }
        return getResources().getColor(color);
    }

    /**
     * Robots and scenes share one background color, product navigation types get blue, and every
     * other type gets light gray.
     */
    public final int getBackgroundColor() {
        int color = R.color.light_gray;
        if(mObjectType != null) {
            if(mObjectType.equals("robot")) {
                color = R.color.wink_er_background;
            } else if (mObjectType.equals("scene")) {
                color = R.color.wink_er_background;
            } else if(mObjectType.equals("product_v1.1")) {
                color = R.color.wink_blue;
            }
        }
        return getResources().getColor(color);
    }

    @Override
    public void onBackPressed() {
        // Ends any drag in progress before the activity closes.
        mGridView.stopEditMode();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_bottom);
    }

    public final void disableMainActionBar() {
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().hide();
        }
    }

    /**
     * Kiosk mode keeps the subtitle but clears the title; otherwise the activity title is shown.
     */
    public final void initCustomActionBar() {
        mActionBar.setLeftVisible(true);
        if (!mIsKiosk){
            mActionBar.setSubTitle(getString(R.string.drag_to_rearrange));
            mActionBar.setTitle(getTitle().toString());
        }
        else{
            mActionBar.setSubTitle(getString(R.string.drag_to_rearrange));
            mActionBar.setTitle(null);
        }


        mActionBar.setBackgroundColor(getHeaderColor());
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                // Cancelling ends editing and closes the screen without saving any order.
                mGridView.stopEditMode();
                finish();
            }

            @Override
            public void onEdit() {
            }

            @Override
            public void onDone() {
                // Progress is shown while the order is saved, and the activity then finishes
                // within this same callback.
                mActionBar.showProgress(true);
                // Build ordered list of items.
                List<RearrangeItem> items = (List<RearrangeItem>) (List) mGridAdapter.getItems();


                // The adapter's items are in the dragged order, so objects collects the elements
                // in that order.
                final List<CacheableApiElement> objects = new ArrayList<>();
                List<String> orderedKeys = new ArrayList<>();

                for (RearrangeItem item : items) {
                    objects.add(item.element);
                    // Keys are saved with any "/null" text removed, which is the form initElements
                    // compares against. In product mode the navigation type is saved instead of
                    // the key, and a duplicate key keeps only its first position.
                    String key = item.element.getKey().replaceAll("/null", "");
                    if("product_v1.1".equals(mObjectType)){
                        key = item.type;
                    }
                    if(!orderedKeys.contains(key))
                        orderedKeys.add(key);
                }

                // Saved keys missing from the new order are appended. For example, a new order [A,
                // B] with saved keys [B, C, A] is saved as [A, B, C].
                for (String key: mOrderedKeys){
                    if(!orderedKeys.contains(key)){
                        orderedKeys.add(key);
                    }
                }

                listsAreEqual(mElementsList, objects);

                // The order is saved under mObjectType, the same key initElements passes to
                // retrieveLocalOrder.
                CacheableApiElement.persistLocalOrder(RearrangeActivity.this,mObjectType,orderedKeys,null);

                mGridView.stopEditMode();
                finish();
            }
        });
    }



    public final boolean listsAreEqual(List<CacheableApiElement> objects, List<CacheableApiElement> objects2) {
        boolean response = true;
        if(objects.size() != objects2.size()){
            response = false;
        }else{
            for (int i = 0; i < objects.size(); i++) {
                CacheableApiElement object1 = objects.get(i);
                CacheableApiElement object2 = objects2.get(i);
                if(object1 != null || object2 != null || !object1.equals(object2)){
                    response = false;
                    break;

                }


            }
        }
        return response;
    }



    /**
     * A new adapter is built on each call, so rebuilding the items (as the Philips listener does)
     * replaces the grid's data.
     */
    public final void initAdapter() {
        mGridAdapter = new ElementGridAdapter(this, mRearrangeItems, mNumColumns);
        mGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
    }


    /**
     * Elements come from the JSON array in "device_list_json" when that extra is present, and from
     * the serializable "list" extra otherwise.
     */
    public final void initElements() {


        if (getIntent().hasExtra("device_list_json")){

            String jsonString = getIntent().getStringExtra("device_list_json");
            mElementsList =
                    Arrays.asList(CacheableApiElement.fromJSON(new JsonParser()
                            .parse(jsonString).getAsJsonArray()));
        }
        else {
            mElementsList = (List<CacheableApiElement>) getIntent().getSerializableExtra("list");



        }
        if (getIntent().hasExtra("navigation_types")){
            mNavigationTypes = getIntent().getStringArrayListExtra("navigation_types");
        }

        mOrderedKeys = CacheableApiElement.retrieveLocalOrder(RearrangeActivity.this, mObjectType);

        // iterate through the ordered keys and put the elements in their correct place in the list.

        List<CacheableApiElement> sortedElementList = new ArrayList<>();
        List<String> sortedTypeList = new ArrayList<>();
        // Sorting happens only when saved keys exist; otherwise the intent order is kept. For
        // example, saved keys [k2, k1] with elements [k1, k2, k3] give [k2, k1] here, and k3 is
        // appended below.
        if((mOrderedKeys != null) && mOrderedKeys.size()>0){
            for(String orderKey: mOrderedKeys){
                // In product mode each saved key is compared with the navigation type at the same
                // index rather than with the element key. The matching type is copied as well, so
                // both sorted lists stay aligned.
                if("product_v1.1".equals(mObjectType)) {
                    int i = 0;
                    for (CacheableApiElement element : mElementsList) {
                        if (mNavigationTypes.get(i).equals(orderKey)) {
                            sortedElementList.add(element);
                            sortedTypeList.add(mNavigationTypes.get(i));
                            break;
                        }
                        i = i + 1;
                    }
                } else {
                    // Keys are compared with "/null" removed, the same form onDone saves, and the
                    // first matching element wins.
                    for (CacheableApiElement element : mElementsList) {
                        if (element.getKey().replace("/null", "").equals(orderKey)) {
                            sortedElementList.add(element);
                            break;
                        }
                    }
                }
            }

            //Add any new ones to the end of the list.
            int index = 0;
            // Elements not placed by a saved key are appended in their original order. An element
            // counts as placed only if a sorted entry has the same key and the same name. index
            // follows mElementsList, so in product mode the matching navigation type is appended
            // together with its element.
            for (CacheableApiElement element : mElementsList) {
                boolean alreadySorted = false;
                for (int i = 0; i < sortedElementList.size(); i++) {
                    CacheableApiElement ordered = sortedElementList.get(i);
                    if(element.getKey().equals(ordered.getKey()) && element.getName().equals(ordered.getName())){
                        alreadySorted = true;
                        break;
                    }
                }

                if(!alreadySorted){
                    sortedElementList.add(element);
                    if("product_v1.1".equals(mObjectType)) {
                        sortedTypeList.add(mNavigationTypes.get(index));
                    }
                }
                index++;
            }



            // The sorted lists replace the originals before initRearrangeItems reads them.
            mElementsList = sortedElementList;
            if("product_v1.1".equals(mObjectType)) {
                mNavigationTypes = sortedTypeList;
            }
        }

        initRearrangeItems();
    }

    /**
     * The items are rebuilt from scratch on each call. i indexes mNavigationTypes alongside
     * mElementsList, so in product mode the types list needs an entry for every element.
     */
    public final void initRearrangeItems() {
        mRearrangeItems = new ArrayList<>();
        int i = 0;
        for(CacheableApiElement element : mElementsList) {
            RearrangeItem item = new RearrangeItem();
            item.element = element;
            if("product_v1.1".equals(mObjectType)){
                item.type = mNavigationTypes.get(i);
            }else{
                item.type = "";
            }
            mRearrangeItems.add(item);
            i++;
        }
    }

    public final void initGridView() {
        // The spacing is counted between columns and at both outer edges. For example, a
        // 1080-pixel screen with two columns and 30-pixel spacing gives (1080 - 3 × 30) / 2 = 495
        // pixels per column.
        int screenWidth = Utils.getScreenWidth(this);
        int columnWidth = ((screenWidth) - (mNumColumns + 1) * mColumnSpacing) / mNumColumns;
        mGridView.setNumColumns(mNumColumns);
        mGridView.setColumnWidth(columnWidth);
        mGridView.setWobbleInEditMode(false);
        initAdapter();

        // The drag callbacks are empty; the new order is read from the adapter only when done is
        // pressed.
        mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
            }
        });

        mGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // Every drop ends edit mode, so each move needs a new long press.
                mGridView.stopEditMode();
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                mGridView.startEditMode(position);
                return true;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
    }



    /**
     * Builds one cell per RearrangeItem and picks the view class from the activity's mObjectType.
     * That type is fixed for the activity, so a recycled convertView has the class the chosen
     * branch casts it to.
     */
    public class ElementGridAdapter extends BaseDynamicGridAdapter {


        public ListItemFactory mFactory;

        public ElementGridAdapter(Context context, List<RearrangeItem> items, int columnCount) {
            super(context, items, columnCount);
            mFactory = new ListItemFactory(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RearrangeItem object = (RearrangeItem) getItem(position);
            CacheableApiElement element = object.element;
            String type = object.type;
            if(RearrangeActivity.this.mObjectType.equals("robot")) {
                Robot robot = (Robot) element;
                IconTextDetailListViewItem view;
                String title = robot.getName();
                String subtitle = RobotUtil.getAutomationDescription(parent.getContext(), robot);
                // The icon and its circle background both follow the robot's "enabled" value: the
                // active icon on green, or the disabled icon on slate.
                int icon = robot.getDisplayBooleanValue("enabled") ? R.drawable.er_robot_mini_icon_active : R.drawable.er_robot_mini_icon_disabled;

                if(convertView == null) {
                    // New robot rows come from the factory, and the setters below refresh new and
                    // recycled rows alike.
                    view = mFactory.getIconDetailTextListViewItem(convertView, title,subtitle,null, icon, 0, false);
                } else {
                    view = (IconTextDetailListViewItem) convertView;
                }

                view.setTitle(title);
                view.setSubtitle(subtitle);
                view.setIcon(icon);
                view.setIconColorRes(0);

                int iconBackgroundColor = robot.getDisplayBooleanValue("enabled") ? R.color.wink_robot_green : R.color.wink_med_slate;

                int robotIconSize = (int) parent.getContext().getResources().getDimension(R.dimen.robot_icon_height);
                view.setIconBackground(DrawableFactory.getCircleDrawable(parent.getContext(), robotIconSize, iconBackgroundColor));

                view.setTitleFont(R.font.brandon_medium);
                view.setBackground(R.color.transparent);
                view.setTitleColor(parent.getContext().getResources().getColor(R.color.white));
                view.setSubtitleColorRes(R.color.wink_med_slate);

                // Robot and scene cells are tagged with the element key, while product cells are
                // tagged with their navigation type.
                view.setTag(element.getKey());

                return view;
            } else if(mObjectType.equals("light_bulb")) {
                DraggableLightView lightView;

                if(convertView == null) {
                    lightView = new DraggableLightView(parent.getContext());
                } else {
                    lightView = (DraggableLightView) convertView;
                }

                // The light cell is configured from the element, which this branch casts to
                // WinkDevice.
                lightView.configure((WinkDevice) element);
                return lightView;
            } else {
                DraggableGridIconView view;
                if(convertView == null) {
                    view = new DraggableGridIconView(parent.getContext());
                } else {
                    view = (DraggableGridIconView) convertView;
                }
                int drawableId = R.drawable.shortcut_default;
                if(mObjectType.equals("scene")) {
                    view.setTag(element.getKey());
                    // Scene icons sit on a blue circle 120 scaled units wide.
                    int iconWidth = Utils.scale(parent.getContext(), 120);
                    view.setTitle(element.getName());
                    view.setIconBackground(DrawableFactory.getCircleDrawable(parent.getContext(), iconWidth, R.color.wink_blue));

                    // A custom icon URL is used only when the scene has an icon id and custom
                    // icons are enabled, with the default shortcut drawable passed as the
                    // fallback. If that URL is empty, no icon is set on this path.
                    if (element.getIconId() != null && Icon.getCustomIconsEnabled(getContext())) {
                        String iconUrl = Icon.getIconUrl(getContext(), element.getIconId());
                        if (!TextUtils.isEmpty(iconUrl)) {
                            view.setIconUrl(iconUrl, drawableId);
                        }
                    } else {
                        view.setIconRes(drawableId);
                    }
                }else if(mObjectType.equals("product_v1.1") && element!= null){
                    view.setTag(type);

                    // "premium_service" gets its own title and icon; every other type looks up its
                    // title and icon in ObjectUtil by type name.
                    if ("premium_service".equals(type)){
                        view.setTitle(R.string.lookout);
                        view.setIconRes(R.drawable.ic_lookout);
                    }
                    else {
                        view.setTitle(ObjectUtil.getPluralRes(type));
                        if(type.equals("hub")){
                            // The hub cell shows the hub-2 artwork when any stored hub has the
                            // model "wink_hub2".
                            if(!Hub.retrieveHubsByModels(Collections.singletonList("wink_hub2")).isEmpty()){
                                view.setIconRes(ObjectUtil.getSelectionRes("wink_hub2"));
                            }else{
                                view.setIconRes(ObjectUtil.getSelectionRes(type));
                            }
                        }else{
                            view.setIconRes(ObjectUtil.getSelectionRes(type));
                        }
                    }
                    view.setIconBackground(DrawableFactory.getTransparentDrawable(parent.getContext()));
                }

                return view;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The Philips connection stops on every pause for any object type, but onResume restarts
        // it only for lights.
        PhilipsManager.getManager(getApplicationContext()).stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if("light_bulb".equals(mObjectType)) {
            PhilipsManager.getManager(getApplicationContext()).start(new PhilipsManager.PhilipsConnectionListener() {
                @Override
                public BaseActivity getActivityContext() {
                    return RearrangeActivity.this;
                }

                @Override
                public void onPhilipsDataSetChanged() {

                    // Each data change merges the lights reported by PhilipsManager into the
                    // current list, then rebuilds the items and the adapter from it.
                    mElementsList = (PhilipsManager.getManager(getApplicationContext()).getMergedLights(mElementsList));
                    initRearrangeItems();
                    initAdapter();
                }

                @Override
                public void onConnectionStateChanged(PhilipsManager.ConnectionState state) {

                }
            }, false);
        }
    }
}
