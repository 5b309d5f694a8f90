/*
 * Shows one dial as an icon, a face and a needle, each an image view from the inflated layout. The
 * face drawable is picked from the stored dial's channel type, reading type and value, and the
 * needle is animated toward a target angle. setFace, isTimeDial and setNeedlePosition all read
 * mDial.channel_configuration, so setDial or setDialUI must be called with a dial first.
 * setFocused enlarges and lowers the whole view.
 */
package com.ralrevik.android.wink.core.devices.nimbus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.configuration.ChannelConfiguration;
import com.ralrevik.android.wink.api.nimbus.Dial;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class DialView extends RelativeLayout {
	public ImageView mIcon;
	public ImageView mFace;
	public ImageView mNeedle;
	public Dial mDial;

	public DialView (Context context) {
		super(context);
		initDefaults();
	}

	public DialView (Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	public DialView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
	}

	public Dial getDial () {
		return mDial;
	}

	/**
	 * Every constructor calls this; inflating with attachToRoot true puts the layout's children
	 * inside this view, which is why findViewById can find the three images right after.
	 */
	public final void initDefaults () {
		LayoutInflater.from(getContext()).inflate(R.layout.nimbus_dial, this, true);
		mNeedle = (ImageView) findViewById(R.id.needle);
		mFace = (ImageView) findViewById(R.id.clock_face);
		mIcon = (ImageView) findViewById(R.id.icon);
	}

	// time, calendar and traffic travel-time dials
	public final boolean isTimeDial () {
		// Channel type 3 counts only with reading type "travel_time"; with any other reading type,
		// or none, it is not a time dial.
		boolean b = false;
		if (mDial.channel_configuration.getChannelType() == 1
				|| mDial.channel_configuration.getChannelType() == 4) {
			b = true;
		} else if (mDial.channel_configuration.getChannelType() == 3 &&
				mDial.channel_configuration.reading_type != null &&
				mDial.channel_configuration.reading_type.equals("travel_time")) {
			b = true;
		}
		return b;
	}

	public void setDial (Dial dial) {
		mDial = dial;
	}

	/**
	 * A null argument keeps the previous dial, and the face is refreshed either way, unlike
	 * setDial, which only stores the dial.
	 */
	public void setDialUI (Dial dial) {
		if (dial != null) {
			mDial = dial;
		}
		setFace();
	}

	public final void setFace () {
		final int resource;
		ChannelConfiguration channel = mDial.channel_configuration;
		// A dial with no channel id gets the blank face whatever its channel type.
		if (channel.channel_id == null) {
			resource = R.drawable.nimbus_face_blank;
		} else {
			switch (channel.getChannelType()) {
				case 1: // time
					resource = R.drawable.nimbus_face_time;
					break;
				case 2: // weather
					resource = R.drawable.nimbus_face_coldhot;
					break;
				case 3: // traffic
					if (channel.reading_type != null &&
							channel.reading_type.equals("travel_time")) {
						// Long values switch to the clock face: 7200 is above 3600 and gives the
						// time face, while 1800 gives the countdown face.
						if (mDial.value > 3600.0) {
							resource = R.drawable.nimbus_face_time;
						} else {
							resource = R.drawable.nimbus_face_countdown;
						}
					} else {
						resource = R.drawable.nimbus_face_slowfast;
					}
					break;
				case 4: // calendar
					// "time_of" always uses the clock face; any other calendar reading type,
					// including none, chooses between clock and countdown by the same 3600 limit
					// as traffic.
					if (channel.reading_type != null &&
							channel.reading_type.equals("time_of")) {
						resource = R.drawable.nimbus_face_time;
					} else {
						if (mDial.value > 3600.0) {
							resource = R.drawable.nimbus_face_time;
						} else {
							resource = R.drawable.nimbus_face_countdown;
						}
					}
					break;
				case 7: // instagram
					resource = R.drawable.nimbus_face_log;
					break;
				case 8: // twitter
					resource = R.drawable.nimbus_face_log;
					break;
				case 5: // email
					resource = R.drawable.nimbus_face_log;
					break;
				case 6: // facebook
					resource = R.drawable.nimbus_face_log;
					break;
				case 11: // eggminder
				case 12: // porkfolio
					resource = R.drawable.nimbus_face_log;
					break;
				case 9: // fitbit
					// Only the "heart_rate" reading uses the slow-fast face; other Fitbit readings
					// fall back to the log face.
					if (channel.reading_type != null &&
							channel.reading_type.equals("heart_rate")) {
						resource = R.drawable.nimbus_face_slowfast;
					} else {
						resource = R.drawable.nimbus_face_log;
					}
					break;
				default:
					resource = R.drawable.nimbus_face_log;
					break;
			}
		}
		mFace.setImageResource(resource);
	}

	public void setFocused (boolean focused) {
		// A focused dial is scaled to 1.33 on both axes and an unfocused one back to 1.0.
		int zoom = focused ? 133 : 100;
		setScaleY(zoom / 100.0f);
		setScaleX(zoom / 100.0f);
		// offset Y by a bunch
		float offsetY;
		if (focused) {
			offsetY = Utils.scale(getContext(), 10);
		} else {
			offsetY = 0;
		}
		// A positive translation moves the view down; unfocusing resets it to 0.
		setTranslationY(offsetY);
	}

	public void setIcon (int resourceId) {
		// INVISIBLE hides the icon but keeps its space in the layout, so the other images do not
		// shift.
		if (resourceId == 0) {
			mIcon.setVisibility(View.INVISIBLE);
		} else {
			mIcon.setVisibility(View.VISIBLE);
			mIcon.setImageResource(resourceId);
		}
	}

	public void setNeedlePosition (float degrees) {
		// The delta is taken from the needle's current rotation. For example, from 10 to 300 the
		// delta is 290; on a dial with a channel that is not a time dial it becomes -70, so the
		// needle turns back. Time dials and dials without a channel keep the raw delta.
		float delta = degrees - mNeedle.getRotation();
		// find quickest path
		if (mDial.channel_configuration.channel_id != null && !isTimeDial()) {
			if (delta > 180.0f) {
				delta -= 360.0f;
			}
		}
		// rotationBy adds the delta to the current rotation over 500 ms rather than setting an
		// absolute angle.
		mNeedle.animate().setDuration(500).rotationBy(delta);
	}
}
