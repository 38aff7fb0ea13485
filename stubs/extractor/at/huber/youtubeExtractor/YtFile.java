/*
 * Stand-in for the YouTube extractor library: one stream of a video.
 */
package at.huber.youtubeExtractor;

public class YtFile {

    private final Format meta;
    private final String url;

    YtFile(Format meta, String url) {
        this.meta = meta;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Format getMeta() {
        return meta;
    }
}
