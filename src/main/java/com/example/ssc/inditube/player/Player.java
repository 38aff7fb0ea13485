/*
 * Sets up a VideoView with a MediaController, then extracts the streams of the video named by the
 * "videoId" extra and plays stream 18 if it exists. If extraction returns nothing or lacks that
 * itag, the view stays empty and no message is shown.
 */
package com.example.ssc.inditube.player;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.MediaController;
import android.widget.VideoView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.example.ssc.inditube.R;

/**
 * Plays the itag 18 stream of the video named by the "videoId" extra.
 */
public class Player extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the playback controls over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        new YouTubeExtractor(this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                if (ytFiles != null && ytFiles.get(18) != null) {
                    videoView.setVideoURI(Uri.parse(ytFiles.get(18).getUrl()));
                    videoView.start();
                }
            }
        }.extract(getIntent().getStringExtra("videoId"), true, true);
    }
}
