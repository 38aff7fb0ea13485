/*
 * Checks the home screen and navigation against the server: the home keyword chosen from the
 * country, the home list's rows, an error status, the Joke and WhatsApp tabs with their back
 * stack, and repeated searches.
 */
package com.example.ssc.inditube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void homeKeywordFollowsTheNetworkCountry() throws Exception {
        // Each pair maps a country to the query expected last. "fr" shows that any other country
        // falls through to the usa keyword. Each round starts a new MainActivity within the same
        // test.
        String[][] keywords = {{"in", "New punjabi song"}, {"ly", "arbi song"}, {"fr", "usa song"}};
        for (String[] keyword : keywords) {
            startMain(keyword[0]);
            // youTube.queries records the q values the server received, and the last entry is the
            // newest.
            assertEquals(keyword[1], youTube.queries.get(youTube.queries.size() - 1));
        }
    }

    @Test
    public void homeListShowsTheFoundVideos() throws Exception {
        MainActivity main = startMain("ly");
        ListView list = main.findViewById(R.id.homeList);

        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Arbi Song Ya Habibi - Tripoli Music", title(list, 0));
        assertEquals("Arbi song from Libya", ((TextView) row(list, 0).findViewById(R.id.description)).getText());
        // The loading dialog must already be closed once the list shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anErrorStatusEndsTheLoadingWithAnEmptyList() throws Exception {
        // Set after the @Before method, so every API call hits a path with no answer and gets an
        // error status. Loading still ends, with an empty adapter.
        System.setProperty("youtube.api.url", youTube.url() + "nothing/");
        MainActivity main = startMain("in");

        assertEquals(0, ((ListView) main.findViewById(R.id.homeList)).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsListTheirVideosAndHomePopsThem() throws Exception {
        MainActivity main = startMain("ly");
        FragmentManager fragments = main.getSupportFragmentManager();

        ListView jokes = tab(main, R.id.joke);
        // The tab's highlighted view shows and its button hides.
        assertEquals(View.VISIBLE, main.findViewById(R.id.jokeclick).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.joke).getVisibility());
        assertEquals("Arbi Jokes Compilation - Libya Laughs", title(jokes, 0));

        ListView statuses = tab(main, R.id.whatsapp);
        assertEquals(View.VISIBLE, main.findViewById(R.id.whatsappclick).getVisibility());
        // Leaving Joke brings its button back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.joke).getVisibility());
        // Each tab change pushes one back stack entry.
        assertEquals(2, fragments.getBackStackEntryCount());
        assertEquals("Arbi WhatsApp Status - Arab Status", title(statuses, 0));

        main.findViewById(R.id.home).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeclick).getVisibility());
        // Home pops every entry and leaves the fragment container empty.
        assertEquals(0, fragments.getBackStackEntryCount());
        assertNull(fragments.findFragmentById(R.id.addFrangment));
    }

    @Test
    public void searchListsTheVideosForTheTypedWords() throws Exception {
        MainActivity main = startMain("in");
        ListView list = searchFor(main, "whatsapp status");
        assertEquals("Punjabi WhatsApp Status Love/Sad - Status Wala", title(list, 0));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("whatsapp status", youTube.queries.get(youTube.queries.size() - 1));

        // A later search swaps the rows.
        searchFor(main, "bhangra");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Punjabi Song: \"Mitran Di Jaan\" | Full Video? 100% Bhangra <Official HD> - Bhangra Records",
                title(list, 0));
    }
}
