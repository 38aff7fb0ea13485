/*
 * Mirrors the nested JSON of one search result so that Gson can fill it by field name. Rows read
 * id.videoId, the snippet's text fields and snippet.thumbnails.high.url, and any part missing from
 * the JSON stays null.
 */
package com.example.ssc.inditube.modle;

/**
 * One search result: the video's id and the snippet that the list rows show.
 */
public class Item {
    public Id id;
    public Snippet snippet;

    public static class Id {
        public String videoId;
    }

    public static class Snippet {
        public String title;
        public String channelTitle;
        public String description;
        public Thumbnails thumbnails;
    }

    public static class Thumbnails {
        public Thumbnail high;
    }

    public static class Thumbnail {
        public String url;
    }
}
