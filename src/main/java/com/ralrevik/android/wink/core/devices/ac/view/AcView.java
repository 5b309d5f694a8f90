/*
 * Binds one air conditioner, or a group of them, to a control panel. setAirConditioner stores the
 * device and calls loadContent, which reads the device's displayed state into the power
 * background, temperature control, mode and fan sliders and the automation line. User input flows
 * the other way: the power button, temperature control and sliders write new state onto the device
 * and report it through the listener given to setStateListener, so that listener must be set
 * before any control is touched. For a single device, loadContent fetches its latest activity
 * elements once and calls itself again when they arrive, so the automation line can show smart
 * away, smart schedule or the next scheduled change. Every refresh ends in setOfflineMode, which
 * dims and disables the controls when the device reports no connection.
 */
package com.ralrevik.android.wink.core.devices.ac.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.ui.SliderWrapperView;
import com.ralrevik.android.wink.core.ui.TempControlView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.norrefen.common.util.StringUtils;

import java.util.Date;
import java.util.List;

public class AcView extends FrameLayout {

  public Context mContext;
  /**
   * Typed as WinkDevice so a Group can be shown too; paths that need schedule robots or activity
   * elements cast it to AirConditioner.
   */
  public WinkDevice mAirConditioner;

  public Button mPowerButton;
  public TempControlView mTempControlView;
  public TextView mCurrentTextView;
  public TextView mCurrentTempLabel;
  public TextView mAutomationMode;
  public ColorableImageView mAutomationModeIcon;
  public SliderView mModeSliderView;
  public SliderView mFanSliderView;
  public SliderWrapperView mModeSliderWrapperView;
  public SliderWrapperView mFanSliderWrapperView;
  public ImageView mAcPowerBackgroundView;
  public RelativeLayout mControlsLayout;

  public Animation mTempLabelFadeInAnimation;
  public Animation mTempLabelFadeOutAnimation;

  /**
   * Cached copy of the device's powered flag, refreshed by loadContent and setOfflineMode; the
   * mode slider ignores taps while it is false.
   */
  public boolean mPowered = false;
  public CacheableApiElement.UpdateStateListener mStateListener;
  /**
   * Stops a second activity fetch from starting while one is in flight; the handler's onFinish
   * clears it.
   */
  public boolean mFetchingLastActivityElements = false;
  /**
   * Null until the first fetch succeeds; after that, the first element decides whether smart away
   * or smart schedule is shown.
   */
  public List<ActivityElement> mLastActivityElements;

  public AcView(Context context) {
    super(context);
    init(context);
  }

  public AcView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AcView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void setAirConditioner(WinkDevice airConditioner) {
    mAirConditioner = airConditioner;
    loadContent();
  }

