/*
 * Checks the splash. With storage permission missing, it asks, toasts either answer, then opens
 * MainActivity and finishes. With read-storage permission already granted, it asks nothing and
 * goes straight on.
 */
package com.example.ssc.inditube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class WelcomeTest extends AppTest {

    @Test
    public void eitherAnswerToastsThenOpensMainAndFinishes() throws Exception {
        // Both answers run the same flow and differ only in the toast. Each round builds a new
        // Welcome.
        for (int answer : new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, answer);
            welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            shadowOf(welcome).getNextStartedActivity(); // the permission dialog, answered above

            assertEquals(answer == PackageManager.PERMISSION_GRANTED ? "Permission guranted" : "Permission decline",
                    ShadowToast.getTextOfLatestToast());
            // Nothing starts right after the answer, because MainActivity comes later, hence the
            // wait below.
            assertNull(shadowOf(welcome).peekNextStartedActivity());
            waitFor(welcome::isFinishing);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void grantedStorageSkipsTheRequest() throws Exception {
        // Granting READ_EXTERNAL_STORAGE alone is enough to skip the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();

        assertNull(shadowOf(welcome).getLastRequestedPermission());
        waitFor(welcome::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
