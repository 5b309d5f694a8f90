package com.ralrevik.android.wink.wink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import stubs.wearable.ShadowDataApi;
import stubs.wearable.ShadowGoogleApiClientBuilder;
import stubs.wearable.ShadowMessageApi;
import stubs.wearable.ShadowNodeApi;
import stubs.wearable.WearTestRunner;

@RunWith(WearTestRunner.class)
@Config(shadows = {ShadowGoogleApiClientBuilder.class, ShadowDataApi.class, ShadowMessageApi.class,
        ShadowNodeApi.class})
public class WinkWearableActivityTest {

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pagerShowsThePhonesShortcutsAndChoosingOneActivatesIt() {
        WearPhone phone = new WearPhone(RuntimeEnvironment.getApplication())
                .favorite("71", "Good night").favorite("72", "Leaving home");

        WinkWearableActivity activity = Robolectric.buildActivity(WinkWearableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals("Good night", ((TextView) pager.getChildAt(0).findViewById(R.id.txtShortcutTitle)).getText().toString());
        assertEquals("Leaving home", ((TextView) pager.getChildAt(1).findViewById(R.id.txtShortcutTitle)).getText().toString());

        pager.getChildAt(1).findViewById(R.id.btnShortcutIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("/shortcuts/direct_open", "/activate/72"), phone.received);
    }
}
