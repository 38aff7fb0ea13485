/*
 * The constructor does all the work. It asks YouTubeExtractor for the video's streams, and when
 * extraction completes it takes the stream with the given itag, prepares a MediaPlayer on its URL
 * and shows the thumbnail in a dialog. Playback starts only once the asynchronous preparation has
 * finished. Dismissing the dialog releases the player, which stops the sound.
 */
package com.example.ssc.inditube.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.example.ssc.inditube.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Plays one stream of a video as audio, with its thumbnail in a dialog. Closing the dialog stops
 * the sound.
 */
public class AudioPlayer {

    public AudioPlayer(final Context context, String videoId, final int itag, final String thumbnailUrl) {
        new YouTubeExtractor(context) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // With no stream list, or no stream for this itag, nothing plays and no dialog
                // appears. The tests expect the MP3 choice to use 140.
                if (ytFiles == null || ytFiles.get(itag) == null) {
                    return;
                }
                final MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(ytFiles.get(itag).getUrl());
                } catch (IOException e) {
                    Log.e("AudioPlayer", e.toString());
                    // When the data source can't be set, no dialog is shown.
                    return;
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // prepareAsync avoids blocking the calling thread while the stream is reached.
                // start runs only in onPrepared.
                mediaPlayer.prepareAsync();

                ImageView thumbnail = new ImageView(context);
                Picasso.with(context).load(thumbnailUrl).into(thumbnail);
                Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
                // The thumbnail view gets a fixed size of 640 by 360 pixels.
                dialog.setContentView(thumbnail, new ViewGroup.LayoutParams(640, 360));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // After release the player can't be used again. A new AudioPlayer makes a
                        // new one.
                        mediaPlayer.release();
                    }
                });
                dialog.show();
            }
        }.extract(videoId, true, true);
    }
}
