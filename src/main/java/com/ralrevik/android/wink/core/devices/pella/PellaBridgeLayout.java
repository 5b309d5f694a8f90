/*
 * Shows one Pella bridge as a hub image that toggles a list of rows, plus an add-product button.
 * setBridge stores the bridge and calls configure. configure builds summaries of the Pella devices
 * that share the bridge's hub, turns each summary into a HubDeviceView, and then attaches or
 * detaches the rows according to mShowDevices. Tapping the hub image flips that flag. While the
 * rows are shown, onDraw draws a vertical line from the hub image down to the icon of the last
 * built row. mBridge must be set before configure runs, because getAttachedDeviceSummary reads it.
 */
package com.ralrevik.android.wink.core.devices.pella;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.unknowndevice.UnknownDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.hub.ui.DeviceSummary;
import com.ralrevik.android.wink.core.devices.hub.ui.HubDeviceView;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PellaBridgeLayout extends RelativeLayout {

    /**
     * Rebuilt by populateDeviceViews. These rows are only added to mDeviceLayout while
     * mShowDevices is true.
     */
    public List<HubDeviceView> mDeviceViews = new ArrayList<>();
    public List<DeviceSummary> mSummaries = new ArrayList<>();
    public UnknownDevice mBridge;
    public Context mContext;
    public  LinearLayout mDeviceLayout;
    public ImageView mHubView;
    /**
     * The icon area of the last row built. onDraw uses it as the lower end of the connector line.
     */
    public View mIconLayout;
    /**
     * Rows start hidden until the hub image is tapped.
     */
    public boolean mShowDevices = false;
    public Paint   mPaint = new Paint();
    public Button  mAddProduct;

    public PellaBridgeLayout(Context context) {
        super(context);
        init(context);
    }

    public PellaBridgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PellaBridgeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters: summaries feed populateDeviceViews, whose rows updateDevices then attaches.
     */
    public void configure(final boolean isKiosk) {
        mSummaries = getAttachedDeviceSummary();
        populateDeviceViews();
        updateDevices();

        mAddProduct.setVisibility(isKiosk ? View.GONE : View.VISIBLE);
    }

    /**
     * Groups devices by type and returns one count summary per type. For example, two "shade"
     * devices and one "lock" device on the bridge's hub give two summaries, with counts 2 and 1.
     * Summary order follows HashMap iteration, not device order.
     */
    public List<DeviceSummary> getAttachedDeviceSummary() {
        List<DeviceSummary> list = new ArrayList<>();
        Map<String, List<WinkDevice>> types = new HashMap<>();

        // A bridge with no hub id yields an empty list, which populateDeviceViews turns into a
        // single "nothing connected" row.
        String hubId = mBridge.getHubId();
        if (hubId != null) {
            //get all devices attached to same hub and add to map
            //map contains key:type to list of devices
            for (WinkDevice device : WinkDevice.retrieveAllDevices()) {
                // Calling equals on the known strings tolerates a null hub id or a null
                // manufacturer on the device.
                if (hubId.equals(device.getHubId())
                        && "pella".equals(device.getDeviceManufacturer())
                        && !device.getType().equals("unknown_device")) {
                    List<WinkDevice> temp = new ArrayList<>();
                    String type = device.getType();
                    // Reuses the list already built for this type so that devices of the same type
                    // accumulate in one entry.
                    if (types.containsKey(type)) {
                        temp = types.get(type);
                    }
                    temp.add(device);
                    types.put(type, temp);
                }
            }
        }

        //build summaries
        for (Map.Entry<String, List<WinkDevice>> entry : types.entrySet()) {
            int res;
            if(!entry.getKey().equals("unknown_device")) {
                ObjectUtil type = new ObjectUtil(entry.getKey(), false);
                // Falls back to the generic unknown-device label when ObjectUtil gives no plural
                // string resource (0).
                res = type.pluralRes != 0 ? type.pluralRes : R.string.unknown_device;
                DeviceSummary summary = new DeviceSummary(
                        getContext().getResources().getString(res).toUpperCase(),
                        entry.getValue().size(),
                        type.fillIconRes, null);
                list.add(summary);
            }else{
                for(WinkDevice device : entry.getValue()) {
                    res = R.string.unknown_device;
                    DeviceSummary summary = new DeviceSummary(
                            getContext().getResources().getString(res).toUpperCase(),
                            0,
                            R.drawable.ic_help, device);
                    summary.showSwitch = true;
                    list.add(summary);
                }
            }
        }

        return list;
    }

    /**
     * Inflates the shared hub layout into this view and wires the two click handlers. It also
     * prepares the paint used by onDraw.
     */
    public final void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.hub_layout,this,true);
        mDeviceLayout = (LinearLayout) findViewById(R.id.devicelist);

        mHubView = (ImageView) findViewById(R.id.hub_image);
        mHubView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShowDevices();
            }
        });
        mHubView.setImageResource(R.drawable.main_pella_bridge);

        mPaint.setColor(context.getResources().getColor(R.color.wink_light_slate_40));
        // Converts 4dp to pixels; at a density of 2.0 this is an 8px stroke.
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(width);
        // ViewGroups skip onDraw by default, so without this call the connector line would never
        // be drawn.
        setWillNotDraw(false);

        mAddProduct = (Button) findViewById(R.id.add_product);
        mAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getContext(), AddALorvonixProduct.class);
                // The add-product screen is opened with the query "pella".
                intent.putExtra("query_key", "pella");
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both positions are window coordinates; subtracting this view's own position converts
        // them into canvas coordinates.
        if (mIconLayout != null && mShowDevices) {
            int offset[] = new int[2];
            int location[] = new int[2];

            getLocationInWindow(offset);
            mIconLayout.getLocationInWindow(location);

            int startX = location[0] - offset[0] + mIconLayout.getPaddingLeft();
            //need to determine center offset after the paddings are applied
            startX += (mIconLayout.getWidth() + startX - mIconLayout.getPaddingRight() - startX)/2;
            // Starts at the vertical middle of the hub image, less its bottom padding. Since endX
            // equals startX, the line is vertical.
            int startY = mHubView.getBottom() - mHubView.getPaddingBottom() - mHubView.getHeight()/2;
            int endX = startX;
            // Ends at the vertical middle of the last row's icon area.
            int endY = location[1] - offset[1] + mIconLayout.getHeight()/2;

            canvas.drawLine(
                    startX,startY,
                    endX,  endY ,
                    mPaint
            );
        }
    }

    /**
     * Builds one row per summary. Switch summaries get a device switch; the others get a "N
     * connected" subtitle. With no summaries, a single grey placeholder row is built instead.
     * mIconLayout is left pointing at the last row built.
     */
    public void populateDeviceViews() {
        mDeviceViews.clear();
        if (mSummaries.size() > 0) {

            for (final DeviceSummary summary : mSummaries) {
                HubDeviceView device = new HubDeviceView(getContext());
                device.setTitle(summary.type);
                device.setIcon(summary.iconRes);

                // Formatting with Locale.ENGLISH keeps the count digits ASCII whatever the device
                // locale.
                String countMessage = String.format(Locale.ENGLISH,
                        getContext().getString(R.string.hub_number_connected), summary.number);
                device.setEnabledCircle(true);
                if (summary.showSwitch) {
                    device.setUnknownDevice(summary.device);
                    device.showSwitch(true);
                } else {
                    device.setSubtitle(countMessage);
                    device.showSwitch(false);
                }

                mIconLayout = device.findViewById(R.id.icon_layout);
                mDeviceViews.add(device);
            }

        } else {
            HubDeviceView device = new HubDeviceView(getContext());
            device.setTitle(getContext().getString(R.string.hub_zero_connected));
            device.setSubtitle(getContext().getString(R.string.hub_nothing_connected));
            device.setIcon(R.drawable.ic_help);
            device.setTitleColor(getResources().getColor(R.color.wink_light_slate));
            device.setEnabledCircle(false);
            device.showSwitch(false);
            mIconLayout = device.findViewById(R.id.icon_layout);
            mDeviceViews.add(device);
        }
    }

    public void setBridge(UnknownDevice device, boolean isKiosk) {
        mBridge = device;
        configure(isKiosk);
    }

    public final void toggleShowDevices(){
        mShowDevices = !mShowDevices;
        updateDevices();
    }

    /**
     * Clearing first means repeated calls never try to add a row that already has a parent, which
     * addView rejects with an exception.
     */
    public final void updateDevices(){
        mDeviceLayout.removeAllViews();
        if (mShowDevices){
            for (View view : mDeviceViews){
                mDeviceLayout.addView(view);
            }
        }
    }
}
