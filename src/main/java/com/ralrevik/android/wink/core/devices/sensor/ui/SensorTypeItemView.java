/*
 * Draws one square tile summarizing a sensor type: a main icon or text, a title, a subtitle, a
 * background that depends on the sensor count, and a low-battery badge. init, called from every
 * constructor, inflates the layout and caches the children. configure then fills those children
 * from the Sensor's main-UI methods, and setPressed tints the square background while the tile is
 * pressed.
 */
package com.ralrevik.android.wink.core.devices.sensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.norrefen.common.sensor.Sensor;
import com.norrefen.common.sensor.Sensor.IconOrText;

public class SensorTypeItemView extends RelativeLayout{

    public TextView mTitle;
    public TextView mSubtitle;
    public TextView mDisplayText;
    public ImageView mDisplayImage;
    public ImageView mBackground;
    public ColorableImageView mLowBatteryImage;


    public SensorTypeItemView(Context context) {
        super(context);
        init();
    }

    public SensorTypeItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SensorTypeItemView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    public final void init() {
        inflate(getContext(), R.layout.sensor_item_view, this);
        mDisplayImage = (ImageView) findViewById(R.id.display_image);
        mDisplayText = (TextView) findViewById(R.id.display_text);
        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mBackground = (ImageView) findViewById(R.id.sensor_square);
        mLowBatteryImage = (ColorableImageView) findViewById(R.id.low_battery_image);
    }

    public void configure(Sensor sensor) {
        IconOrText iconOrText = sensor.getMainUiIcon(getContext());
        // In text mode the image is made INVISIBLE rather than GONE, so it keeps its layout space.
        // In icon mode the text is removed with GONE.
        if (iconOrText.isText()) {
            mDisplayText.setText(iconOrText.getText());
            mDisplayText.setVisibility(View.VISIBLE);
            mDisplayImage.setVisibility(View.INVISIBLE);
        } else {
            mDisplayImage.setImageResource(iconOrText.getIconRes());
            mDisplayImage.setVisibility(View.VISIBLE);
            mDisplayText.setVisibility(View.GONE);
        }

        // A count above zero selects the tagged square; zero or a negative count selects the plain
        // one.
        if (sensor.getCount() > 0) {
            mBackground.setBackgroundResource(R.drawable.sensorcell_square_tag);
        } else {
            mBackground.setBackgroundResource(R.drawable.sensorcell_square);
        }
        mTitle.setText(sensor.getMainUiTitleLabel(getContext()));
        // Use a smaller text size for this longer title
        if (mTitle.getText().equals(getResources().getString(R.string.does_not_detect_water))) {
           mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
        }
        // The badge follows the sensor's own low-battery flag, not a battery value read here.
        if (sensor.hasLowBattery()) {
            mLowBatteryImage.setVisibility(View.VISIBLE);
        } else {
            mLowBatteryImage.setVisibility(View.GONE);
        }
        mSubtitle.setText(sensor.getMainUiSubtitleLabel(getContext()));
    }


    /**
     * Only delegates to the superclass and adds no drawing of its own.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        // Pressing multiplies the square's background drawable by black_10 and releasing clears
        // the filter. Both branches rely on the square having a background, which configure always
        // sets.
        if (isPressed) {
            mBackground.getBackground().setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.MULTIPLY);
        } else {
            mBackground.getBackground().clearColorFilter();
        }
    }
}
