/*
 * Checks that a light's owner can share it with another user from its settings and then end the
 * share. The test creates the housemate first, then signs in a second new user as the owner of the
 * newest light bulb. It adds the housemate by email through the EditTextFragment dialog and waits
 * for two owners and a matching share on the server. It then clicks the housemate row's right
 * icon, confirms, and waits until no share for the bulb is left.
 */
package com.ralrevik.android.wink.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.action.EditTextFragment;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.engine.robot.RobotActivityTest;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class UsersSectionTest {
    /** The owner shares a light with a housemate from its settings, then ends the share. */
    @Test
    public void theOwnerSharesALightAndUnsharesIt() {
        // The housemate is only created, never signed in; the user made next is the one signed in.
        String housemate = AppTest.newUser();
        AppTest.signInAndLoad(AppTest.newUser());
        String id = AppTest.server().objects("light_bulbs").stream().reduce((a, b) -> b).get().get("object_id").getAsString();
        WinkDevice light = WinkDevice.retrieve("light_bulb/" + id);
        GenericFragmentWrapperActivity activity = DeviceScreens.openSettings(light);
        SettingsFragment settings = (SettingsFragment) activity.mFragment;
        // The Add user row is clicked only after the fragment knows the user can manage sharing.
        assertTrue(AppTest.waitFor(() -> settings.mCurrentUserCanManageSharing, 10000));
        AppTest.settle(300);
        RobotActivityTest.click(settings, "Add user");
        EditTextFragment prompt = (EditTextFragment) activity.getSupportFragmentManager().findFragmentByTag("EditTextFragment");
        // The spaces around the address must not reach the share: the email checked below equals
        // the address without them.
        prompt.mEditText.setText(" " + housemate + " ");
        ((MaterialDialog) prompt.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Two owners means the owner and the housemate.
        assertTrue(AppTest.waitFor(() -> settings.mCurrentOwners != null && settings.mCurrentOwners.size() == 2, 10000));
        assertEquals(housemate, AppTest.server().objects("shares").stream().filter(s -> id.equals(s.get("light_bulb_id").getAsString()))
                .findFirst().get().get("email").getAsString());
        AppTest.settle(300);

        ListView rows = settings.getListView();
        // getView with a null convertView builds each row fresh, so rows outside the screen are
        // also checked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) { // the housemate's edit icon asks to unshare
            View row = rows.getAdapter().getView(i, null, rows);
            if (RobotActivityTest.shows(row, housemate)) ((IconTextIconListViewItem) row).mRightIcon.performClick();
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("shares").stream()
                .noneMatch(s -> id.equals(s.get("light_bulb_id").getAsString())), 10000));
    }
}
