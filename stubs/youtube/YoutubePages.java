// Stand-in for the YouTube web pages YoutubeParser reads, served from a small catalogue that
// add() fills: the search result page for a video id (in the markup youtubeSearchDetail
// reads), the channel page with the author's picture, and the two pictures as PNG files,
// one solid shape each in the video's colour. An id it doesn't know gives a page with no results.
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class YoutubePages {
    private static class Entry {
        String videoId, name, length, author, channelId, info;
        Color color;
    }

    private final Map<String, Entry> byVideoId = new ConcurrentHashMap<>();
    private final Map<String, Entry> byChannelId = new ConcurrentHashMap<>();
    private final HttpServer httpServer;

    public YoutubePages() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        httpServer.start();
    }

    /** The URL to put in YoutubeParser.baseUrl. */
    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public void add(String videoId, String name, String length, String author, String channelId, String info, int rgb) {
        Entry entry = new Entry();
        entry.videoId = videoId;
        entry.name = name;
        entry.length = length;
        entry.author = author;
        entry.channelId = channelId;
        entry.info = info;
        entry.color = new Color(rgb);
        byVideoId.put(videoId, entry);
        byChannelId.put(channelId, entry);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals("/results") && query != null && query.startsWith("search_query=")) {
            // Takes the whole query as an exact video id, where YouTube runs a text search.
            Entry entry = byVideoId.get(URLDecoder.decode(query.substring("search_query=".length()), "UTF-8"));
            send(exchange, 200, "text/html", searchPage(entry).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/channel/") && byChannelId.containsKey(path.substring(9))) {
            send(exchange, 200, "text/html", channelPage(byChannelId.get(path.substring(9))).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/video_") && byVideoId.containsKey(name(path, "/img/video_"))) {
            send(exchange, 200, "image/png", picture(byVideoId.get(name(path, "/img/video_")).color, 320, 180, false));
        } else if (path.startsWith("/img/user_") && byChannelId.containsKey(name(path, "/img/user_"))) {
            send(exchange, 200, "image/png", picture(byChannelId.get(name(path, "/img/user_")).color.darker(), 88, 88, true));
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String name(String path, String prefix) {
        return path.substring(prefix.length()).replace(".png", "");
    }

    private String searchPage(Entry entry) {
        StringBuilder html = new StringBuilder("<html><body><div id=\"content\">");
        if (entry != null) {
            html.append("<div class=\"item-section\"><div class=\"yt-lockup\">")
                .append("<span class=\"yt-thumb video-thumb yt-uix-mouseover-img-wrap\">")
                .append("<img src=\"").append(url()).append("/img/video_").append(entry.videoId).append(".png\">")
                .append("<span class=\"video-time\">").append(entry.length).append("</span></span>")
                .append("<h3 class=\"yt-lockup-title\"><a class=\"yt-uix-tile-link\" href=\"/watch?v=").append(entry.videoId).append("\">")
                .append("<span title=\"").append(entry.info).append("\">").append(entry.name).append("</span></a></h3>")
                .append("<div class=\"yt-lockup-byline\"><a href=\"/channel/").append(entry.channelId).append("\">")
                .append(entry.author).append("</a></div>")
                .append("</div></div>");
        }
        return html.append("</div></body></html>").toString();
    }

    private String channelPage(Entry entry) {
        return "<html><body><h1>" + entry.author + "</h1><span itemprop=\"thumbnail\"><link itemprop=\"url\" href=\""
                + url() + "/img/user_" + entry.channelId + ".png\"></span></body></html>";
    }

    private static byte[] picture(Color color, int width, int height, boolean round) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        if (round) graphics.fillOval(0, 0, width, height);
        else graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
