/*
 * Runs the whole launch once, as a user would. The splash asks for permissions, they are granted,
 * the splash hands over to the home screen, and the home list's titles are printed. The country
 * comes from the "country" property and defaults to "in".
 */
package com.example.ssc.inditube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The app's start: Robolectric plays Android, the host. Run it with
 * mvn -B test -Dtest=StartApp [-Dcountry=ly]. It prints the home list's rows; it asserts nothing.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Set before any activity is built, because MainActivity's keyword depends on it.
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso(System.getProperty("country", "in"));

        // The launcher starts the splash; the user taps Allow.
        Welcome welcome = Robolectric.buildActivity(Welcome.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // The permissions are granted in the shadow application and also reported to the activity,
        // because Robolectric doesn't answer the request itself.
        shadowOf(application).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        welcome.onRequestPermissionsResult(request.requestCode, asked, granted);
        shadowOf(welcome).getNextStartedActivity(); // the permission dialog, answered above
        // Welcome starts MainActivity only after some time, so the test polls for it.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);

        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        ListView list = main.get().findViewById(R.id.homeList);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Builds a fresh row for each index and prints only its title.
            TextView title = rows.getView(i, null, list).findViewById(R.id.title);
            System.out.println(title.getText());
        }
    }
}
