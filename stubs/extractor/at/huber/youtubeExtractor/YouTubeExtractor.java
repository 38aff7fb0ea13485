/*
 * Stand-in for the YouTube extractor library, which no registry here serves and which needs
 * YouTube itself. It asks the YouTube server (the stand-in in stubs/server under the tests and the
 * start) for a video's title and stream formats. The system property "youtube.url" points it at
 * that server.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public abstract class YouTubeExtractor {

    public static final String YOUTUBE_URL = "https://www.youtube.com/";

    private final Handler handler;

    public YouTubeExtractor(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Reads the video's formats off the main thread, then calls onExtractionComplete on it with
     * the formats keyed by itag, or with null when the server has no such video or can't be
     * reached.
     */
    public void extract(final String videoId, boolean parseDashManifest, boolean includeWebM) {
        // Both flags are ignored here, while the library uses them to add DASH and WebM formats.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<YtFile> ytFiles = null;
                VideoMeta videoMeta = null;
                try {
                    URL url = new URL(System.getProperty("youtube.url", YOUTUBE_URL)
                            + "get_video_info?video_id=" + URLEncoder.encode(videoId, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The first line is the title, then one "itag ext url" line a format.
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        // Unlike the library, no stream signatures are deciphered here; the URLs
                        // are used as the server sends them.
                        videoMeta = new VideoMeta(in.readLine());
                        ytFiles = new SparseArray<>();
                        for (String line = in.readLine(); line != null; line = in.readLine()) {
                            String[] format = line.split(" ", 3);
                            ytFiles.put(Integer.parseInt(format[0]), new YtFile(new Format(format[1]), format[2]));
                        }
                        in.close();
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    ytFiles = null;
                }
                final SparseArray<YtFile> files = ytFiles;
                final VideoMeta meta = videoMeta;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onExtractionComplete(files, meta);
                    }
                });
            }
        }).start();
    }

    public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