  /**
   * Toggles power, but first warns when a schedule will undo a power-off. Only a device that is
   * powered, has its schedule enabled and is not away gets this path. It then looks up the next
   * robot that powers the device and shows a dialog naming that event's temperature or fan state
   * and its time.
   */
  public final void handlePowerButtonClick() {
    if (!mAirConditioner.getDisplayBooleanValue("powered") ||
        !mAirConditioner.getDisplayBooleanValue("schedule_enabled") ||
        mAirConditioner.getDisplayBooleanValue("away")) {
      togglePowered();
      return;
    }

    // Only an AirConditioner can report its next powered robot; any other device in this state
    // returns without toggling.
    if (!(mAirConditioner instanceof AirConditioner)) {
      return;
    }

    Robot robot = ((AirConditioner) mAirConditioner).getNextPoweredRobot();
    if (robot == null) {
      togglePowered();
      return;
    }

    Member member = robot.getMember(mAirConditioner.getType(), mAirConditioner.getId());
    WinkDialogBuilder dialogBuilder = new WinkDialogBuilder(mContext);
    String acName = mAirConditioner.getName();
    // The status shows the formatted max set point from the robot's desired state, upper-cased,
    // unless the robot's mode is fan_only, in which case it shows the fan-on string.
    String temp = TempUtil.formattedTemperature(member.desired_state.getTemperatureValue("max_set_point")).toUpperCase();
    String status = temp;
    if ("fan_only".equals(member.desired_state.getStringValue("mode"))) {
      status = getContext().getString(R.string.fan_on).toUpperCase();
    }
    String time = BaseUtils.getDayTimeString(getContext(),robot.getCalendarEvent().getNextOccurrence()).toUpperCase();
    String title = String.format(mContext.getString(R.string.ac_off_alert_title_format), acName, status, time).toUpperCase();

    Spannable text = new SpannableString(title);
    // Both spans find their text with indexOf in the upper-cased title, so the first occurrence of
    // status and of time is coloured blue.
    int index = title.indexOf(status);
    int length = status.length();
    text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.wink_blue)), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    index = title.indexOf(time);
    length = time.length();
    text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.wink_blue)), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    View view = LayoutInflater.from(mContext).inflate(R.layout.overlay_alert_view, null);
    ((TextView)view.findViewById(R.id.title)).setText(text);
    ((TextView)view.findViewById(R.id.temperature_label)).setText(temp);

    dialogBuilder.setView(view);
    dialogBuilder.setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        togglePowered();
      }
    });

    // schedule_enabled is cleared before toggling, so the single listener call inside
    // togglePowered carries both changes.
    dialogBuilder.setNegativeButton(R.string.turn_off_schedule, new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        mAirConditioner.setState("schedule_enabled", Boolean.FALSE);
        togglePowered();
      }
    });
    dialogBuilder.show();
  }

  /**
   * Redraws every control from the device's displayed state. It can run repeatedly and is called
   * again by the activity fetch callback and by togglePowered.
   */
  public final void loadContent() {
    mPowered = mAirConditioner.getDisplayBooleanValue("powered");
    int background;
    // For a Group, the current temperature is hidden, the automation line is left untouched and
    // the group backgrounds are used.
    boolean showCurrent = (!(mAirConditioner instanceof Group));
    if(showCurrent) {
      // The first call starts the fetch and leaves the automation line as it was. The success
      // callback stores the list and reruns loadContent, which then takes one of the branches
      // below.
      if (mLastActivityElements == null) {
        if (!mFetchingLastActivityElements) {
          mFetchingLastActivityElements = true;
          ((AirConditioner)mAirConditioner).fetchLastActivityElements(mContext, new ActivityElement.ListResponseHandler() {
            @Override
            public void onFinish() {
              super.onFinish();
              mFetchingLastActivityElements = false;
            }

            @Override
            public void onSuccess(List<ActivityElement> elements) {
              mLastActivityElements = elements;
              loadContent();
            }
          });
        }
      }
      else if (mLastActivityElements.size() > 0 && mLastActivityElements.get(0) != null && mLastActivityElements.get(0).isSmartAwayDeparting()) {
        setAutomationMode(getContext().getString(R.string.smart_away), R.drawable.ic_location_small, R.color.wink_blue);
      }
      else if (mLastActivityElements.size() > 0 && mLastActivityElements.get(0) != null && mLastActivityElements.get(0).isSmartSchedule()) {
        setAutomationMode(getContext().getString(R.string.smart_schedule), R.drawable.ic_schedule_small, R.color.wink_blue);
      }
      else {
        // Otherwise the line shows the next enabled schedule event. A robot that powers on in cool
        // mode gives "<formatted set point> @ <time and day>" in blue; one that powers off gives
        // the off string in slate.
        Robot robot = ((AirConditioner) mAirConditioner).getNextEnabledRobot();
        if (mAirConditioner.getDisplayBooleanValue("schedule_enabled") && robot != null) {
          String status;
          Member member = robot.getMember("air_conditioner", mAirConditioner.getId());
          int color;
          // A member with no powered value is treated as powering on.
          boolean poweredOn = member.desired_state.getBooleanValue("powered", true);
          if (poweredOn) {
            color = R.color.wink_blue;
            status = "fan_only".equals(member.desired_state.getStringValue("mode")) ?
                    StringUtils.capitalizeFirstLetter(getContext().getString(R.string.fan_on)) :
                    TempUtil.formattedTemperature(member.desired_state.getTemperatureValue("max_set_point"));
          } else {
            status = getContext().getString(R.string.off);
            color = R.color.wink_light_slate;
          }
          Date date = robot.getCalendarEvent().getNextOccurrence();
          setAutomationMode(String.format("%s @ %s", status, BaseUtils.getTimeDayString(getContext(), date)),
                  R.drawable.ic_schedule_small, color);
        } else {
          // Null text hides both the label and its icon.
          setAutomationMode(null, 0, 0);
        }
      }

      mCurrentTextView.setVisibility(View.VISIBLE);
      mCurrentTextView.setText(TempUtil.formattedTemperature(mAirConditioner.getDisplayTemperatureValue("temperature")));
      background = mPowered ? R.drawable.ac_main : R.drawable.ac_main_off;
    } else {
      background = mPowered ? R.drawable.ac_main_group : R.drawable.ac_main_group_off;
      mCurrentTextView.setVisibility(View.GONE);
    }
    mAcPowerBackgroundView.setImageResource(background);

    // Mode slider indexes follow the options set in init: 0 is fan_only, 1 is auto_eco and 2 is
    // cool_only; -1 clears the selection. Temperature mode 4 is used for fan_only and 1 for the
    // other modes.
    if (mPowered) {
      String mode = mAirConditioner.getDisplayStringValue("mode");
      if (mode == null) {
        mTempControlView.setTemperatureMode(1);
        mModeSliderView.selectOption(-1);
      }
      else {
        if (mode.equals("fan_only")) {
          mTempControlView.setTemperatureMode(4);
          mModeSliderView.selectOption(0);
        }
        else {
          mTempControlView.setTemperatureMode(1);
          if (mode.equals("cool_only")) {
            mModeSliderView.selectOption(2);
          }
          else if (mode.equals("auto_eco")) {
            mModeSliderView.selectOption(1);
          }
        }
      }

      // Speeds map back to slider options by range; for example, 0.66 falls in (0.331, 0.661] and
      // selects option 1, while 0.33 selects option 0.
      Double value = mAirConditioner.getDisplayDoubleValueAllowNull("fan_speed");
      if(value == null) {
        mFanSliderView.selectOption(-1);
      } else if (value > 0.661) { // Thresholds sit just above the 0.66 and 0.33 speeds set by the slider.
        mFanSliderView.selectOption(2);
      } else if (value > 0.331) {
        mFanSliderView.selectOption(1);
      } else {
        mFanSliderView.selectOption(0);
      }

    } else {
      // While the device is off, temperature mode 0 is set and neither slider has a selection; the
      // target set point below is still shown.
      mTempControlView.setTemperatureMode(0);
      mFanSliderView.selectOption(-1);
      mModeSliderView.selectOption(-1);
    }

    mTempControlView.setTarget(mAirConditioner.getDisplayTemperatureValue("max_set_point"));

    mTempControlView.setVisibility(View.VISIBLE);

    setOfflineMode();
  }

  /**
   * Inflates the layout into this view and wires every control. It runs from each constructor, so
   * all view fields exist before setAirConditioner can be called.
   */
  public final void init(Context context) {
    mContext = context;
    LayoutInflater.from(context).inflate(R.layout.ac_controls, this, true);
    mControlsLayout = (RelativeLayout)this.findViewById(R.id.ac_controls_layout);
    mAcPowerBackgroundView = (ImageView)this.findViewById(R.id.ac_power_background);
    mPowerButton = (Button)this.findViewById(R.id.power_button);
    mTempControlView = (TempControlView)this.findViewById(R.id.temp_control_view);
    mAutomationMode = (TextView)this.findViewById(R.id.automation_mode);
    mAutomationModeIcon = (ColorableImageView) this.findViewById(R.id.automation_mode_icon);
    mCurrentTextView = (TextView)this.findViewById(R.id.current_temp);
    mCurrentTempLabel = (TextView)this.findViewById(R.id.current_temp_label);
    // Tapping the current temperature briefly swaps it for its label.
    mCurrentTextView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        showTempLabel();
      }
    });
    mModeSliderWrapperView = (SliderWrapperView) this.findViewById(R.id.mode_slider_view);
    mFanSliderWrapperView = (SliderWrapperView) this.findViewById(R.id.fan_slider_view);
    mModeSliderView = mModeSliderWrapperView.getSliderView();
    mFanSliderView = mFanSliderWrapperView.getSliderView();

    mPowerButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        handlePowerButtonClick();
      }
    });

    mTempControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {
      @Override
      public void onChangeTarget(Double target) {
        // The new target is written to the device and reported at once; loadContent is not rerun
        // here.
        mAirConditioner.setTemperatureState("max_set_point", target);
        mStateListener.onStateChanged(mAirConditioner);
      }
    });

    mModeSliderWrapperView.setTitle(R.string.mode);
    int[] modeOptions = {R.string.mode_fan, R.string.mode_eco, R.string.mode_cool};
    mModeSliderWrapperView.setOptions(modeOptions);
    mModeSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
      @Override
      public void onOptionClick(int option) {
        String mode = null;
        if (option == 2) {
          mode = "cool_only";
        } else if (option == 1) {
          mode = "auto_eco";
        } else if (option == 0) {
          mode = "fan_only";
        }
        // Taps while the device is off, or on an index outside 0 to 2, change nothing.
        if (mode != null && mPowered) {
          mAirConditioner.setState("mode", mode);
          mStateListener.onStateChanged(mAirConditioner);
          if (mode.equals("fan_only")) {
            mTempControlView.setTemperatureMode(4);
          } else {
            mTempControlView.setTemperatureMode(1);
          }
        }
      }
    });

    mFanSliderWrapperView.setTitle(R.string.fan_speed);
    int[] fanOptions = {R.string.fan_low, R.string.fan_med, R.string.fan_high};
    mFanSliderWrapperView.setOptions(fanOptions);
    mFanSliderView.setOptionClickListener(new SliderView.OptionClickListener() {
      @Override
      public void onOptionClick(int option) {
        // Options 0, 1 and 2 map to 0.33, 0.66 and 1.0; any other index leaves 0, which the check
        // below ignores.
        double fanSpeed = 0;
        if (option == 0) {
          fanSpeed = 0.33;
        } else if (option == 1) {
          fanSpeed = 0.66;
        } else if (option == 2) {
          fanSpeed = 1;
        }

        if (fanSpeed > 0) {
          mAirConditioner.setState("fan_speed", fanSpeed);
          mStateListener.onStateChanged(mAirConditioner);
        }
      }
    });

    setAnimations();
  }

  /**
   * colorResource is a resource id resolved here, not a colour value. resourceId and colorResource
   * are not read when text is null.
   */
  public final void setAutomationMode(String text, int resourceId, int colorResource) {
    if (text != null) {
      mAutomationMode.setVisibility(View.VISIBLE);
      mAutomationModeIcon.setVisibility(View.VISIBLE);
      mAutomationMode.setText(text);
      mAutomationModeIcon.setImageResource(resourceId);

      int color = getResources().getColor(colorResource);
      mAutomationMode.setTextColor(color);
      mAutomationModeIcon.setColor(color);

    } else {
      mAutomationMode.setVisibility(View.GONE);
      mAutomationModeIcon.setVisibility(View.GONE);
    }
  }

  public final void setOfflineMode() {
    // A missing connection value counts as connected, and a Group always takes the online branch.
    if (mAirConditioner instanceof Group || mAirConditioner.getDisplayBooleanValue("connection", true)) {
      mControlsLayout.setAlpha(1.0f);
      mPowerButton.setEnabled(true);

      // Re-reads powered so the sliders' enabled state matches the device even when this runs on
      // its own.
      mPowered = mAirConditioner.getDisplayBooleanValue("powered");
      mModeSliderWrapperView.setEnabled(mPowered);
      mFanSliderWrapperView.setEnabled(mPowered);
    }
    else {
      mControlsLayout.setAlpha(0.3f);
      mPowerButton.setEnabled(false);
      mModeSliderWrapperView.setEnabled(false);
      mFanSliderWrapperView.setEnabled(false);
    }
  }

  /**
   * Both animations last 600 ms. The fade-in swaps the label in as it starts; the fade-out swaps
   * the temperature back only when it ends.
   */
  public final void setAnimations() {
    mTempLabelFadeInAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
    mTempLabelFadeInAnimation.setDuration(600);
    mTempLabelFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        mCurrentTempLabel.setVisibility(View.VISIBLE);
        mCurrentTextView.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) { }
      @Override
      public void onAnimationRepeat(Animation animation) { }
    });

    mTempLabelFadeOutAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
    mTempLabelFadeOutAnimation.setDuration(600);
    mTempLabelFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        mCurrentTempLabel.setVisibility(View.INVISIBLE);
        mCurrentTextView.setVisibility(View.VISIBLE);
      }
      @Override
      public void onAnimationRepeat(Animation animation) { }
      @Override
      public void onAnimationStart(Animation animation) { }
    });
  }

  /**
   * The label stays for 3000 ms after the fade-in begins, then fades out; each tap schedules its
   * own fade-out.
   */
  public final void showTempLabel() {
    mCurrentTempLabel.setVisibility(View.VISIBLE);
    mCurrentTempLabel.startAnimation(mTempLabelFadeInAnimation);
    mCurrentTempLabel.postDelayed(new Runnable() {
      @Override
      public void run() {
        mCurrentTempLabel.startAnimation(mTempLabelFadeOutAnimation);
      }
    }, 3000);
  }

  /**
   * Flips powered based on the displayed value. When turning on, it fills a missing fan_speed with
   * 0.33, the low option, and a missing mode with cool_only, so both sliders have a value. The
   * listener is told once, then the panel is redrawn.
   */
  public final void togglePowered() {
    mAirConditioner.setState("powered", !mAirConditioner.getDisplayBooleanValue("powered"));
    // If AC has been turned on, make sure all values have been set.
    if(mAirConditioner.getDisplayBooleanValue("powered")) {
      if (mAirConditioner.getDisplayDoubleValueAllowNull("fan_speed") == null) {
        mAirConditioner.setState("fan_speed", 0.33);
      }
      if (mAirConditioner.getDisplayStringValue("mode") == null) {
        mAirConditioner.setState("mode", "cool_only");
      }
    }
    mStateListener.onStateChanged(mAirConditioner);
    loadContent();
  }

  public void setStateListener(CacheableApiElement.UpdateStateListener stateListener) {
    mStateListener = stateListener;
  }
}
