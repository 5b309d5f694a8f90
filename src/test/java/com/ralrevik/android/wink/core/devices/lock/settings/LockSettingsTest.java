/*
 * Walks a lock's user-code settings from the control screen to a stored key, and checks one
 * EditTextListViewItem setting. The main test gives the user a valid wink_plus purchase and a lock
 * with key_codes, then goes through these screens in order: control screen, lock settings,
 * password check, user codes list, code length, add code. It then reads the key back from the
 * server and from the codes list. Each screen is a GenericFragmentWrapperActivity that controller
 * builds from the intent the previous screen started, so the screens must be opened in this order.
 * The helpers fragment, row, view, button and find reach into a screen's SectionalListFragment by
 * building rows from its adapter, and tap clicks a row and builds the screen the click opens.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseControlScreenFragment;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.listviewitem.ButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.EditTextListViewItem;
import com.ralrevik.android.wink.core.listviewitem.PasswordListItem;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class LockSettingsTest {
    @Test
    public void addingAUserCodeFromTheLockSettingsStoresItAndListsIt() {
        // newUser returns only the email, so the uid is found by matching that email among the
        // server's users.
        String email = AppTest.newUser(); // a Wink+ subscriber whose lock takes user codes
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // The purchase must have status valid and feature wink_plus, and it is tied to uid; this
        // makes the user the subscriber the comment above names.
        AppTest.server().add("purchases", JsonParser.parseString("{\"status\":\"valid\",\"purchased_at\":1,"
                + "\"feature\":{\"supported_feature\":\"wink_plus\"}}").getAsJsonObject(), uid);
        String id = DeviceScreens.newest("locks").get("object_id").getAsString();
        // key_codes true, with an empty fields list, gives the newest lock the user-code
        // capability.
        AppTest.server().change("locks", id, JsonParser.parseString("{\"capabilities\":{\"key_codes\":true,\"fields\":[]}}").getAsJsonObject());
        // Signing in only after these server changes means the app loads the purchase and the
        // changed lock together.
        AppTest.signInAndLoad(email);

        // The control screen's side menu lists the lock; its row opens the lock's settings.
        ControlScreenActivity control = DeviceScreens.open("lock");
        assertTrue(AppTest.waitFor(() -> control.mDeviceFragment instanceof BaseControlScreenFragment // set once the screen's subscription check answers
                && ((BaseControlScreenFragment) control.mDeviceFragment).mSettingsFragment != null, 10000));
        // "Front door" is the text of the lock's row in the side menu. tap builds the lock
        // settings screen from the intent the click started.
        Activity settings = tap(control, ((BaseControlScreenFragment) control.mDeviceFragment).mSettingsFragment, "Front door").get();
        assertTrue(fragment(settings) instanceof LockSettingsFragment);

        // The user codes row opens a password check first, not the codes list.
        Activity password = tap(settings, fragment(settings), settings.getString(R.string.settings_user_codes)).get();
        SectionalListFragment check = fragment(password);
        ((PasswordListItem) view(check, PasswordListItem.class)).mPasswordEditText.setText("secret");
        button(check, password.getString(R.string.next)).performClick();
        // The codes list is not started at once when Next is clicked, so the test waits for the
        // intent. peekNextStartedActivity leaves the intent in place for getNextStartedActivity to
        // take.
        assertTrue(AppTest.waitFor(() -> shadowOf(password).peekNextStartedActivity() != null, 10000));
        ActivityController<GenericFragmentWrapperActivity> codes = controller(shadowOf(password).getNextStartedActivity());
        SectionalListFragment list = fragment(codes.get());

        Activity length = tap(codes.get(), list, codes.get().getString(R.string.settings_add_user_code)).get();
        SectionalListFragment lengthFragment = fragment(length);
        // The length options may appear only after the screen opens, so the test waits for the
        // five-digit row.
        assertTrue(AppTest.waitFor(() -> row(lengthFragment, length.getString(R.string.settings_alarm_user_code_length_value_2)) >= 0, 10000));
        // Choosing a length starts no screen, so from is null and nothing is built.
        tap(null, lengthFragment, length.getString(R.string.settings_alarm_user_code_length_value_2)); // 5 digits
        // Set length starts the add-code screen, read from the length screen's started intents.
        button(lengthFragment, length.getString(R.string.settings_user_code_set_length)).performClick();
        ActivityController<GenericFragmentWrapperActivity> add = controller(shadowOf(length).getNextStartedActivity());
        LockAddUserCodeFragment adding = (LockAddUserCodeFragment) fragment(add.get());
        // Typing waits until the fragment has its lock.
        assertTrue(AppTest.waitFor(() -> adding.mLock != null, 10000));
        // The code is typed twice, once to enter it and once to confirm it, each time followed by
        // Next. type looks up the digit layout again each time because it fills whatever fields
        // are shown at that moment.
        type(adding, "24680");
        button(adding, add.get().getString(R.string.next)).performClick();
        type(adding, "24680");
        button(adding, add.get().getString(R.string.next)).performClick();
        ((EditTextListViewItem) view(adding, EditTextListViewItem.class)).setText("Dog walker");
        // The app joins the user's live channels a second after recording them (Robolectric's clock).
        assertTrue(DeviceScreens.listening("keys-" + uid));
        button(adding, add.get().getString(R.string.done)).performClick();

        // The key is matched by lock_id, because the server's keys are not filtered by lock.
        assertTrue(AppTest.waitFor(() -> AppTest.server().objects("keys").stream().anyMatch(k -> id.equals(k.get("lock_id").getAsString())), 10000));
        JsonObject key = AppTest.server().objects("keys").stream().filter(k -> id.equals(k.get("lock_id").getAsString())).findFirst().get();
        assertEquals("Dog walker", key.get("name").getAsString());
        assertEquals("24680", key.get("code").getAsString());
        // The key's live update closes the add screen; back on the codes list (it reloads when shown), the code is listed.
        assertTrue(AppTest.waitFor(() -> add.get().isFinishing(), 10000));
        // Returns from the add screen to the codes list that is still open.
        DeviceScreens.back(codes, add);
        // list is the codes fragment taken earlier; the wait lets it reload once it is shown
        // again.
        assertTrue(AppTest.waitFor(() -> row(list, "Dog walker") >= 0, 10000));
    }

    /** A text row like the add screen's name row, set to three lines, stays three lines high. */
    @Test
    public void aTextRowSetToThreeLinesStaysThreeLinesHigh() {
        EditTextListViewItem item = new EditTextListViewItem(RuntimeEnvironment.getApplication());
        item.setLines(3);
        // The three-line setting is read back as the inner edit text's max lines.
        assertEquals(3, item.mEditText.getMaxLines());
    }

    static ActivityController<GenericFragmentWrapperActivity> controller(Intent intent) {
        // setup() takes the activity through create, start and resume, so its fragment exists when
        // it is returned.
        return Robolectric.buildActivity(GenericFragmentWrapperActivity.class, intent).setup();
    }

    static SectionalListFragment fragment(Activity a) {
        // The wait's result is ignored: a fragment whose adapter never arrives is still returned,
        // and callers then fail on mAdapter.
        SectionalListFragment f = (SectionalListFragment) ((GenericFragmentWrapperActivity) a).mFragment;
        AppTest.waitFor(() -> f.mAdapter != null, 10000);
        return f;
    }

    /** Clicks the row showing this text, as a tap on the list does; the screen it opens, if any. */
    static ActivityController<GenericFragmentWrapperActivity> tap(Activity from, SectionalListFragment f, String text) {
        if (!AppTest.waitFor(() -> row(f, text) >= 0, 10000)) {
            StringBuilder b = new StringBuilder();
            // The predicate always returns false, so find visits every view and collects each
            // TextView's text, separated by '|', for the error message.
            for (int k = 0; f.mAdapter != null && k < f.mAdapter.getCount(); k++) find(f.mAdapter.getView(k, null, f.mListView), v -> { if (v instanceof TextView) b.append(((TextView) v).getText()).append('|'); return false; });
            throw new AssertionError("no row " + text + " in " + f.mAdapter + ": " + b);
        }
        int i = row(f, text);
        // The row index is passed as both position and id.
        f.mListView.performItemClick(f.mAdapter.getView(i, null, f.mListView), i, i);
        // The screen must have been started during the click, because its intent is read from from
        // right away.
        return from == null ? null : controller(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Returns the first row whose view tree holds a TextView with exactly this text
     * (contentEquals, case-sensitive), or -1. A null adapter counts as having no rows.
     */
    static int row(SectionalListFragment f, String text) {
        for (int i = 0; f.mAdapter != null && i < f.mAdapter.getCount(); i++) {
            if (find(f.mAdapter.getView(i, null, f.mListView), v -> v instanceof TextView
                    && text.contentEquals(((TextView) v).getText())) != null) return i;
        }
        return -1;
    }

    /**
     * Only each row's top view is tested, not its children. Returns null when no row matches, and
     * needs a non-null mAdapter.
     */
    static View view(SectionalListFragment f, Class<?> type) {
        for (int i = 0; i < f.mAdapter.getCount(); i++) {
            View v = f.mAdapter.getView(i, null, f.mListView);
            if (type.isInstance(v)) return v;
        }
        return null;
    }

    /** The button of the last row with it (rows above it are not made again: they keep what was typed). */
    static View button(SectionalListFragment f, String text) {
        // Searching from the end returns the last matching button. The text is compared ignoring
        // case, so "NEXT" matches "Next".
        for (int i = f.mAdapter.getCount() - 1; i >= 0; i--) {
            View v = f.mAdapter.getView(i, null, f.mListView);
            if (v instanceof ButtonListViewItem && text.equalsIgnoreCase(((ButtonListViewItem) v).mButton.getText().toString())) {
                return ((ButtonListViewItem) v).mButton;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Types the code into the digit fields that the screen shows now. */
    static void type(LockAddUserCodeFragment f, String code) {
        LockUserCodeLayout layout = (LockUserCodeLayout) view(f, LockUserCodeLayout.class);
        // Character i of the code goes into field i, one digit per field: "24680" puts "2" in
        // field 0 and "0" in field 4.
        for (int i = 0; i < code.length(); i++) layout.mDismissableEditTextList.get(i).setText(code.substring(i, i + 1));
    }

    /**
     * Searches depth-first, testing a parent before its children, and returns the first view the
     * predicate accepts, or null.
     */
    static View find(View v, java.util.function.Predicate<View> test) {
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }
}
