/*
 * Hosts the budget list fragment for one device and feeds it data. onCreate reads the object id
 * and type from the intent and sets mCurrentMonth to the first day of the current month. It then
 * loads the device from a local retrieve or, failing that, a remote fetch, and asks for the
 * monthly cost projection. Device and projection reach the fragment through
 * setWinkDeviceWithBudget and setProjection. These only forward once getFragment has lazily
 * created the fragment, which seeds it with whatever device and month exist at that moment. The
 * device is persisted on pause.
 */
package com.ralrevik.android.wink.core.devices.budget;

import android.os.Bundle;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceWithBudget;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.reading.BaseReading;
import com.ralrevik.android.wink.core.FragmentWrapperActivity;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SmartBudgetActivity extends FragmentWrapperActivity {
    /**
     * Null until getFragment first runs, which is why both setters check it before forwarding.
     */
    public SmartBudgetSectionListFragment mSectionalFragment;
    /**
     * Null until the local retrieve or remote fetch in onCreate supplies a device.
     */
    public WinkDeviceWithBudget mDevice;
    /**
     * Shared with the fragment as the month every budget lookup, creation and projection uses.
     */
    public Calendar mCurrentMonth;

    @Override
    public String getActionBarTitle() {
        String title;
        if (mDevice != null) {
            title = mDevice.getName();
        } else {
            // The device may still be loading, so the title falls back to empty text.
            title = "";
        }
        return title;
    }

    @Override
    public SectionalListFragment getFragment() {
        // Created once and reused; if the device fetch is still pending, mDevice is null here and
        // arrives later through setWinkDeviceWithBudget.
        if (mSectionalFragment == null) {
            mSectionalFragment = new SmartBudgetSectionListFragment();
            mSectionalFragment.setWinkDeviceWithBudget(mDevice);
            mSectionalFragment.setCurrentMonth(mCurrentMonth);
        }
        return mSectionalFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        String objectId = getIntent().getStringExtra("object_id");
        String objectType = getIntent().getStringExtra("object_type");

        Calendar currentDate = Calendar.getInstance();
        // Year and month are kept and the day is set to 1, with time fields at zero, so any day of
        // a month maps to the same month key.
        mCurrentMonth = new GregorianCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), 1);

        // Only "air_conditioner" and "outlink" are recognised; any other type leaves mDevice null
        // and starts no fetch.
        if (objectType.equals("air_conditioner")) {
            mDevice = AirConditioner.retrieve(objectId);
        } else if (objectType.equals("outlink")) {
            mDevice = BinarySwitch.retrieve(objectId);
        }

        // A local hit asks for the projection at once; otherwise the device is fetched from the
        // matching remote collection, stored, and the projection is requested in the callback.
        if (mDevice != null) {
            setProjections();
        } else if (objectType.equals("air_conditioner")) {
            CacheableApiElement.fetch("air_conditioners", objectId, this,
                    new WinkDevice.ResponseHandler() {
                        @Override
                        public void onSuccess(WinkDevice device) {
                            if (device != null) {
                                setWinkDeviceWithBudget((AirConditioner) device);
                                setProjections();
                            }
                        }
                    });
        } else if (objectType.equals("outlink")) {
            CacheableApiElement.fetch("binary_switches", objectId, this,
                    new WinkDevice.ResponseHandler() {
                        @Override
                        public void onSuccess(WinkDevice device) {
                            if (device != null) {
                                setWinkDeviceWithBudget((BinarySwitch) device);
                                setProjections();
                            }
                        }
                    });
        }

        // Runs after mDevice and mCurrentMonth are set, so any getFragment call made during
        // creation sees them.
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped while no device has loaded, since there is nothing to save.
        if(mDevice != null) {
            mDevice.persist(getApplicationContext());
        }
    }

    /**
     * Requires mDevice to be set; callers only reach it after a device was retrieved or fetched.
     */
    public final void setProjections() {
        mDevice.fetchCostProjections(getApplicationContext(), mCurrentMonth, "monthly",
                new BaseReading.ResponseHandler() {
                    @Override
                    public void onSuccess(List<BaseReading> readings) {
                        // A null or empty reading list leaves the projection at the fragment's
                        // default of 0; only the first reading is used.
                        if (readings != null && readings.size() > 0) {
                            setProjection((float) readings.get(0).getDoubleValue());
                        }
                    }
                });
    }

    public void setProjection(float projection) {
        // A projection arriving before the fragment exists is dropped, not cached.
        if (mSectionalFragment != null) {
            mSectionalFragment.setProjection(projection);
        }
    }

    public void setWinkDeviceWithBudget(WinkDeviceWithBudget device) {
        // Stored here too, so a fragment created later by getFragment is seeded with this device.
        mDevice = device;
        if (mSectionalFragment != null) {
            mSectionalFragment.setWinkDeviceWithBudget(device);
        }
    }
}
