/*
 * Checks that the app's content provider answers a query on its Elements URI with the signed-in
 * user's light bulb as JSON. The query is repeated until it returns a row, since the row is
 * written a moment after the device is listed. Once rows exist, exactly one must match, and its
 * Json column must name the kitchen light.
 */
package com.ralrevik.android.wink.api.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class APIContentProviderTest {
    @Test
    public void theUsersDevicesAnswerAQueryFromTheContentUri() {
        AppTest.signInAndLoad(AppTest.newUser());
        Uri uri = Uri.parse("content://com.norrefen.provider/Elements");
        // the app's cache lists a refreshed device as soon as it is indexed, a moment before its row is written (on the list's thread)
        String[] json = {null};
        assertTrue(AppTest.waitFor(() -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                    new String[]{"Json"}, "Type = ?", new String[]{"light_bulb"}, null)) {
                // An empty cursor means the row is not written yet, so false lets the wait try
                // again. Once any row exists, there must be exactly one.
                if (c.getCount() == 0) return false;
                assertEquals(1, c.getCount());
                assertTrue(c.moveToFirst());
                json[0] = c.getString(0);
                return true;
            }
        }, 10000));
        assertTrue(json[0], json[0].contains("Kitchen light"));
    }
}
