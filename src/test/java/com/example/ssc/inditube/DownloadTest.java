/*
 * Checks the download paths. The row's mp4 button and each quality in the dialog should queue one
 * DownloadManager request for the matching stream URL on the server, with the video's title and a
 * cleaned file name. Requests add up over the whole test, so enqueued waits for an exact count and
 * returns the newest request.
 */
package com.example.ssc.inditube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTest {

    @Test
    public void mp4ButtonDownloadsItag18UnderTheCleanedName() throws Exception {
        MainActivity main = startMain("in");
        ListView list = main.findViewById(R.id.homeList);

        // Row 1 of the "in" home list is the Bhangra video used in the assertions below.
        row(list, 1).findViewById(R.id.btn_mp4).performClick();

        ShadowDownloadManager.ShadowRequest request = enqueued(main, 1);
        // The mp4 button asks for stream 18.
        assertEquals(youTube.url() + "videoplayback/pb02Mitran1/18.mp4", request.getUri().toString());
        assertEquals("Punjabi Song: \"Mitran Di Jaan\" | Full Video? 100% Bhangra <Official HD>", request.getTitle());
        // The path is cut down to the folder before comparing. The expected name drops the listed
        // punctuation, keeps a double space where " | " lost its bar, and ends at "Bhang".
        assertEquals("Download IndiTube/Punjabi Song Mitran Di Jaan  Full Video 100 Bhang.mp4",
                request.getDestination().getPath().replaceFirst(".*/(Download IndiTube/)", "$1"));
    }

    @Test
    public void searchDialogDownloadsThePickedQuality() throws Exception {
        MainActivity main = startMain("in");
        ListView list = searchFor(main, "cricket");
        row(list, 0).findViewById(R.id.btn_mp4).performClick();
        // The mp4 button makes request 1, so the dialog's requests below start at 2.
        assertEquals(youTube.url() + "videoplayback/cr01Match01/18.mp4", enqueued(main, 1).getUri().toString());
        Dialog dialog = downloadbox(list, 0);

        dialog.findViewById(R.id.download).performClick();
        // Downloading with no quality picked shows a toast and queues nothing.
        assertEquals("please slect some one", ShadowToast.getTextOfLatestToast());

        String[][] qualities = {{"Basic Quality", "36.3gp"}, {"Standard Quality", "18.mp4"},
                {"High Quality", "22.mp4"}, {"MP3", "140.m4a"}};
        // Pick i should become request i + 2. For example, i = 0 (Basic Quality) expects 36.3gp as
        // request 2, and i = 3 (MP3) expects 140.m4a as request 5.
        for (int i = 0; i < qualities.length; i++) {
            pick(dialog, qualities[i][0]);
            dialog.findViewById(R.id.download).performClick();
            assertEquals(youTube.url() + "videoplayback/cr01Match01/" + qualities[i][1],
                    enqueued(main, i + 2).getUri().toString());
        }

        // The Bhangra video has no itag 22.
        dialog = downloadbox(searchFor(main, "bhangra"), 0);
        pick(dialog, "High Quality");
        dialog.findViewById(R.id.download).performClick();
        // The toast comes after an asynchronous stream lookup, so the test polls for it.
        waitFor(() -> "Sorry not for download".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at 5, so the missing format queued nothing.
        assertEquals(5, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void everyListsDialogBearsNoPickNoThumbnailAndAMissingFormat() throws Exception {
        MainActivity main = startMain("in");
        // None of these videos has a thumbnail or itag 22.
        ListView[] lists = {main.findViewById(R.id.homeList), searchFor(main, "bhangra"),
                tab(main, R.id.joke), tab(main, R.id.whatsapp)};
        // Row 1 is the home list's Bhangra video. The search and tab lists use their first row.
        int[] rows = {1, 0, 0, 0};
        for (int i = 0; i < lists.length; i++) {
            Dialog dialog = downloadbox(lists[i], rows[i]);
            dialog.findViewById(R.id.download).performClick();
            dialog.findViewById(R.id.play).performClick();
            pick(dialog, "High Quality");
            // The loop asserts nothing. It passes if none of the taps throws, and tapAndWait lets
            // the lookup threads finish inside the test.
            tapAndWait(dialog.findViewById(R.id.download));
        }

        // The WhatsApp video's title holds a slash.
        row(lists[3], 0).findViewById(R.id.btn_mp4).performClick();
        // The expected name shows the slash from the title dropped.
        assertEquals("Download IndiTube/Punjabi WhatsApp Status LoveSad.mp4",
                enqueued(main, 1).getDestination().getPath().replaceFirst(".*/(Download IndiTube/)", "$1"));
    }

    /** Waits for the count-th download request and returns it. */
    private static ShadowDownloadManager.ShadowRequest enqueued(MainActivity main, int count) throws InterruptedException {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor(() -> downloads.getRequestCount() == count);
        // getRequest counts from zero, so the count-th request is at count - 1.
        return shadowOf(downloads.getRequest(count - 1));
    }
}
