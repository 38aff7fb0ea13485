/*
 * Stand-in for the YouTube servers, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers from the catalog in stubs/catalog.tsv. It serves the Data API's search list under
 * /youtube/v3/search, a video's title and formats under /get_video_info (for the extractor
 * stand-in), one placeholder thumbnail under /vi/ and a placeholder file for each stream under
 * /videoplayback/.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class YouTubeStandIn {

    private static final Map<String, String> EXTENSIONS = Map.of("18", "mp4", "22", "mp4", "36", "3gp", "140", "m4a");

    /** The q of each search request, in the order asked. */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    private final List<String[]> catalog;
    private final HttpServer server;
    private final byte[] thumbnail;

    public YouTubeStandIn() throws IOException {
        catalog = Files.readAllLines(Paths.get("stubs/catalog.tsv")).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split("\t"))
                .collect(Collectors.toList());
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int[] gray = new int[64 * 36];
        Arrays.fill(gray, Color.GRAY.getRGB());
        image.setRGB(0, 0, 64, 36, gray, 0, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        thumbnail = png.toByteArray();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/youtube/v3/search", this::search);
        server.createContext("/get_video_info", this::videoInfo);
        // Every id gets the same gray 64 by 36 PNG, where YouTube serves each video's own JPEG.
        server.createContext("/vi/", exchange -> send(exchange, 200, "image/png", thumbnail));
        // The streams are short text that names the path, not media.
        server.createContext("/videoplayback/", exchange -> send(exchange, 200, "application/octet-stream",
                ("stand-in stream " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    /** The server's root, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The videos holding most words of q in their title, channel or description, at most maxResults. */
    private void search(HttpExchange exchange) throws IOException {
        // Unlike the Data API, no key or part is required, and only q and maxResults are read.
        Map<String, String> params = params(exchange);
        String q = params.getOrDefault("q", "");
        queries.add(q);
        List<String> words = Arrays.asList(q.toLowerCase().split("\\W+"));
        Map<String[], Long> matches = new HashMap<>();
        for (String[] video : catalog) {
            List<String> text = Arrays.asList((video[1] + " " + video[2] + " " + video[4]).toLowerCase().split("\\W+"));
            long found = words.stream().filter(word -> !word.isEmpty() && text.contains(word)).distinct().count();
            if (found > 0) {
                matches.put(video, found);
            }
        }
        // Videos are ranked by how many distinct query words they match, not by YouTube relevance,
        // and ties keep catalog order because the sort is stable.
        List<Map<String, Object>> items = catalog.stream().filter(matches::containsKey)
                .sorted(Comparator.comparingLong((String[] video) -> -matches.get(video)))
                .limit(Integer.parseInt(params.getOrDefault("maxResults", "5")))
                .map(video -> Map.<String, Object>of(
                        "id", Map.of("kind", "youtube#video", "videoId", video[0]),
                        "snippet", Map.of("title", video[1], "channelTitle", video[2], "description", video[4],
                                "thumbnails", video.length > 5 ? Map.of()
                                        : Map.of("high", Map.of("url", url() + "vi/" + video[0] + "/hqdefault.png")))))
                .collect(Collectors.toList());
        // The reply has only kind and items, with no etag or pageInfo.
        send(exchange, 200, "application/json", new Gson().toJson(Map.of("kind", "youtube#searchListResponse", "items", items))
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The title, then one "itag ext url" line for each format the video has. */
    private void videoInfo(HttpExchange exchange) throws IOException {
        String id = params(exchange).get("video_id");
        for (String[] video : catalog) {
            if (video[0].equals(id)) {
                // The lines go out as plain text, where YouTube's get_video_info answered with
                // URL-encoded pairs.
                StringBuilder info = new StringBuilder(video[1]).append('\n');
                for (String itag : video[3].split(",")) {
                    String ext = EXTENSIONS.get(itag);
                    info.append(itag).append(' ').append(ext).append(' ')
                            .append(url()).append("videoplayback/").append(id).append('/').append(itag).append('.').append(ext).append('\n');
                }
                send(exchange, 200, "text/plain; charset=utf-8", info.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
