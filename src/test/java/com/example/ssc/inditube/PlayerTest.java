/*
 * Checks the dialog's play button for two picks. "Video" starts Player with the video id, and
 * Player plays stream 18. "MP3" closes the dialog, plays stream 140 as audio and shows a thumbnail
 * dialog whose dismissal releases the player.
 */
package com.example.ssc.inditube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.example.ssc.inditube.player.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class PlayerTest extends AppTest {

    @Test
    public void videoPlayStartsPlayerOnTheItag18Stream() throws Exception {
        MainActivity main = startMain("in");
        Dialog dialog = downloadbox(main.findViewById(R.id.homeList), 0);
        pick(dialog, "Video");
        dialog.findViewById(R.id.play).performClick();

        // Robolectric records the start but doesn't launch the activity, so Player is built here
        // from the captured intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        assertEquals("pb01Lahore1", intent.getStringExtra("videoId"));

        VideoView video = Robolectric.buildActivity(Player.class, intent).setup().get().findViewById(R.id.videoView);
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals(youTube.url() + "videoplayback/pb01Lahore1/18.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void mp3PlayClosesTheDialogAndPlaysTheItag140Stream() throws Exception {
        // The host's part: the device can play whatever stream it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer created, so the test can check that exactly one
        // exists.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        MainActivity main = startMain("in");
        Dialog dialog = downloadbox(main.findViewById(R.id.homeList), 0);
        pick(dialog, "MP3");
        dialog.findViewById(R.id.play).performClick();
        assertFalse(dialog.isShowing());

        // STARTED means onPrepared has run and called start.
        waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(youTube.url() + "videoplayback/pb01Lahore1/140.m4a"),
                players.get(0).getDataSource());
        Dialog thumbnail = ShadowDialog.getLatestDialog();
        // The newest dialog is the thumbnail dialog, not the closed picker.
        assertNotSame(dialog, thumbnail);
        assertTrue(thumbnail.isShowing());

        thumbnail.dismiss();
        // END is the state after release, reached through the dialog's dismiss listener.
        waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);
    }
}
