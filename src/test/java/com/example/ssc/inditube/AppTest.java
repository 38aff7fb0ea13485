/*
 * Base class for the app's Robolectric tests. Each test gets a fresh YouTubeStandIn server, and
 * the youtube.api.url and youtube.url properties point the app at it before any activity starts.
 * The static helpers drive the UI the way a user would, then poll the main looper, because
 * ApiClient posts network answers there. The helpers build on each other: row waits for an
 * adapter, title and downloadbox go through row, and searchFor opens the search screen only once.
 */
package com.example.ssc.inditube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.YouTubeStandIn;

/**
 * Runs the app against the stand-in YouTube servers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected YouTubeStandIn youTube;

    @Before
    public void startYouTube() throws Exception {
        youTube = new YouTubeStandIn();
        // ApiClient reads this property for every request, so a test may override it later in its
        // own body.
        System.setProperty("youtube.api.url", youTube.url() + "youtube/v3/");
        System.setProperty("youtube.url", youTube.url());
    }

    @After
    public void stopYouTube() {
        // Runs after every test, including failed ones.
        youTube.stop();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms each. Every round first runs the tasks posted to the main
        // looper, then sleeps so that network threads can progress. The final assertion fails the
        // test if the condition still doesn't hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the home screen on a device in the given network country, once its list shows. */
    protected static MainActivity startMain(String country) throws InterruptedException {
        // MainActivity picks its keyword from the network country, so the country must be set
        // before the activity is built.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso(country);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.homeList);
        waitFor(() -> list.getAdapter() != null);
        return main;
    }

    /** Taps the view, waits for the threads that the tap starts and runs what they post. */
    protected static void tapAndWait(View view) throws InterruptedException {
        // Takes a snapshot of the threads before the tap. Every thread that appears after it is
        // joined for up to 10 s each, and then the main looper runs whatever those threads posted.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        view.performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread)) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the Joke or WhatsApp tab and returns its list. */
    protected static ListView tab(MainActivity main, int tab) throws InterruptedException {
        FragmentManager fragments = main.getSupportFragmentManager();
        // Remembers the current fragment so that the wait can detect its replacement.
        Fragment shown = fragments.findFragmentById(R.id.addFrangment);
        main.findViewById(tab).performClick();
        waitFor(() -> fragments.findFragmentById(R.id.addFrangment) != shown);
        // The cast works because the new fragment's root view is the ListView.
        return (ListView) fragments.findFragmentById(R.id.addFrangment).getView();
    }

    /** A list's row as the screen draws it, once the list shows. */
    protected static View row(ListView list, int position) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // A null convertView makes the adapter build a fresh row, whose click listeners still act
        // as the screen's rows would.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String title(ListView list, int position) throws InterruptedException {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /** Taps a row's thumbnail and returns the download dialog that opens. */
    protected static Dialog downloadbox(ListView list, int position) throws InterruptedException {
        row(list, position).findViewById(R.id.thumbnail).performClick();
        // Expects the tap to open the dialog synchronously, so the latest dialog is that one.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the dialog's radio button with that label. */
    protected static void pick(Dialog dialog, String label) {
        RadioGroup group = dialog.findViewById(R.id.radioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton option = (RadioButton) group.getChildAt(i);
            // Labels must match exactly. If none does, nothing is checked.
            if (option.getText().toString().equals(label)) {
                option.setChecked(true);
            }
        }
    }

    /** Types the words into the search screen and returns its list. */
    protected static ListView searchFor(MainActivity main, String words) throws InterruptedException {
        FragmentManager fragments = main.getSupportFragmentManager();
        // Reuses an open search screen, so a second call searches in the same list and adapter.
        if (fragments.findFragmentById(R.id.searchFrem) == null) {
            main.findViewById(R.id.search).performClick();
            waitFor(() -> fragments.findFragmentById(R.id.searchFrem) != null);
        }
        View search = fragments.findFragmentById(R.id.searchFrem).getView();
        ((EditText) search.findViewById(R.id.searchText)).setText(words);
        search.findViewById(R.id.searchButton).performClick();
        ListView list = search.findViewById(R.id.searchList);
        // Waits until the first row's lowercased title contains the words, so a second search
        // can't pass on the previous search's rows. The words must therefore be lowercase.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title))
                        .getText().toString().toLowerCase().contains(words));
        return list;
    }
}
