/*
 * Stand-in for the YouTube extractor library: a stream's format.
 */
package at.huber.youtubeExtractor;

public class Format {

    private final String ext;

    /**
     * The library's Format also holds the itag, height and codecs.
     */
    Format(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }
}
