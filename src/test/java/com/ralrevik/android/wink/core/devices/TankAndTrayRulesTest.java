/*
 * Checks two display rules on views built directly, without an activity: PropaneView's
 * remaining-level text and EggMinderView's choice of the oldest egg that is still fresh. Each test
 * feeds the view a model parsed by GsonSingle from inline JSON, then reads the view's fields.
 */
package com.ralrevik.android.wink.core.devices;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.api.propane.PropaneTank;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.eggminder.ui.EggMinderView;
import com.ralrevik.android.wink.core.devices.propane.ui.PropaneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TankAndTrayRulesTest {
    /**
     * A context that carries R.style.Theme_Wink, shared by both tests to construct views.
     */
    final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Wink);

    /** The tank's level is shown rounded at the eighths, never below "time to replace". */
    @Test
    public void propaneLevelIsRoundedToQuartersAtTheEighths() {
        // Each pair is a remaining fraction and its expected text; 0.375 is three eighths and
        // already reads 1/2 Full, while 0.05 shows the replace text instead of a fraction.
        String[][] cases = {{"0.05", "Time to replace"}, {"0.3", "< 1/4 Full"}, {"0.375", "1/2 Full"}, {"0.62", "1/2 Full"},
                {"0.7", "3/4 Full"}, {"0.9", "Full"}};
        for (String[] c : cases) {
            // A new view for each case, so no text carries over from the case before.
            PropaneView view = new PropaneView(context);
            view.setPropaneTank(GsonSingle.getInstance().fromJson("{\"object_type\":\"propane_tank\",\"propane_tank_id\":\"1\","
                    + "\"last_reading\":{\"connection\":true,\"remaining\":" + c[0] + "}}", PropaneTank.class), false);
            // The input fraction is the failure message, which names the failing case.
            assertEquals(c[0], c[1], view.mTime.getText().toString());
        }
    }

    /** The oldest egg still inside the freshness period is the one marked; older and empty slots are not. */
    @Test
    public void theOldestFreshEggIsMarked() {
        // Times are in seconds since the epoch; a day is 86400 seconds.
        long now = System.currentTimeMillis() / 1000, day = 86400;
        // Fourteen slots: index 0 is 8 days old, index 2 is 6 days old, index 5 is 1 day old, and
        // 0 marks the rest as empty.
        String eggs = "[" + (now - 8 * day) + ",0," + (now - 6 * day) + ",0,0," + (now - day) + ",0,0,0,0,0,0,0,0]";
        EggMinderView view = new EggMinderView(context);
        view.setEggtray(GsonSingle.getInstance().fromJson("{\"object_type\":\"eggtray\",\"eggtray_id\":\"1\","
                + "\"freshness_period\":" + 7 * day + ",\"eggs\":" + eggs + "}", Eggtray.class));
        // With a 7-day period, slot 0 is past it and slot 2 is the oldest still within it, so
        // index 2 is the one marked.
        assertEquals(2, view.mOldestFreshEggIndex);
    }
}
