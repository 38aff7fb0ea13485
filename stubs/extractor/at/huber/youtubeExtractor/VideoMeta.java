/*
 * Stand-in for the YouTube extractor library: what is known of a video beside its streams.
 */
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String title;

    /**
     * The library's VideoMeta also holds the id, author and length.
     */
    VideoMeta(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
